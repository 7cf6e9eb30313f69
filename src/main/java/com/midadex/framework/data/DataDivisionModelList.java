package com.midadex.framework.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The records of a COBOL data division, each with the items under it, as read from JSON:
 * {"records": [{"level": 1, "name": "WS-REC", "children": [...]}]}. Items are looked up by name;
 * a name defined in more than one place has more than one model.
 */
public class DataDivisionModelList {

	@Expose
	private List<DataDivisionModel> records = new ArrayList<>();

	private transient Map<String, List<DataDivisionModel>> models;

	/** Every item name, sorted. */
	public Set<String> getVariableList() {
		return getModels().keySet();
	}

	/** The items with the name, or null when none has it. */
	public List<DataDivisionModel> getModelList(String name) {
		return getModels().get(name);
	}

	/** The VALUE clause of the first item with the name that has one, its values joined by ", "; "" when none has. */
	public String getInitialValue(String name) {
		for (DataDivisionModel model : getModels().getOrDefault(name, List.of())) {
			if (!model.getValues().isEmpty()) {
				return String.join(", ", model.getValues());
			}
		}
		return "";
	}

	private Map<String, List<DataDivisionModel>> getModels() {
		if (models == null) {
			models = new TreeMap<>();
			for (DataDivisionModel record : records) {
				index(record, null);
			}
		}
		return models;
	}

	private void index(DataDivisionModel model, String parent) {
		model.setParent(parent);
		models.computeIfAbsent(model.getName(), name -> new ArrayList<>()).add(model);
		for (DataDivisionModel child : model.getChildren()) {
			index(child, model.getName());
		}
	}
}
