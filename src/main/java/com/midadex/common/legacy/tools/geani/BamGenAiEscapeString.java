package com.midadex.common.legacy.tools.geani;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * Client of the text-generation service: sends a text, escaped into a JSON string, and returns the
 * text generated for it.
 */
public class BamGenAiEscapeString {

	/** Sends the text to the service at the URL and returns the generated text. */
	public String pseudoLogic(String text, String url) {
		JsonObject request = new JsonObject();
		request.addProperty("input", text);
		return generate(url, request);
	}

	/** Posts the request to the service and returns the "generated_text" of its JSON answer. */
	static String generate(String url, JsonObject request) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(request.toString(), ContentType.APPLICATION_JSON));
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			String answer = client.execute(post, response -> EntityUtils.toString(response.getEntity()));
			return JsonParser.parseString(answer).getAsJsonObject().get("generated_text").getAsString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
