package com.midadex.framework.utilities.unittest;

import com.midadex.framework.constants.VertexCharacteristics;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the names of an RDF/XML file: each node element under rdf:RDF names a vertex by its rdf:ID
 * or rdf:about. Its properties, "name=value", come from its attributes and its literal property
 * elements; its relations, "name->target", from its property elements with an rdf:resource
 * (without a leading "#"). Names drop their prefix.
 */
public class RdfNameParser extends DefaultHandler implements VertexCharacteristics {

	private final Set<String> vertices = new TreeSet<>();
	private final Map<String, Set<String>> relMap = new TreeMap<>();
	private final Map<String, Set<String>> propMap = new TreeMap<>();
	private String current;
	private String literal;
	private final StringBuilder text = new StringBuilder();
	private int depth;

	/** Parses the file; the names of its vertices, sorted. */
	public Set<String> getVertexList(File file) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(file, this);
		return vertices;
	}

	/** The relations of each vertex. */
	public Map<String, Set<String>> getRelMap() {
		return relMap;
	}

	/** The properties of each vertex. */
	public Map<String, Set<String>> getPropMap() {
		return propMap;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		if (depth == 2) {
			String id = attributes.getValue(RDF_ID) != null ? attributes.getValue(RDF_ID) : attributes.getValue(RDF_ABOUT);
			current = id == null ? null : StringUtils.removeStart(id, "#");
			if (current != null) {
				vertices.add(current);
				for (int i = 0; i < attributes.getLength(); i++) {
					String name = attributes.getQName(i);
					if (!name.startsWith("rdf:") && !name.startsWith("xmlns")) {
						add(propMap, localName(name) + "=" + attributes.getValue(i));
					}
				}
			}
		} else if (depth == 3 && current != null) {
			String resource = attributes.getValue(RDF_RESOURCE);
			literal = resource == null ? localName(qName) : null;
			if (resource != null) {
				add(relMap, localName(qName) + "->" + StringUtils.removeStart(resource, "#"));
			}
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (depth == 3 && literal != null) {
			add(propMap, literal + "=" + text.toString().trim());
			literal = null;
		}
		depth--;
	}

	private void add(Map<String, Set<String>> map, String entry) {
		map.computeIfAbsent(current, k -> new TreeSet<>()).add(entry);
	}

	private static String localName(String qName) {
		return qName.substring(qName.indexOf(':') + 1);
	}
}
