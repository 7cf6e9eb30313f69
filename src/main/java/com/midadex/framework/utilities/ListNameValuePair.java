package com.midadex.framework.utilities;

import com.google.gson.annotations.Expose;
import com.midadex.framework.schema.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of names with values, read from JSON: {"list": [{"name": "CUST_ID", "value": "CUSTOMER ID"}]}.
 */
public class ListNameValuePair {

	@Expose
	private List<NameValuePair<String, String>> list = new ArrayList<>();

	public List<NameValuePair<String, String>> getList() {
		return list;
	}
}
