package com.midadex.framework.constants;

/**
 * Constants shared by the framework and its tasks.
 */
public interface CoreConstants {

	/** The parameter that gives the root directory of a run. */
	String ROOT = "root";

	/** The parameter that names the crypto knowledge base, an SQLite database on the class path. */
	String SOURCE_KNOWLEDGE_BASE_DB = "source-knowledge-base-db";

	/**
	 * The parameter that, when "true", has supplemental paths taken as they are instead of under the
	 * workflow's directory.
	 */
	String PARAMETER_USE_ABSOLUTE_SOURCE_PATHS = "parameter-use-absolute-source-paths";

	/** The value of "parameter-execution-mode" that has the graph-model builders run the whole crypto analysis. */
	String BUILD_DATA_FOR_CRYPTO_ANALYSIS = "build-data-for-crypto-analysis";
}
