package com.midadex.framework.vertex.environment;

/**
 * The namings that the workflows of this process register for their client: the files (paths)
 * that name data, ontology classes and target-language items.
 */
public class ClientSettings {

	private static final ClientSettings INSTANCE = new ClientSettings();

	private String dataNaming;
	private String ontClassNaming;
	private String targetLanguageNaming;

	public static ClientSettings getInstance() {
		return INSTANCE;
	}

	public void setDataNaming(String dataNaming) {
		this.dataNaming = dataNaming;
	}

	public void setOntClassNaming(String ontClassNaming) {
		this.ontClassNaming = ontClassNaming;
	}

	public void setTargetLanguageNaming(String targetLanguageNaming) {
		this.targetLanguageNaming = targetLanguageNaming;
	}
}
