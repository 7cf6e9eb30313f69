/*
 * Holds one row of a pipe-delimited text table as nine trimmed string columns, parsed in the
 * constructor and read or replaced through plain getters and setters. MergeTableContentsImpl reads
 * arrays of these rows and may overwrite the description of a head row. TableMergeContent builds
 * its shared columns and bit entry from one of them.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.google.gson.annotations.Expose;
import com.midadex.framework.log.CoreLogger;

public class TableContent {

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
	@Expose
	private String bit;
	@Expose
	private String mpu;
	@Expose
	private String nameNDesc;

	public TableContent(String line) {
		// A leading pipe makes part 0 empty, so columns start at index 1. Trailing empty parts
		// are kept, so blank last columns read as empty.
		String[] tableContents = line.trim().split("\\|", -1);

		// With fewer than 9 parts, every field stays null.
		if (tableContents.length < 9) {
			return;
		}

		// With exactly 9 parts, the first eight columns are filled and then reading part 9 throws.
		// The exception is logged, and nameNDesc stays null.
		try {
			// Example: "|01|12|0C|NAME|2|4|3|R|Desc|" splits into 11 parts, with "" first and
			// last, giving lev "01" through nameNDesc "Desc".
			this.lev = tableContents[1].trim();
			this.dec = tableContents[2].trim();
			this.hex = tableContents[3].trim();
			this.label = tableContents[4].trim();
			this.b = tableContents[5].trim();
			this.byteLength = tableContents[6].trim();
			this.bit = tableContents[7].trim();
			this.mpu = tableContents[8].trim();
			this.nameNDesc = tableContents[9].trim();

		} catch (ArrayIndexOutOfBoundsException e) {
			CoreLogger.captureException(e);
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

	public String getBit() {
		return bit;
	}

	public void setBit(String bit) {
		this.bit = bit;
	}

	public String getMpu() {
		return mpu;
	}

	public void setMpu(String mpu) {
		this.mpu = mpu;
	}

	public String getNameNDesc() {
		return nameNDesc;
	}

	public void setNameNDesc(String nameNDesc) {
		this.nameNDesc = nameNDesc;
	}

}
