package com.midadex.framework.singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The grammars loaded in this process, by name.
 */
public class GrammarServer {

	private static final GrammarServer INSTANCE = new GrammarServer();

	/** Property-list grammars: each property maps a name to its value. */
	final Map<String, Properties> propertyListGrammars = new HashMap<>();

	public static GrammarServer getInstance() {
		return INSTANCE;
	}

	/** Loads a grammar in properties form from the stream, under the name. */
	public void addPropertyListGrammar(String name, InputStream stream) throws IOException {
		Properties grammar = new Properties();
		try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			grammar.load(reader);
		}
		propertyListGrammars.put(name, grammar);
	}
}
