package com.midadex.framework.ast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * What the file being analysed sees of the class catalog: where a simple class name stands for
 * several classes, the ones it imports, by class or by package ("a.b.*"), are taken.
 */
public class PathSelectionFilter {

	private final Set<String> importedClasses = new HashSet<>();
	private final Set<String> importedPackages = new HashSet<>();
	private final Set<String> localMethods = new HashSet<>();

	/**
	 * Adds the imports: each imported class goes into the catalog (with the class properties), and
	 * each import is seen by the filter.
	 */
	public void addImports(ClassCatalog classCatalog, List<String> imports, ClassProperties cp) {
		for (String name : imports) {
			if (name.endsWith(".*")) {
				importedPackages.add(StringUtils.removeEnd(name, ".*"));
			} else {
				importedClasses.add(name);
				classCatalog.addPath(StringUtils.substringBeforeLast(name, "."), StringUtils.substringAfterLast(name, "."),
						new ArrayList<>(), cp, null);
			}
		}
	}

	/** True for a method of the class being analysed. */
	public boolean isLocalMethod(String name) {
		return localMethods.contains(name);
	}

	/** The imported paths among the class paths; all of them when none is imported. */
	SortedSet<String> select(SortedSet<String> classPaths) {
		SortedSet<String> result = new TreeSet<>();
		for (String path : classPaths) {
			if (importedClasses.contains(path) || importedPackages.contains(StringUtils.substringBeforeLast(path, "."))) {
				result.add(path);
			}
		}
		return result.isEmpty() ? classPaths : result;
	}

	/** Sets the class being analysed, whose methods are the local ones from now on. */
	public void setCurrentPath(String classPath, List<String> methods) {
		localMethods.clear();
		localMethods.addAll(methods);
	}

	/** Forgets the imports and the local methods. */
	public void clear() {
		importedClasses.clear();
		importedPackages.clear();
		localMethods.clear();
	}

	/** Adds one import written as a path with "/" ("mypkg/util.*"), as addImports its dotted form. */
	public void addImport(ClassCatalog classCatalog, ClassProperties cp, String path) {
		addImports(classCatalog, List.of(path.replace('/', '.')), cp);
	}
}
