package com.midadex.common.legacy.tools.geani;

import com.google.gson.JsonObject;

/**
 * Client of the text-generation service: runs the stored prompt with the id given on a text.
 */
public class BamGenAiPrompt {

	/** Runs the prompt on the text at the service at the URL and returns the generated text. */
	public String pseudoLogic(String text, String promptId, String url) {
		JsonObject request = new JsonObject();
		request.addProperty("prompt_id", promptId);
		request.addProperty("input", text);
		return BamGenAiEscapeString.generate(url, request);
	}
}
