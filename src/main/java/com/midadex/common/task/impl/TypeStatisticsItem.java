/*
 * Immutable holder for one file's name, its total type count and its undefined type count, as
 * added by TypeStatistics.
 */
package com.midadex.common.task.impl;

public class TypeStatisticsItem {

	
	private final int totalTypes;
	private final String fileName;	
	private final int undefinedTypes;
	
	public TypeStatisticsItem( String fileName, int totalTypes, int undefinedTypes) {
		this.fileName = fileName;
		this.totalTypes = totalTypes;
		this.undefinedTypes = undefinedTypes;
	}

	public int getTotalTypes() {
		return totalTypes;
	}

	public String getFileName() {
		return fileName;
	}

	public int getUndefinedTypes() {
		return undefinedTypes;
	}
}
