package genai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the outside text-generation service that ConvertRuleToSummary and
 * ConvertRuleToSummaryComplete call; that service cannot be had here. It listens on this machine
 * only and answers each POST of JSON {"input": ..., "prompt_id": ...} with {"generated_text": ...}
 * computed from what it was sent: without a prompt id, the input with its white space collapsed;
 * with one, "[prompt id] N words: " and the start of the input.
 */
public class GenAiStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Text-generation stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the stand-in on the port (0 takes a free one). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", GenAiStub::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject();
		String input = request.get("input").getAsString().trim().replaceAll("\\s+", " ");
		String text = input;
		if (request.has("prompt_id")) {
			text = "[" + request.get("prompt_id").getAsString() + "] " + (input.isEmpty() ? 0 : input.split(" ").length)
					+ " words: " + input.substring(0, Math.min(60, input.length()));
		}
		JsonObject response = new JsonObject();
		response.addProperty("generated_text", text);
		byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
