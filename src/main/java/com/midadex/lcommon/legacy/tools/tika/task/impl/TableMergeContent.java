/*
 * Regroups a TableContent row. The six shared columns are copied as they are. The MPU and
 * name-description pair goes into a map keyed by the row's bit value, so that entries can later
 * carry several bits under one set of shared columns. The constructor always leaves exactly one
 * entry in that map.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class TableMergeContent {

	@Expose
	private String lev;
	@Expose
	private String dec;
	@Expose
	private String hex;
	@Expose
	private String label;
	@Expose
	private String b;
	@Expose
	private String byteLength;
	/**
	 * Keys are bit values, or "@" when the bit column is empty. RemoveUnwantedTableContentsImpl
	 * uses the map size as the HTML row span and prints "@" as blank.
	 */
	@Expose
	private Map<String, BitQualifiers> bitDescMap;

	public TableMergeContent(TableContent tb) {

		this.lev = tb.getLev();
		this.dec = tb.getDec();
		this.hex = tb.getHex();
		this.label = tb.getLabel();
		this.b = tb.getB();
		this.byteLength = tb.getByteLength();

		BitQualifiers bitQualifiers = new BitQualifiers(tb.getMpu(), tb.getNameNDesc());

		bitDescMap = new HashMap<>();

		// The source row's bit must be non-null here. An empty bit maps to the "@" key so the
		// entry is never lost.
		if (!tb.getBit().isEmpty()) {
			bitDescMap.put(tb.getBit(), bitQualifiers);
		} else {
			bitDescMap.put("@", bitQualifiers);
		}

	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public String getHex() {
		return hex;
	}

	public void setHex(String hex) {
		this.hex = hex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getByteLength() {
		return byteLength;
	}

	public void setByteLength(String byteLength) {
		this.byteLength = byteLength;
	}

	public Map<String, BitQualifiers> getBitDescMap() {
		return bitDescMap;
	}

	public void setBitDescMap(Map<String, BitQualifiers> bitDescMap) {
		this.bitDescMap = bitDescMap;
	}

}
