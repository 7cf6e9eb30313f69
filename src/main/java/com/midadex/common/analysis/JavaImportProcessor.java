/*
 * Builds the tables that turn short Java type names into qualified paths. The constructor reads
 * the graph's classifier vertices into a simple-name table. process then reads the identifier that
 * follows each element it is given, and fills a second table from the source itself. Lookups check
 * the names seen by process first, then the graph's classifiers, then the built-in java.lang and
 * primitive name sets, and last the classifiers the graph records under the current package.
 * process changes the tables and the package path in place, so a lookup sees only the declarations
 * processed before it.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class JavaImportProcessor implements ASTCustomProcessor {

	/**
	 * Filled once by the static block and matched against the exact name given. Some java.lang
	 * entries are dotted nested names, and the primitive set also holds void and null.
	 */
	private static final Set<String> javaPrimitiveSet = new TreeSet<>();
	private static final Set<String> javaLangSet = new TreeSet<>();
	
	/**
	 * Filled by process. The key is the last dotted segment of each declared path and the value is
	 * the full path. A later path with the same last segment replaces the earlier one.
	 */
	private final Map<String,String> name2pathMap = new TreeMap<>();
	/**
	 * Filled once by the constructor from the graph's classifier vertices, with the same key and
	 * last-wins rule. Vertex names without a dot are skipped.
	 */
	private final Map<String,String> localName2pathMap = new TreeMap<>();
	
	private final Graph graph;
	/**
	 * Comes from the graph when className is found there, and is replaced by any package element
	 * that process sees. If neither happens it stays null, which turns off the package-based
	 * lookups.
	 */
	private String packagePath;
	private String className;
	
	public JavaImportProcessor(Graph graph, String className) {
		this.graph = graph;
		this.className = className;
		
		for (Vertex v : this.graph.getVertexList(OntClass.CLASSIFIER)) {
			String path = v.getBaseName();

			if (path.contains(".")) {
				localName2pathMap.put(StringUtils.substringAfterLast(path, "."), path);
			}
		}
		
		// For example, a vertex named com.acme.Foo with className Foo gives packagePath com.acme.
		if (localName2pathMap.containsKey(className)) {
			packagePath = StringUtils.substringBeforeLast(localName2pathMap.get(className), ".");
		}
	}
	
	@Override
	public void process(ASTElement elem) {
		// If no identifier follows, the element is left untouched and nothing is recorded.
		ASTElement next = elem.getNext(new String[] { "identifier" } );
		
		if (next != null) {
			String path = next.getAttribute("text");

			if (elem.testName("package")) {
				packagePath = path;
			}
			
			// The path is copied onto the element and the identifier is removed, so the element
			// alone now holds the declaration text.
			elem.setAttribute("text", path);
			next.detachFromParent();
			
			// For example, java.util.List is stored under List. A package path is stored under its
			// last segment too, and an undotted path maps to itself.
			if (path.contains(".")) {
				name2pathMap.put(StringUtils.substringAfterLast(path, "."), path);
			} else {
				name2pathMap.put(path, path);
			}
		}
	}

	public String getPackagePath() {
		return packagePath;
	}
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	public Map<String, String> getName2pathMap() {
		return name2pathMap;
	}

	/**
	 * Answers whether a name is known, without building its path. A dotted name that matches
	 * nothing loses its last segment and is tried again: Outer.Inner is accepted when Outer is
	 * known, and a.b.c is tried as a.b and then as a.
	 */
	public boolean testClassPathExists(String dataType) {
		
		if (dataType.trim().isEmpty()) {
			CoreLogger.error("Blank Data Type is not allowed");
			return false;

		} else if (name2pathMap.containsKey(dataType) ||
				localName2pathMap.containsKey(dataType) ||
				javaLangSet.contains(dataType) ||
				javaPrimitiveSet.contains(dataType)) {
	
			return true;
		
		} else if (dataType.contentEquals("super")) {
			return true;
			
		} else if (dataType.contains(".")) {
			String name = StringUtils.substringBeforeLast(dataType, ".");
			return testClassPathExists(name);
		}

		return false;
	}
	
	/**
	 * Returns the qualified path, or null. The checks run in a fixed order, so a name seen by
	 * process wins over a graph classifier with the same simple name, and that wins over
	 * java.lang.
	 */
	public String getDataTypePath(String dataType) {
		if (name2pathMap.containsKey(dataType)) {
			return name2pathMap.get(dataType);
			
		} else if (localName2pathMap.containsKey(dataType)) {
			return localName2pathMap.get(dataType);
			
		} else if (javaLangSet.contains(dataType)) {
			// Dotted entries such as Thread.State match whole here and give
			// java.lang.Thread.State. Primitives, void and null come back unchanged below.
			return ("java.lang." + dataType);
			
		} else if (javaPrimitiveSet.contains(dataType)) {
			return dataType;
			
		} else if (!dataType.contains(".") && packagePath != null) {
					Vertex vPackage = graph.findVertex(OntClass.PACKAGE, packagePath);
					
				    if (vPackage != null) {
				    	for (Edge edge : vPackage.getEdges(OntProperty.CONTAINS, OntClass.CLASSIFIER)) {
				    		String baseName = edge.getTargetVertex().getBaseName();
				    		
				    		if (StringUtils.substringAfterLast(baseName, ".").equals(dataType)) {
				    			return baseName;
				    		}
				    	}
				    }
			
			return null;
		
		// Get path information from parent name of this child element
		} else if (packagePath != null) {
			// Drops the last segment and resolves the rest. With Map imported from java.util,
			// Map.Entry resolves to java.util.Map, the path of the enclosing type. Without a
			// package path, a dotted name resolves to null.
			return getDataTypePath(StringUtils.substringBeforeLast(dataType, "."));
		}
		
		return null;
	}

	static {
		javaLangSet.add("AbstractMethodError");
		javaLangSet.add("Annotation Types Summary");
		javaLangSet.add("Appendable");
		javaLangSet.add("ArithmeticException");
		javaLangSet.add("ArrayIndexOutOfBoundsException");
		javaLangSet.add("ArrayStoreException");
		javaLangSet.add("AssertionError");
		javaLangSet.add("AutoCloseable");
		javaLangSet.add("Boolean");
		javaLangSet.add("BootstrapMethodError");
		javaLangSet.add("Byte");
		javaLangSet.add("Character");
		javaLangSet.add("Character.Subset");
		javaLangSet.add("Character.UnicodeBlock");
		javaLangSet.add("Character.UnicodeScript");
		javaLangSet.add("CharSequence");
		javaLangSet.add("Class Summary");
		javaLangSet.add("Class");
		javaLangSet.add("ClassCastException");
		javaLangSet.add("ClassCircularityError");
		javaLangSet.add("ClassFormatError");
		javaLangSet.add("ClassLoader");
		javaLangSet.add("ClassNotFoundException");
		javaLangSet.add("ClassValue");
		javaLangSet.add("Cloneable");
		javaLangSet.add("CloneNotSupportedException");
		javaLangSet.add("Comparable");
		javaLangSet.add("Compiler");
		javaLangSet.add("Deprecated");
		javaLangSet.add("Double");
		javaLangSet.add("Enum Summary");
		javaLangSet.add("EnumConstantNotPresentException");
		javaLangSet.add("Error");
		javaLangSet.add("Error Summary");
		javaLangSet.add("Exception");
		javaLangSet.add("Exception Summary");
		javaLangSet.add("ExceptionInInitializerError");
		javaLangSet.add("Float");
		javaLangSet.add("IllegalAccessError");
		javaLangSet.add("IllegalAccessException");
		javaLangSet.add("IllegalArgumentException");
		javaLangSet.add("IllegalMonitorStateException");
		javaLangSet.add("IllegalStateException");
		javaLangSet.add("IllegalThreadStateException");
		javaLangSet.add("IncompatibleClassChangeError");
		javaLangSet.add("IndexOutOfBoundsException");
		javaLangSet.add("InheritableThreadLocal");
		javaLangSet.add("InstantiationError");
		javaLangSet.add("InstantiationException");
		javaLangSet.add("Integer");
		javaLangSet.add("Interface Summary");
		javaLangSet.add("InternalError");
		javaLangSet.add("InterruptedException");
		javaLangSet.add("Iterable");
		javaLangSet.add("LinkageError");
		javaLangSet.add("Long");
		javaLangSet.add("Math");
		javaLangSet.add("NegativeArraySizeException");
		javaLangSet.add("NoClassDefFoundError");
		javaLangSet.add("NoSuchFieldError");
		javaLangSet.add("NoSuchFieldException");
		javaLangSet.add("NoSuchMethodError");
		javaLangSet.add("NoSuchMethodException");
		javaLangSet.add("NullPointerException");
		javaLangSet.add("Number");
		javaLangSet.add("NumberFormatException");
		javaLangSet.add("Object");
		javaLangSet.add("OutOfMemoryError");
		javaLangSet.add("Override");
		javaLangSet.add("Package");
		javaLangSet.add("Process");
		javaLangSet.add("ProcessBuilder");
		javaLangSet.add("ProcessBuilder.Redirect");
		javaLangSet.add("ProcessBuilder.Redirect.Type");
		javaLangSet.add("Readable");
		javaLangSet.add("ReflectiveOperationException");
		javaLangSet.add("Runnable");
		javaLangSet.add("Runtime");
		javaLangSet.add("RuntimeException");
		javaLangSet.add("RuntimePermission");
		javaLangSet.add("SafeVarargs");
		javaLangSet.add("SecurityException");
		javaLangSet.add("SecurityManager");
		javaLangSet.add("Short");
		javaLangSet.add("StackOverflowError");
		javaLangSet.add("StackTraceElement");
		javaLangSet.add("StrictMath");
		javaLangSet.add("String");
		javaLangSet.add("StringBuffer");
		javaLangSet.add("StringBuilder");
		javaLangSet.add("StringIndexOutOfBoundsException");
		javaLangSet.add("SuppressWarnings");
		javaLangSet.add("System");
		javaLangSet.add("Thread");
		javaLangSet.add("Thread.State");
		javaLangSet.add("Thread.UncaughtExceptionHandler");
		javaLangSet.add("ThreadDeath");
		javaLangSet.add("ThreadGroup");
		javaLangSet.add("ThreadLocal");
		javaLangSet.add("Throwable");
		javaLangSet.add("TypeNotPresentException");
		javaLangSet.add("UnknownError");
		javaLangSet.add("UnsatisfiedLinkError");
		javaLangSet.add("UnsupportedClassVersionError");
		javaLangSet.add("UnsupportedOperationException");
		javaLangSet.add("VerifyError");
		javaLangSet.add("VirtualMachineError");
		javaLangSet.add("Void");

		javaPrimitiveSet.add("byte");
		javaPrimitiveSet.add("short");
		javaPrimitiveSet.add("int");
		javaPrimitiveSet.add("long");
		javaPrimitiveSet.add("float");
		javaPrimitiveSet.add("double");
		javaPrimitiveSet.add("char");
		javaPrimitiveSet.add("boolean");
		javaPrimitiveSet.add("void");
		javaPrimitiveSet.add("null");
	}
}
