package com.midadex.framework.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A data item of a COBOL data division: its level, name, byte length, VALUE clause values and
 * the items under it (an 88 level lies under the item whose values it names).
 */
public class DataDivisionModel {

	@Expose
	private int level;
	@Expose
	private String name;
	@Expose
	private Integer byteLength;
	@Expose
	private List<String> values = new ArrayList<>();
	@Expose
	private List<DataDivisionModel> children = new ArrayList<>();

	/** The name of the item this one lies under, set by the list that holds it. */
	private transient String parent;

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public Integer getByteLength() {
		return byteLength;
	}

	public List<String> getValues() {
		return values;
	}

	public List<DataDivisionModel> getChildren() {
		return children;
	}

	/** The enclosing item's name, or null for a record. */
	public String getParent() {
		return parent;
	}

	void setParent(String parent) {
		this.parent = parent;
	}

	/** This item's name and the names of all items under it. */
	public List<String> getDescendantOrSelfNames() {
		List<String> result = new ArrayList<>();
		result.add(name);
		for (DataDivisionModel child : children) {
			result.addAll(child.getDescendantOrSelfNames());
		}
		return result;
	}
}
