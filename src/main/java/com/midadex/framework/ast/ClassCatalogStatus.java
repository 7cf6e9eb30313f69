package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What resolving or normalizing a class catalog did: the types resolved, the names that no class
 * or more than one class of the catalog answers, and the method declarations changed or dropped.
 */
public class ClassCatalogStatus {

	@Expose
	int resolvedTypes;
	@Expose
	final SortedSet<String> unresolvedTypes = new TreeSet<>();
	/** Each name that several classes have, with their paths; the first path is taken. */
	@Expose
	final SortedMap<String, SortedSet<String>> ambiguousTypes = new TreeMap<>();
	@Expose
	int shortenedMethodNames;
	@Expose
	int removedDuplicateMethods;
}
