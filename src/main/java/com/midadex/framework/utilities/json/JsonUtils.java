package com.midadex.framework.utilities.json;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.enumeration.JsonParserMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns XML elements into trees of sorted maps, ready to be written as JSON.
 */
public class JsonUtils {

	/**
	 * The element as {name: content}. The content of an element with attributes or children is
	 * a map of its attributes and of its children's contents by name, a name that occurs more
	 * than once mapping to the list of them; the content of any other element is its text.
	 */
	public static Map<String, Object> xml2treeMap(ASTElement elem, JsonParserMode mode) {
		Map<String, Object> result = new TreeMap<>();
		result.put(elem.getName(), content(elem));
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Object content(ASTElement elem) {
		if (elem.getAttributes().isEmpty() && !elem.hasChild()) {
			String text = elem.getTextValue();
			return text == null ? "" : text.trim();
		}
		Map<String, Object> map = new TreeMap<>(elem.getAttributes());
		for (ASTElement child : elem.getChildren()) {
			Object value = content(child);
			Object previous = map.get(child.getName());
			if (previous == null) {
				map.put(child.getName(), value);
			} else if (previous instanceof List) {
				((List<Object>) previous).add(value);
			} else {
				List<Object> list = new ArrayList<>();
				list.add(previous);
				list.add(value);
				map.put(child.getName(), list);
			}
		}
		return map;
	}
}
