package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;
import com.midadex.framework.metrics.ITaskSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * The classes that an analysis knows, by class path (package, ".", class name), with their
 * methods and fields. It is saved and loaded as JSON (see README): "classes" maps each class path
 * to its properties, "methods" a class path to its method declarations, and "fields" a field's
 * path (class path, ".", field name) to its declaration.
 */
public class ClassCatalog {

	/** Types that are no class: Java's primitive types and void. */
	private static final Set<String> LANGUAGE_TYPES = Set.of("void", "boolean", "byte", "char", "short", "int",
			"long", "float", "double");
	/** Dart's built-in types, of dart:core. */
	private static final Set<String> DART_TYPES = Set.of("void", "dynamic", "int", "double", "num", "bool",
			"String", "Object", "Null", "Never", "Function", "List", "Map", "Set", "Iterable", "Future", "Stream");

	@Expose
	private SortedMap<String, ClassProperties> classes = new TreeMap<>();
	@Expose
	private SortedMap<String, List<MethodDeclaration>> methods = new TreeMap<>();
	@Expose
	private SortedMap<String, FieldDeclaration> fields = new TreeMap<>();

	/** The methods registered by their full name alone (addToMethodList); null until one is. */
	@Expose
	private List<MethodDeclaration> methodList;

	/** The class paths by simple class name; made on first use, dropped when a class is added. */
	private Map<String, SortedSet<String>> classPathsByName;
	/** True when the mapping by simple name also holds the factories (extendMapping). */
	private boolean extendedMapping;

	public boolean isEmpty() {
		return classes.isEmpty();
	}

	public Set<String> getClassPaths() {
		return classes.keySet();
	}

	/**
	 * Adds the class of the package path, with the methods and the properties given, to what the
	 * catalog has of it. A class name that already holds its path, or that is the path, is the
	 * class path itself: ("a.b", "a.b.C") and ("hashlib", "hashlib") give "a.b.C" and "hashlib".
	 */
	public void addPath(String path, String className, List<MethodDeclaration> methodList, ClassProperties cp,
			ITaskSupport support) {
		String classPath = path == null || path.isEmpty() || path.equals(className) || className.startsWith(path + ".")
				? className : path + "." + className;
		ClassProperties properties = classes.computeIfAbsent(classPath, key -> new ClassProperties());
		if (cp != null) {
			properties.sourceAvailable |= cp.sourceAvailable;
			if (cp.filePaths != null) {
				cp.filePaths.forEach(properties::addFilePath);
			}
		}
		if (methodList != null) {
			methods.computeIfAbsent(classPath, key -> new ArrayList<>()).addAll(methodList);
		}
		classPathsByName = null;
	}

	/** True when a class has the simple name. */
	public boolean hasClass(String name) {
		return getClassPathsByName().containsKey(name);
	}

	/** True when the class path is a class of the catalog. */
	public boolean hasResolvedClass(String classPath) {
		return classes.containsKey(classPath);
	}

	/**
	 * The paths of the classes that the name stands for: the name itself when it is a class path
	 * of the catalog, else the classes of that simple name that the filter selects.
	 */
	public SortedSet<String> getClassPaths(String name, PathSelectionFilter filter, ITaskSupport support) {
		if (classes.containsKey(name)) {
			return new TreeSet<>(Set.of(name));
		}
		SortedSet<String> paths = getClassPathsByName().getOrDefault(name, new TreeSet<>());
		return filter == null ? new TreeSet<>(paths) : new TreeSet<>(filter.select(paths));
	}

	/** The first of the name's class paths (see getClassPaths), or null when it has none. */
	public String getClassPath(String name, PathSelectionFilter filter) {
		SortedSet<String> paths = getClassPaths(name, filter, null);
		return paths.isEmpty() ? null : paths.first();
	}

	public boolean containsClassName(String name, PathSelectionFilter filter) {
		return getClassPath(name, filter) != null;
	}

	/**
	 * The declarations of the method that the path (class path, ".", method name) names; a method
	 * may be declared under its simple name or under that path.
	 */
	public List<MethodDeclaration> getMethod(String methodPath, ITaskSupport support) {
		List<MethodDeclaration> result = new ArrayList<>();
		String name = StringUtils.substringAfterLast(methodPath, ".");
		for (MethodDeclaration md : methods.getOrDefault(StringUtils.substringBeforeLast(methodPath, "."), List.of())) {
			if (md.name.equals(name) || md.name.equals(methodPath)) {
				result.add(md);
			}
		}
		return result;
	}

	/** The field that the path (class path, ".", field name) names, or null. */
	public FieldDeclaration getField(String fieldPath) {
		return fields.get(fieldPath);
	}

	/** The paths of the classes that declare no method. */
	public SortedSet<String> getClassesWithoutMethods() {
		SortedSet<String> result = new TreeSet<>();
		for (String classPath : classes.keySet()) {
			if (methods.getOrDefault(classPath, List.of()).isEmpty()) {
				result.add(classPath);
			}
		}
		return result;
	}

	/**
	 * Resolves the return and parameter types of all methods to class paths (see resolveType),
	 * Java's primitive types standing for themselves.
	 */
	public void resolveLanguageTypes(PathSelectionFilter filter, ClassCatalogStatus status, ITaskSupport support) {
		resolveTypes(filter, status, LANGUAGE_TYPES, "");
	}

	/** As resolveLanguageTypes for Dart: its built-in types stand for themselves, and "?" is dropped. */
	public void resolveDartTypes(PathSelectionFilter filter, ClassCatalogStatus status, ITaskSupport support) {
		resolveTypes(filter, status, DART_TYPES, "?");
	}

	private void resolveTypes(PathSelectionFilter filter, ClassCatalogStatus status, Set<String> builtIns,
			String nullable) {
		for (List<MethodDeclaration> list : methods.values()) {
			for (MethodDeclaration md : list) {
				resolveType(md.returnType, filter, status, builtIns, nullable);
				if (md.parameters != null) {
					for (ParameterDeclaration pd : md.parameters) {
						resolveType(pd.type, filter, status, builtIns, nullable);
					}
				}
			}
		}
	}

	/**
	 * Type arguments are dropped and array brackets kept: "List<String>[]" resolves as "List"
	 * and gets "[]" back. A built-in type or a dotted name stands for itself; a simple name takes
	 * the first of its class paths. A name of no class stays unresolved (null).
	 */
	private void resolveType(ParameterType type, PathSelectionFilter filter, ClassCatalogStatus status,
			Set<String> builtIns, String nullable) {
		if (type == null || type.name == null || type.name.isBlank()) {
			return;
		}
		String name = StringUtils.removeEnd(type.name.trim(), nullable);
		String arrays = name.endsWith("]") ? name.substring(name.indexOf('[', name.lastIndexOf('>') + 1)) : "";
		String base = StringUtils.removeEnd(StringUtils.substringBefore(name, "<"), arrays).trim();
		if (builtIns.contains(base) || base.contains(".")) {
			type.resolvedName = base + arrays;
		} else {
			SortedSet<String> paths = getClassPaths(base, filter, null);
			if (paths.size() > 1) {
				status.ambiguousTypes.put(base, paths);
			}
			type.resolvedName = paths.isEmpty() ? null : paths.first() + arrays;
		}
		if (type.resolvedName == null) {
			status.unresolvedTypes.add(type.name);
		} else {
			status.resolvedTypes++;
		}
	}

	/**
	 * Declares each method of a class once: a name written with the class path ("a.b.C.m" in
	 * "a.b.C") becomes the simple name, and of the declarations with the same name and parameter
	 * types only the first is kept.
	 */
	public ClassCatalogStatus normalize(ITaskSupport support) {
		ClassCatalogStatus status = new ClassCatalogStatus();
		for (Map.Entry<String, List<MethodDeclaration>> entry : methods.entrySet()) {
			Set<String> signatures = new HashSet<>();
			for (Iterator<MethodDeclaration> it = entry.getValue().iterator(); it.hasNext();) {
				MethodDeclaration md = it.next();
				if (md.name.startsWith(entry.getKey() + ".")) {
					md.name = md.name.substring(entry.getKey().length() + 1);
					status.shortenedMethodNames++;
				}
				if (!signatures.add(md.name + getParameterTypes(md))) {
					it.remove();
					status.removedDuplicateMethods++;
				}
			}
		}
		return status;
	}

	private static List<String> getParameterTypes(MethodDeclaration md) {
		List<String> types = new ArrayList<>();
		if (md.parameters != null) {
			for (ParameterDeclaration pd : md.parameters) {
				types.add(pd.type == null ? null : pd.type.name);
			}
		}
		return types;
	}

	private Map<String, SortedSet<String>> getClassPathsByName() {
		if (classPathsByName == null) {
			classPathsByName = new HashMap<>();
			for (String classPath : classes.keySet()) {
				String name = classPath.contains(".") ? StringUtils.substringAfterLast(classPath, ".") : classPath;
				classPathsByName.computeIfAbsent(name, key -> new TreeSet<>()).add(classPath);
			}
			if (extendedMapping) {
				methods.forEach((classPath, list) -> list.stream()
						.filter(md -> md.name.contains(".") && !md.name.startsWith(classPath + "."))
						.forEach(md -> classPathsByName.computeIfAbsent(StringUtils.substringAfterLast(md.name, "."),
								key -> new TreeSet<>()).add(classPath)));
			}
		}
		return classPathsByName;
	}

	/** True when the class path is a class of the catalog whose source was analysed. */
	public boolean isSourceAvailable(String classPath) {
		ClassProperties properties = classes.get(classPath);
		return properties != null && properties.sourceAvailable;
	}

	/** Empties the catalog. */
	public void clear() {
		classes.clear();
		methods.clear();
		fields.clear();
		methodList = null;
		classPathsByName = null;
	}

	/** Registers the method, named with its class path, in the catalog's list of methods. */
	public void addToMethodList(MethodDeclaration md) {
		if (methodList == null) {
			methodList = new ArrayList<>();
		}
		methodList.add(md);
	}

	/** The methods of the class path, or null when it has none. */
	public List<MethodDeclaration> getMethods(String classPath) {
		return methods.get(classPath);
	}

	/** The properties of the class path, or null when it is no class of the catalog. */
	public ClassProperties getClassProperties(String classPath) {
		return classes.get(classPath);
	}

	/** Lists the super class path among the super classes of the class path (added when new). */
	public void addSuperClass(String classPath, String superClassPath) {
		classes.computeIfAbsent(classPath, key -> new ClassProperties()).addSuperClass(superClassPath);
		classPathsByName = null;
	}

	/**
	 * From now on a simple name also stands for the class that a method of it returns when the
	 * method is declared by a path outside its class: a Dart factory, filed by BuildDartClassCatalog
	 * as "mypkg.util.create" under the class "mypkg.app.Greeter" that it returns, makes "create"
	 * stand for "mypkg.app.Greeter".
	 */
	public void extendMapping() {
		extendedMapping = true;
		classPathsByName = null;
	}
}
