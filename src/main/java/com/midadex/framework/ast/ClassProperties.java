package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * What the catalog knows of a class besides its members: whether its source was analysed, and
 * the files it was found in.
 */
public class ClassProperties {

	@Expose
	boolean sourceAvailable;
	/** The paths of the source files of the class; null until one is added. */
	@Expose
	SortedSet<String> filePaths;
	/** The paths of the super classes of the class; null until one is added. */
	@Expose
	List<String> superClasses;

	public void setSourceAvailable(boolean sourceAvailable) {
		this.sourceAvailable = sourceAvailable;
	}

	public void addFilePath(String filePath) {
		if (filePaths == null) {
			filePaths = new TreeSet<>();
		}
		filePaths.add(filePath);
	}

	/** The paths of the super classes, in the order they were added. */
	public List<String> getSuperClasses() {
		return superClasses == null ? List.of() : superClasses;
	}

	void addSuperClass(String superClassPath) {
		if (superClasses == null) {
			superClasses = new ArrayList<>();
		}
		if (!superClasses.contains(superClassPath)) {
			superClasses.add(superClassPath);
		}
	}
}
