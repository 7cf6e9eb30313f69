/*
 * Builds an HTML tree in memory and writes it out recursively. Each element keeps its attributes
 * in insertion order and holds a single list mixing text and child elements, which are written in
 * the order they were added.
 */
package com.midadex.framework.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element with its attributes and content. Content is written as given, so it may hold
 * markup such as "&lt;br/&gt;".
 */
public class HtmlElement {

	private final String tag;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Object> content = new ArrayList<>();

	protected HtmlElement(String tag) {
		this.tag = tag;
	}

	public HtmlElement setAttribute(String name, Object value) {
		attributes.put(name, String.valueOf(value));
		return this;
	}

	public HtmlElement addContent(Object text) {
		content.add(text);
		return this;
	}

	public HtmlElement addAnchor() {
		return add(new HtmlElement("a"));
	}

	/**
	 * Returns the child with its own subtype, so a subclass can keep building it without a cast.
	 */
	protected <E extends HtmlElement> E add(E child) {
		content.add(child);
		return child;
	}

	protected void write(StringBuilder sb) {
		sb.append('<').append(tag);
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			// Inside attribute values only double quotes are escaped; content items are appended
			// as they are.
			sb.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue().replace("\"", "&quot;")).append('"');
		}
		sb.append('>');
		for (Object item : content) {
			if (item instanceof HtmlElement) {
				((HtmlElement) item).write(sb);
			} else {
				sb.append(item);
			}
		}
		// The newline after each closing tag puts every element on its own line.
		sb.append("</").append(tag).append(">\n");
	}
}
