package com.midadex.framework.ast;

import com.midadex.framework.metrics.ITaskSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * The class catalog of each language that the tasks of this process share.
 */
public class ClassCatalogContainer {

	private static final ClassCatalogContainer INSTANCE = new ClassCatalogContainer();

	private final Map<String, ClassCatalog> catalogs = new HashMap<>();

	public static ClassCatalogContainer getInstance() {
		return INSTANCE;
	}

	/** The language's catalog; a new, empty one when it has none yet. */
	public ClassCatalog getClassCatalog(String language) {
		return catalogs.computeIfAbsent(language, key -> new ClassCatalog());
	}

	/** Makes the catalog the language's, in place of the one it had. */
	public void setClassCatalog(String language, ClassCatalog classCatalog, ITaskSupport support) {
		catalogs.put(language, classCatalog);
		support.showStatus("Class Catalog Of " + language, classCatalog.getClassPaths().size());
	}
}
