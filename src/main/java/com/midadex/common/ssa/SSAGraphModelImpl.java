/*
 * Builds type and data-flow information for parsed source trees and turns it into graph vertices.
 * A language must be set before any class catalog lookup; loadClassCatalog then fills the
 * per-language catalog from a JSON file or from a knowledge base. buildSSA stamps assigned
 * identifiers with versioned ssa names. typeVariables repeats a chain of inference rules until a
 * pass changes nothing, using reverseFindDefinition to walk the tree backward for an earlier
 * definition and setType to choose between competing types. The remaining methods create
 * classifier, transfer point, transfer target, payload, variable and value vertices carrying
 * location data, and mapParameters links call payloads to target parameters by position.
 */
package com.midadex.common.ssa;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.common.task.impl.TypeStatistics;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.ast.ClassCatalogContainer;
import com.midadex.framework.ast.ClassCatalogStatus;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.ast.ElementBasedIdGenerator;
import com.midadex.framework.ast.FieldDeclaration;
import com.midadex.framework.ast.MethodDeclaration;
import com.midadex.framework.ast.NumericIdGenerator;
import com.midadex.framework.ast.ParameterType;
import com.midadex.framework.ast.PathSelectionFilter;
import com.midadex.framework.ast.TypeDeclaration;
import com.midadex.framework.ast.TypeDefinition;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.enumeration.ModelScope;
import com.midadex.framework.enumeration.ProcessingMode;
import com.midadex.framework.enumeration.TargetType;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.singleton.LocalNameGeneratorSingleton;
import com.midadex.framework.singleton.SingletonGraphMap;
import com.midadex.framework.ssa.SSAGenerator;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.utilities.analysis.Metrics;
import com.midadex.framework.utilities.analysis.MetricsCollection;
import com.midadex.framework.utilities.analysis.MetricsItem;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.exception.FatalTaskException;
import com.midadex.framework.vertex.populate.VertexRegister;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class SSAGraphModelImpl implements CoreConstants {
	protected static final String _DELIMITER_ = " -  ";
	/**
	 * Supplies the element-based id that getPaddedLineNumber appends after the line number, so
	 * names built for different elements on the same line stay distinct.
	 */
	protected final ElementBasedIdGenerator ebig = new ElementBasedIdGenerator();
	/**
	 * Numeric per-element ids used in logic names, directive names and the group vertex names of
	 * getValueVertex.
	 */
	protected final NumericIdGenerator idGenerator = new NumericIdGenerator();
	protected final TypeStatistics typeStatistics = new TypeStatistics();
	protected final SortedMap<String, SortedMap<Integer, Integer>> mapFilesByFrequency = new TreeMap<>();
	/**
	 * Exposed to subclasses through getMapTransferTargets; nothing in this class writes to it.
	 */
	protected final TransferTargetMap mapTransferTarget = new TransferTargetMap();

	/**
	 * Qualified method names already reported by hasRhsReturnType as having a null resolved return
	 * type, so each such method is logged once per instance rather than on every pass.
	 */
	private final Set<String> messages = new HashSet<>();
	/**
	 * Obtained through getInstance, so the temporary variable and function counters are shared
	 * with every other user of the singleton and numbering continues across files.
	 */
	private final LocalNameGeneratorSingleton lngs = LocalNameGeneratorSingleton.getInstance();
	/**
	 * Rendering configuration used whenever a subtree is turned back into program text: logic and
	 * directive names, and the type text that processMatch looks up in the catalog.
	 */
	protected final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);
	/**
	 * Holds the version counter for each variable name; buildSSA resets it, incrementName issues
	 * the next version and getName reads the current one without advancing it.
	 */
	protected final SSAGenerator ssaGenerator = new SSAGenerator();
	/**
	 * Passed to every class catalog lookup to narrow which class path a simple name maps to;
	 * addImportsToCatalog feeds import information into it.
	 */
	protected PathSelectionFilter pathSelectionFilter = new PathSelectionFilter();
	/**
	 * Status object handed to the catalog while it resolves Java or Dart types in loadClassCatalog
	 * and exposed through getClassCatalogStatus.
	 */
	private final ClassCatalogStatus ccs = new ClassCatalogStatus();

	/**
	 * Starts as the sentinel unknown; getClassCatalog throws until setLanguage replaces it, and
	 * the value selects the language-specific type names and rules used below.
	 */
	private String language = "unknown";

	/**
	 * Built around the same generator instance, so the injector reads and issues the same ssa
	 * versions as buildSSA.
	 */
	protected SSAInjector ssaInjector = new SSAInjector(ssaGenerator);
	/**
	 * Written onto vertices as their FILE property by addLocationData.
	 */
	private String originalFilePath;

	/**
	 * Looks up the shared catalog for the current language in the container singleton; calling it
	 * while the language is still unknown throws FatalTaskException. The returned catalog may
	 * still be null or empty until loadClassCatalog has run.
	 */
	public ClassCatalog getClassCatalog() {
		if (language.equals("unknown")) {
			throw new FatalTaskException("Language Must Be Set");
		}
		return ClassCatalogContainer.getInstance().getClassCatalog(language);
	}

	/**
	 * Qualifies an ssa local name with its class path to form the variable vertex name, e.g. class
	 * path com.a.B and local name n give com.a.B.n.
	 */
	protected String getGlobalSsaName(String ssaLocalName, String classPath) {
		return classPath + "." + ssaLocalName;
	}

	protected String getPaddedLineNumber(ASTElement elem) {
		String id = ebig.getId(elem);
		return StringUtils.leftPad(elem.getAttribute("line-count"), 4, "0") + "_" + id;
	}

	protected String getLineNumber(ASTElement elem) {
		return elem.getAttribute("line-count");
	}

	/**
	 * Names the logic vertex of a condition from its padded line, numeric id and rendered source
	 * text; getComputationalDirective calls it with the nearest condition, so every directive
	 * inside one condition references the same vertex.
	 */
	protected String getLogicName(ASTElement elem) {
		return getPaddedLineNumber(elem) + "-" + idGenerator.getId(elem) + "-"
				+ elem.resolveBinaryTree(trc) + ")";
	}

	protected TransferTargetMap getMapTransferTargets() {
		return mapTransferTarget;
	}

	/**
	 * Only on the first file is the task's local simple-name-match graph stored in the singleton
	 * map, so later files keep working with that same graph instance.
	 */
	protected void initializeGraph(ITaskSupport support) {
		if (support.isFirstFile()) {
			SingletonGraphMap.getInstance().setGraph("simple-name-match-graph",
					support.getLocalGraph("simple-name-match-graph"));
		}
	}

	/**
	 * Does nothing when the current catalog already exists and is not empty, so later files reuse
	 * the loaded catalog. The parameter names a JSON catalog, read from an absolute path when
	 * absolute source paths are enabled and as a supplemental file otherwise; a missing file
	 * leaves the catalog untouched and, for Java, prints a banner. Language-specific resolution
	 * then runs and String.getBytes is marked immutable.
	 */
	protected void loadClassCatalog(ITaskSupport support, String sourceClassCatalog)
			throws Exception {
		if (getClassCatalog() == null || getClassCatalog().isEmpty()) {
			support.showStatus("Class Catalog Location", support.getParameterValue(sourceClassCatalog));
			CoreLogger.showStatus("Class Catalog Location", support.getParameterValue(sourceClassCatalog));
			// The flag is compared case-insensitively, so true, TRUE and True all select the
			// absolute-path branch; any other value uses the supplemental-file lookup.
			if (support.getParameterValue(PARAMETER_USE_ABSOLUTE_SOURCE_PATHS)
					.equalsIgnoreCase("true")) {
				if (support.supplementalFileExistsWithAbsolutePath(sourceClassCatalog)) {
					ClassCatalog cc = support
							.getOrCreateSupplementalJsonSourceWithAbsolutePath(sourceClassCatalog,
									ClassCatalog.class);
					if (cc != null) {
						CoreLogger.showStatus("Class Catalog Size", cc.getClassPaths().size());
						ClassCatalogContainer.getInstance().setClassCatalog(language, cc,
								support);
					} else {
						String pathName = support.getParameterValue(sourceClassCatalog);
						CoreLogger.showError("Class Catalog NOT Found in Jar", pathName);
					}
				} else {
					String pathName = support.getParameterValue(sourceClassCatalog);
					// The canonical path is computed only so the error banner can show where the
					// file was expected.
					String fullPath = new File(pathName).getCanonicalPath();
					showClassCatalogError(pathName, fullPath);
				}
			} else {
				if (support.supplementalFileExists(sourceClassCatalog)) {
					setClassCatalog(
							support.getOrCreateSupplementalJsonSource(
									sourceClassCatalog, ClassCatalog.class),
							support);
				} else {
					File f = support.getSupplementalFile(sourceClassCatalog);
					String pathName = f.getCanonicalPath();
					showClassCatalogError(pathName, pathName);
				}
			}
			// The switch reads the language from the task parameter rather than the field: Java
			// and Dart resolve types already in the catalog, while Python and C++ add classes from
			// the knowledge base; an empty or unrecognised value is reported and resolution is
			// skipped.
			String language = support.getParameterValue("parameter-language");
			switch (language) {
			case "java":
				getClassCatalog().resolveLanguageTypes(pathSelectionFilter, ccs, support);
				break;
			case "dart":
				getClassCatalog().resolveDartTypes(pathSelectionFilter, ccs, support);
				break;
			case "python":
				loadKnowledgebaseContent(support, language);
				break;
			case "cpp":
				loadKnowledgebaseContent(support, language);
				break;
			case "":
				support.showError("NO LANGUAGE PARAMETER", language);
				break;
			default:
				support.showError("Unknown Language Type", language);
				break;
			}
			// Runs after every branch of the switch, including the error branches, so the
			// immutability flag is applied whatever the language.
			setMutationStatus(support);
		}
	}

	/**
	 * Adds knowledge-base classes to the catalog, each with placeholder method declarations
	 * returning object. The method list is created once before the class loop and grows across
	 * classes, deduplicated by simple name; the same list object is passed for every class, so
	 * with classes A{f} then B{g}, the list holds f and g when B is added.
	 */
	private void loadKnowledgebaseContent(ITaskSupport support, String language)
			throws IOException {
		CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		ckb.confirmLoad(support);
		SortedMap<String, SortedSet<String>> mapMethodsKB = ckb.getClassMethodSummary(language);
		List<MethodDeclaration> listMethods = new ArrayList<>();
		for (String classPath : mapMethodsKB.keySet()) {
			for (String methodPath : mapMethodsKB.get(classPath)) {
				// The simple method name is the text after the last dot; a method path without a
				// dot yields an empty name.
				String methodName = StringUtils.substringAfterLast(methodPath, ".");
				ContentContainer<Boolean> ccFound = new ContentContainer<>(false);
				// Linear scan for an earlier declaration with the same simple name, so overloads
				// and same-named methods from different classes collapse into one entry.
				for (MethodDeclaration md : listMethods) {
					if (md.getName().equals(methodName)) {
						ccFound.setValue(true);
						break;
					}
				}
				if (!ccFound.getValue()) {
					MethodDeclaration md = new MethodDeclaration(methodName, "object", null);
					listMethods.add(md);
				}
			}
			String className;
			String pathName;
			// A dotted class path is split at its last dot, e.g. javax.crypto.Cipher gives class
			// Cipher in path javax.crypto; an undotted name serves as both class and path.
			if (isClassPath(classPath)) {
				className = StringUtils.substringAfterLast(classPath, ".");
				pathName = StringUtils.substringBeforeLast(classPath, ".");
			} else {
				className = classPath;
				pathName = classPath;
			}
			// For Java, a class is added when its name starts with an uppercase letter; for every
			// other language any name is added.
			if (Character.isUpperCase(className.charAt(0)) || !language.equals("java")) {  // Ignore Java classes in lower case
				getClassCatalog().addPath(pathName, className, listMethods, null, support);
			}
		}
	}

	/**
	 * Prints the banner only for Java and only when the path is not a resource: path; in every
	 * case processing continues with the catalog as it was.
	 */
	private void showClassCatalogError(String pathName, String fullPath) {
		if (language.equals("java") && !pathName.contains("resource:")) {
			CoreLogger.showStatus("++++++++++++++++++++++++++++++++++++++++++++", "");
			CoreLogger.showStatus("ERROR - Cannot Find Java Class Catalog at", pathName);
			CoreLogger.showStatus("ERROR - Full Path", fullPath);
			CoreLogger.showStatus("ERROR - Starting With Empty Class Catalog", "");
			CoreLogger.showStatus("++++++++++++++++++++++++++++++++++++++++++++", "");
		}
	}

	/**
	 * Marks every overload the catalog returns for java.lang.String.getBytes as immutable; if the
	 * catalog has none, the loop does nothing.
	 */
	private void setMutationStatus(ITaskSupport support) {
		for (MethodDeclaration md : getClassCatalog().getMethod("java.lang.String.getBytes", support)) {
			md.setImutable(true);
		}
	}

	private void setClassCatalog(ClassCatalog classCatalog, ITaskSupport support) {
		ClassCatalogContainer.getInstance().setClassCatalog(language, classCatalog, support);
	}

	/**
	 * Writes the serialized tree to a supplemental file named from the package and the first
	 * class, interface or enum, with dots turned into slashes: package com.a and class B give
	 * com/a/B, and no package gives default/B. A tree with no such classifier goes to the mirrored
	 * writer instead.
	 */
	protected void saveAstAsClassPath(ITaskSupport support, ASTDocument ast,
			String targetPath) throws IOException {
		ASTElement firstClassifier = ast.getElementList()
				.retain(new String[] { "class", "interface", "enum" }).getFirstElement();
		PrintWriter out;
		if (firstClassifier != null) {
			ASTElement packageElem = ast.getElementList().retain(new String[] { "package" })
					.getFirstElement();
			String packageName;
			if (packageElem != null) {
				packageName = packageElem.getFirstChildText();
			} else {
				packageName = "default";
			}
			String qualifiedName = packageName + "." + firstClassifier.getFirstChildText();
			out = support.getNamedSupplementalPrintWriter(targetPath,
					qualifiedName.replace(".", "/"));
		} else {
			out = support.getMirroredPrintWriter();
		}
		out.print(ast.serialize(true));
		support.flushAndClose(out);
	}

	/**
	 * Passes the text of the first identifier found under the import elements, together with the
	 * class properties, to the path selection filter so later catalog lookups can prefer imported
	 * classes.
	 */
	protected void addImportsToCatalog(ASTList initialList, ClassProperties cp) {
		pathSelectionFilter.addImports(getClassCatalog(),
				initialList.retain(new String[] { "import" }).getFirstChild("identifier")
						.getAttribute("text"),
				cp);
	}

	/**
	 * Renumbers identifiers for one document: resets the generator, refreshes the element list,
	 * strips old ssa attributes and walks identifiers in list order. An identifier followed by
	 * another identifier (the type in a declaration such as Cipher c) is skipped, so the variable
	 * name gets the version. Assignment targets get a new version unless they are listed global
	 * static fields, which keep the current one; names inside a method or catch parenthesis, i.e.
	 * parameters, also get a new version.
	 */
	protected void buildSSA(ASTDocument ast,
			List<String> globalStaticFields) {
		// Resetting restarts version counting for this document, so names are not numbered on from
		// an earlier file.
		ssaGenerator.reset();
		ast.updateElementList();
		// Removing old ssa attributes first means an identifier that no longer qualifies does not
		// keep a stale version from a previous run.
		ast.getElementList().retain("identifier").removeAttribute("ssa");
		ast.getElementList().retain("identifier").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				if (!elem.hasNextElement("identifier")) {
					if (elem.hasParent("lhs")) {
						String name = elem.getAttribute("text");
						String ssa;
						// A global static field keeps one current version across methods instead
						// of forking a new one at each assignment.
						if (globalStaticFields != null && globalStaticFields.contains(name)) {
							ssa = ssaGenerator.getName(name);
						} else {
							ssa = ssaGenerator.incrementName(name);
						}
						elem.setAttribute("ssa", ssa);
					} else if (!elem.asList().getAncestors("left-parens")
							.getParent("method", "catch").isEmpty()) {
						String name = elem.getAttribute("text");
						String ssa = ssaGenerator.incrementName(name);
						elem.setAttribute("ssa", ssa);
					}
				}
			}
		});
	}

	/**
	 * Uses the first child text of the nearest enclosing class, interface or enum as the class
	 * name, and the file name when the element sits outside any of them.
	 */
	protected String getClassName(ASTElement elem, String fileName) {
		ASTElement definingElement = elem.getFirstAncestor("class", "interface", "enum");
		if (definingElement != null) {
			return definingElement.getFirstChildText();
		}
		return fileName;
	}

	/**
	 * Reads the text of the first element under the package element's first child, or default when
	 * the file has no package; getPackagePath performs the same lookup.
	 */
	protected String getPackagePathName(ASTList initialList) {
		ASTElement packageElem = initialList.retain("package").getFirstChild().getFirstElement();
		String packagePath;
		if (packageElem != null) {
			packagePath = packageElem.getAttribute("text");
		} else {
			packagePath = "default";
		}
		return packagePath;
	}

	/**
	 * The shared counter is incremented before it is read, so each call returns a name not issued
	 * before; reverseFindDefinition treats names with this prefix as global scope.
	 */
	protected String getTempVarName() {
		lngs.incrementVariable();
		return "___tempVar__" + lngs.getVariableCount();
	}

	/**
	 * Same pattern as getTempVarName with the function counter, giving a fresh name on every call.
	 */
	protected String getTempFuncName() {
		lngs.incrementFunction();
		return "___tempFunc__" + lngs.getFunctionCount();
	}

	protected String getPackagePath(ASTList initialList) {
		ASTElement packageElem = initialList.retain("package").getFirstChild().getFirstElement();
		String packagePath;
		if (packageElem != null) {
			packagePath = packageElem.getAttribute("text");
		} else {
			packagePath = "default";
		}
		return packagePath;
	}

	/**
	 * Finds how name was defined by walking backward from elem through previous siblings and then
	 * parents. A null element yields UNKNOWN. When elem directly follows an identifier inside lhs
	 * or item, that identifier is the declared type, as in Cipher c, and the result is
	 * INSTANTIATION. The names null and digit-only strings are LITERAL; otherwise the walk starts
	 * at the previous sibling or the parent and getType converts an empty result.
	 */
	protected TypeDeclaration reverseFindDefinition(ASTElement elem, String name,
			ASTElement elemOriginal, ITaskSupport support) {
		if (elem == null) {
			return new TypeDeclaration(name, TypeDefinition.UNKNOWN);
		}
		if (name.equals("___tempVar__22")) {
			int i = 1;  // Breakpoint Position
		}
		if (elem.testAttribute("id", new String[] { "sns:AES_UTILS.#N000001F6" })) {
			int i = 1;  // Breakpoint Position
		}
		debugTrace("++++ BEGIN SEARCH for " + name);

		if (elem.hasPrevious(new String[] { "identifier" })
				&& elem.hasParent(new String[] { "lhs", "item" })) {
			ASTElement type = elem.getPrevious();
			// Resolving an untyped declared type through the catalog stores the full class path on
			// the type element, so later searches read it directly; an unresolvable name is
			// reported and the declaration still comes back with whatever type the element has.
			if (!type.hasAttribute("type")) {
				String path = getClassCatalog().getClassPath(type.getAttribute("text"),
						pathSelectionFilter);
				if (path != null && !path.isEmpty()) {
					setType(type, path);
				} else {
					support.showError("Unable to resolve type for ", elem.getElementLocator());
				}
			}
			return new TypeDeclaration(type.getAttribute("type"), TypeDefinition.INSTANTIATION);
		}
		// The starting scope controls how far the walk may go: temporary variables and code
		// outside methods begin GLOBAL, while identifiers in catch blocks or method bodies begin
		// CATCH or METHOD and may search their own method.
		ContentContainer<ModelScope> ccScope;
		if (elem.getAttribute("text").startsWith("___tempVar__")) {
			ccScope = new ContentContainer<>(ModelScope.GLOBAL);
		} else if (elem.hasAncestor("catch")) {
			ccScope = new ContentContainer<>(ModelScope.CATCH);
		} else if (elem.hasAncestor("method")) {
			ccScope = new ContentContainer<>(ModelScope.METHOD);
		} else {
			ccScope = new ContentContainer<>(ModelScope.GLOBAL);
		}
		if (name.equals("null")) {
			debugTrace("++++ END SEARCH");
			return new TypeDeclaration(name, TypeDefinition.LITERAL);
		} else if (StringUtils.isNumeric(name)) {
			debugTrace("++++ END SEARCH");
			return new TypeDeclaration(name, TypeDefinition.LITERAL);
		} else {
			ContentContainer<TypeDeclaration> ccResult = new ContentContainer(null);
			if (elem.hasPrevious()) {
				ASTElement prev = elem.getPrevious();
				walkAndReverseFindDefinition(prev, name, ccResult, getClassCatalog(), elemOriginal,
						ccScope, support);
				debugTrace("++++ END SEARCH");
				return getType(ccResult, elem);
			} else if (elem.hasParent()) {
				ASTElement parent = elem.getParent();
				walkAndReverseFindDefinition(parent, name, ccResult, getClassCatalog(), elemOriginal,
						ccScope, support);
				debugTrace("++++ END SEARCH");
				return getType(ccResult, elem);
			} else if (getClassCatalog().containsClassName(name, pathSelectionFilter)) {
				SortedSet<String> set = getClassCatalog().getClassPaths(name, pathSelectionFilter,
						support);
				if (set.size() != 1) {
					support.showError("Class Multipuly defined", name);
				}
				debugTrace("++++ END SEARCH");
				return getType(ccResult, elem);
			} else {
				support.showDebug("Name untraceable 1", name);
				debugTrace("++++ END SEARCH");
				return new TypeDeclaration(name, TypeDefinition.UNKNOWN);
			}
		}
	}

	/**
	 * For Java, an empty result becomes an UNKNOWN declaration wrapping a newly created identifier
	 * typed unresolved.type, so Java callers can read getElem and its type attribute; for other
	 * languages an empty result returns null.
	 */
	private TypeDeclaration getType(ContentContainer<TypeDeclaration> ccResult,
			ASTElement elem) {
		if (ccResult.getValue() == null && getLanguage().equals("java")) {
			ASTElement placeholder = elem.createElement("identifier");
			setType(placeholder, "unresolved.type");
			return new TypeDeclaration(placeholder, "unresolved.type", TypeDefinition.UNKNOWN);
		} else {
			return ccResult.getValue();
		}
	}

	private void debugTrace(String s) {
	}

	/**
	 * One step of the backward walk. Reaching a method element switches the scope to GLOBAL, and
	 * in GLOBAL scope any subtree containing a method is stepped over whole, so after leaving the
	 * enclosing method only class-level declarations remain visible. Otherwise the element and its
	 * descendants are searched for identifiers that carry an ssa attribute and whose text equals
	 * name, and the match is either taken or skipped.
	 */
	private void walkAndReverseFindDefinition(ASTElement elem, String name,
			ContentContainer<TypeDeclaration> ccResult, ClassCatalog classCatalog,
			ASTElement elemOriginal, ContentContainer<ModelScope> ccScope,
			ITaskSupport support) {
		if (elem != null) {
			debugTrace("---- CURRENT LINE : " + elem.getAttribute("line-count"));
			if (elem.testName(new String[] { "method" })) {
				ccScope.setValue(ModelScope.GLOBAL);
			}
			if (ccScope.getValue() == ModelScope.GLOBAL
					&& elem.hasDescendantOrSelf(new String[] { "method" })) {
				reverseWalk(elem, name, ccResult, classCatalog, elemOriginal, ccScope, support);
			} else {
				ASTList match = elem.getDescendantsOrSelf("identifier").retainWithAttribute("ssa")
						.retainWithAttributes("text", new String[] { name });
				if (!match.isEmpty()) {
					// Depth difference decides whether a match is a nested declaration: with the
					// element at depth 5 and the match at depth 8, delta is 3, so an ordinary
					// statement skips it and continues backward, a left-parens element takes it
					// (its limit is more than 3), and an if element takes it at any depth.
					int d1 = elem.getDepth();
					int d2 = match.getFirstElement().getDepth();
					int delta = d2 - d1;
					// Matches inside while or catch elements, or inside an assignment within a
					// condition, are taken regardless of depth, since variables bound there are
					// visible to the code being traced.
					if (elem.testName(new String[] { "while", "catch" })) {
						processMatch(elem, name, ccResult, classCatalog, elemOriginal, ccScope,
								support,
								match);
					} else if (!match.getAncestors(new String[] { "eq-assign" }).isEmpty()
							&& !match.getAncestors(new String[] { "condition" }).isEmpty()) {
						processMatch(elem, name, ccResult, classCatalog, elemOriginal, ccScope,
								support,
								match);
					} else if (delta > 2 && !elem.testName(new String[] { "left-parens", "if" })) {
						reverseWalk(elem, name, ccResult, classCatalog, elemOriginal, ccScope,
								support);
					} else if (delta > 3 && elem.testName(new String[] { "left-parens" })) {
						reverseWalk(elem, name, ccResult, classCatalog, elemOriginal, ccScope,
								support);
					} else {
						processMatch(elem, name, ccResult, classCatalog, elemOriginal, ccScope,
								support,
								match);
					}
				} else {
					reverseWalk(elem, name, ccResult, classCatalog, elemOriginal, ccScope, support);
				}
			}
		}
	}

	/**
	 * Accepts the last match when it is a temporary variable or lies on a non-empty line different
	 * from the original use; a match on the use's own line, or with no line, is treated as the use
	 * itself and the walk continues backward. Before accepting, an untyped match with a preceding
	 * element gets that element's rendered text looked up in the catalog, and the type is set only
	 * when exactly one class path fits.
	 */
	private void processMatch(ASTElement elem, String name,
			ContentContainer<TypeDeclaration> ccResult, ClassCatalog classCatalog,
			ASTElement elemOriginal, ContentContainer<ModelScope> ccScope,
			ITaskSupport support, ASTList match) {
		ASTElement lastMatch = match.getLastElement();
		boolean tempVar = (lastMatch.getAttribute("text").startsWith("___tempVar__")
				|| lastMatch.testAttribute("sub-type", new String[] { "temp-var" })
				|| elemOriginal.testAttribute("sub-type", new String[] { "temp-var" }));
		// Both line counts are trimmed so padding differences do not make the same line look
		// different.
		String line1 = lastMatch.getAttribute("line-count").trim();
		String line2 = elemOriginal.getAttribute("line-count").trim();
		if (tempVar || !(line1.isEmpty() || line1.equals(line2))) {
			if (!lastMatch.hasAttribute("type") && lastMatch.hasPrevious()) {
				String type = lastMatch.getPrevious().resolveBinaryTree(trc);
				SortedSet<String> types = classCatalog.getClassPaths(type, pathSelectionFilter,
						support);
				if (types != null && types.size() == 1) {
					setType(lastMatch, types.iterator().next());
				}
			}
			ccResult.setValue(new TypeDeclaration(lastMatch, TypeDefinition.INSTANTIATION,
					classCatalog, pathSelectionFilter, support));
		} else {
			reverseWalk(elem, name, ccResult, classCatalog, elemOriginal, ccScope, support);
		}
	}

	/**
	 * Moves one step backward: previous sibling first, otherwise parent, so the search covers
	 * earlier statements before enclosing ones. At the root, a name matching exactly one catalog
	 * class resolves as STATIC_METHOD on that class path; zero or several matches leave the result
	 * empty. Each step recurses, so stack depth grows with the distance walked.
	 */
	private void reverseWalk(ASTElement elem, String name,
			ContentContainer<TypeDeclaration> ccResult, ClassCatalog classCatalog,
			ASTElement elemOriginal, ContentContainer<ModelScope> ccScope,
			ITaskSupport support) {
		if (elem.hasPrevious()) {
			ASTElement prev = elem.getPrevious();
			walkAndReverseFindDefinition(prev, name, ccResult, classCatalog, elemOriginal, ccScope,
					support);
		} else if (elem.hasParent()) {
			ASTElement parent = elem.getParent();
			walkAndReverseFindDefinition(parent, name, ccResult, classCatalog, elemOriginal, ccScope,
					support);
		} else if (classCatalog.containsClassName(name, pathSelectionFilter)) {
			SortedSet<String> set = classCatalog.getClassPaths(name, pathSelectionFilter, support);
			if (set.size() != 1) {
				support.showDebug("Class Multiply defined", name);
			} else {
				ccResult.setValue(new TypeDeclaration(set.iterator().next(),
						TypeDefinition.STATIC_METHOD));
			}
		} else {
			support.showDebug("Name untraceable 2", name);
		}

	}

	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public ClassCatalogStatus getClassCatalogStatus() {
		return ccs;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Takes the language from the task's parameter-language value.
	 */
	public void setLanguage(ITaskSupport support) {
		setLanguage(support.getParameterValue("parameter-language"));
	}

	/**
	 * A blank value throws. The first non-blank value replaces unknown with a debug log, a
	 * different later value replaces the current one with a console notice, and the same value
	 * changes nothing; the value is stored untrimmed.
	 */
	public void setLanguage(String language) {
		if (!language.trim().isEmpty()) {
			if (this.language.equals("unknown")) {
				CoreLogger.debug("Language Set To " + language);
				this.language = language;
			} else if (!language.equals(this.language)) {
				System.out.println("Language Changed To " + language);
				this.language = language;
			}
		} else {
			throw new FatalTaskException("Language Must Not Be Empty");
		}
	}

	/**
	 * Fills the item from the element list: distinct identifier texts as variables (identifiers a,
	 * b, a count as 2), method elements, executable identifiers as calls both in total and as
	 * distinct texts, and condition elements. The whole collection, not just this item, is then
	 * written as formatted JSON to the supplemental file.
	 */
	protected void completeAndSaveMetrics(ITaskSupport support, String sourceMetrics,
			MetricsCollection metricsCollection,
			MetricsItem mi, ASTList initialList) throws IOException {
		List<String> identifiers = initialList.retain("identifier").getAttribute("text");
		Set<String> variables = new HashSet<>();
		variables.addAll(identifiers);
		mi.setVariables(variables.size());
		mi.setMethodDefined(initialList.retain("method").size());
		mi.setMethodCalls(initialList.retain("executable-identifier").size());
		List<String> callNames = initialList.retain("executable-identifier").getAttribute("text");
		Set<String> uniqueCalls = new HashSet<>();
		uniqueCalls.addAll(callNames);
		mi.setUniqueMethodCalls(uniqueCalls.size());
		mi.setConditionCount(initialList.retain("condition").size());
		PrintWriter outMetrics = support.getSupplementalPrintWriter(sourceMetrics);
		outMetrics.println(GsonHelper.toJsonFormatted(metricsCollection));
		support.flushAndClose(outMetrics);

	}

	/**
	 * Creates the metrics item for the current file under the language's metrics, clearing earlier
	 * items on the first file. A line break counts as active when the next element exists and is
	 * not another line break: eol, code, eol, eol, code gives 3 total and 2 active. The line-break
	 * elements are detached from the tree after counting.
	 */
	protected MetricsItem getMetricItem(ITaskSupport support, ASTList initialList, String languageName,
			MetricsCollection metricsCollection) {
		ContentContainer<Integer> ccActiveLines = new ContentContainer<>(0);
		Metrics metrics = metricsCollection.findOrCreateMetrics(languageName);
		if (support.isFirstFile()) {
			metrics.clear();
		}
		MetricsItem mi = metrics.addMetricsItem(support.getShortFilePath());
		ASTList newLines = initialList.retain("eol", "lf");
		newLines.process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				if (elem.hasNextElement() && !elem.getNext().testName("eol", "lf")) {
					ccActiveLines.increment();
				}
			}
		}).detachFromParent();
		mi.setTotalLinesOfCode(newLines.size());
		mi.setActiveLinesOfCode(ccActiveLines.getCount());
		return mi;
	}

	/**
	 * Builds a package path from the directory above lib/src and the first directory under it:
	 * /work/mypkg/lib/src/util/io/file.dart gives mypkg.util, because the second part is cut at
	 * its first slash. A path without /lib/src/ gives default.
	 */
	protected String getDartPackagePath(String originalPath) {
		String path;
		if (originalPath.contains("/lib/src/")) {
			String part1 = StringUtils.substringBefore(originalPath, "/lib/src/");
			String part2 = StringUtils.substringAfter(originalPath, "/lib/src/");
			String name1 = StringUtils.substringAfterLast(part1, "/");
			String name2 = StringUtils.substringBefore(part2, "/");
			path = name1 + "." + name2.replace("/", ".");
		} else {
			path = "default";
		}
		return path;
	}

	/**
	 * Repeats the inference pass until a pass records no change, so facts found late, such as a
	 * call's qualified name enabling a return type, reach the identifiers that depend on them.
	 * After five passes that still report changes, a sixth runs with a warning and the loop stops,
	 * so at most six passes run.
	 */
	protected void typeVariables(ITaskSupport support, ASTJava ast, String classPath, ProcessingMode pm) {
		ast.updateElementList();
		ContentContainer<RecursionList> ccChanged = new ContentContainer<RecursionList>(new RecursionList());
		ContentContainer<Integer> ccCount = new ContentContainer<>(0);
		do {
			ccCount.increment();
			if (ccCount.getCount() > 5) {
				CoreLogger.showFixMeASAP("Emergency Break", ccCount.getCount());
				ccChanged.getValue().clear();
				typeVariablesLocal(support, ast, pm, classPath, ccChanged);  // Run one last time and stop
				break;
			} else {
				ccChanged.getValue().clear();
				typeVariablesLocal(support, ast, pm, classPath, ccChanged);
			}
		} while (!ccChanged.getValue().isEmpty());

	}

	/**
	 * One inference pass in two phases. First, calls get a qualified name and the variable they
	 * are assigned to gets the call's return type. Then plain identifiers are typed by a chain of
	 * rules tried in order. Changes are recorded in ccChanged so typeVariables knows whether
	 * another pass is needed.
	 */
	private void typeVariablesLocal(ITaskSupport support, ASTJava ast, ProcessingMode pm, String classPath,
			ContentContainer<RecursionList> ccChanged) {

		ast.getElementList().retain("executable-identifier").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				String name = elem.getAttribute("text");
				// A qualified name containing unresolved.type is removed so the call is resolved
				// again in this pass.
				if (elem.getAttribute("qualified-name").contains("unresolved.type")) {
					elem.removeAttribute("qualified-name");
				}
				if (!elem.hasAttribute("qualified-name")) {
					// A dotted call splits at its last dot into instance and method, e.g.
					// Cipher.getInstance gives instance Cipher; if the catalog maps Cipher to
					// javax.crypto.Cipher the call becomes javax.crypto.Cipher.getInstance, and
					// the assigned variable is typed when the catalog knows that method.
					if (isClassPath(name)) {
						String instance = StringUtils.substringBeforeLast(name, ".");
						String method = StringUtils.substringAfterLast(name, ".");
						String path = getClassCatalog().getClassPath(instance, pathSelectionFilter);
						if (path != null) {
							String qname = path + "." + method;
							elem.setAttribute("qualified-name", qname);
							ccChanged.getValue().add("qualified-name");
							List<MethodDeclaration> mdl = getClassCatalog().getMethod(qname, support);
							if (!mdl.isEmpty()) {
								elem.setAttribute("qualified-name", qname);
								typeRhs(support, elem, qname);
							}
						} else {
							// When the instance is not a class, its variable's declared type is
							// traced backward; only single-segment instances are traced, since
							// a.b.run gives instance a.b, which still contains a dot.
							if (!isClassPath(instance)) {
								TypeDeclaration def = reverseFindDefinition(elem, instance, elem, support);
								if (def != null && def.getElem() != null && def.getElem().hasAttribute("type")) {
									String type = def.getElem().getAttribute("type");
									if (!type.equals("unresolved.type")) {
										elem.setAttribute("qualified-name", type + "." + method);
										ccChanged.getValue().add("qualified-name");
										typeRhs(support, elem, type + "." + method);
									}
								}
							}
						}
					} else {
						// An undotted call matching a catalog class is treated as a constructor:
						// the qualified name is the class path plus the name, and typeRhs receives
						// the class path itself.
						String path = getClassCatalog().getClassPath(name, pathSelectionFilter);
						if (path != null && !path.isEmpty()) {
							String qname = path + "." + name;
							elem.setAttribute("qualified-name", qname);
							ccChanged.getValue().add("qualified-name");
							typeRhs(support, elem, path);
						} else {
							// Otherwise the call is tried as a method of the current class; this
							// branch sets the qualified name without recording a change, so it
							// alone does not trigger another pass.
							String localCall = classPath + "." + name;
							List<MethodDeclaration> method = getClassCatalog().getMethod(localCall, support);
							if (!method.isEmpty()) {
								elem.setAttribute("qualified-name", localCall);
								typeRhs(support, elem, localCall);
							}
						}
					}
				}
			}

			// When the call is in an rhs, the last child of the sibling lhs, i.e. the assigned
			// variable, receives the resolved return type of the first overload the catalog lists,
			// and only when it has no type yet.
			private void typeRhs(ITaskSupport support, ASTElement elem, String qname) {
				if (qname != null) {
					if (elem.hasParent("rhs")) {
						ASTElement lhs = elem.getParent("rhs").getParent().getFirstChild("lhs");
						if (lhs != null) {
							ASTElement var = lhs.getLastChild();
							if (var != null && !var.hasAttribute("type")) {
								List<MethodDeclaration> method = getClassCatalog().getMethod(qname, support);
								if (!method.isEmpty()) {
									ParameterType rt = method.get(0).getReturnType();
									String returnType = rt.getResolvedName();
									setType(var, returnType);
								}
							}
						}
					}
				}

			}
		});

		ast.getElementList().retain("identifier").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {

				// An untyped-array declaration such as int x[][] has its left-bracket children
				// folded into the type: int with two brackets becomes int[][], and the brackets
				// are detached so a later pass cannot append them again.
				if (elem.hasChild("left-bracket", "item") && elem.hasParent("lhs")
						&& !elem.hasPrevious("identifier") && elem.hasAttribute("type")
						&& !elem.getAttribute("type").contains("[")) {
					ASTList brackets = elem.getChildren("left-bracket");
					int count = brackets.size();
					String type = elem.getAttribute("type") + "[]".repeat(count);
					elem.setAttribute("type", type);
					brackets.detachFromParent();
					ccChanged.getValue().add("left-bracket");
				}

				String name = elem.getAttribute("text");
				String type = elem.getAttribute("type");

				if (!name.equals("undefined")) {
					// Clearing unresolved placeholders first makes identifiers that failed in an
					// earlier pass candidates again.
					clearUndefined(elem);

					// Rules apply to untyped identifiers that are not direct children of a class,
					// interface or enum element, which excludes the classifier's own name.
					boolean canApply = !elem.hasAttribute("type") & !elem.hasParent("class", "interface", "enum");
					if (canApply) {
						// The chain stops at the first rule returning true; most rules return true
						// only when setType actually changed the type, so a rule that finds
						// nothing new lets the next one try. When none succeeds the failure is
						// shown unless processing is silent, and Java identifiers get
						// unresolved.type, which clearUndefined removes again on any later pass.
						if (!isConditional(elem, ccChanged)
								&& !hasRhsConstructor(elem, ccChanged)
								&& !isExternalConstant(elem, ccChanged)
								&& !isExceptionHandling(elem, ccChanged)
								&& !hasRhsLiteral(elem, ccChanged)
								&& !hasRhsSymbolToken(elem, ccChanged)
								&& !hasRhsMathOperator(elem, ccChanged)
								&& !hasRhsReturnType(elem, ccChanged) // Single Level
								&& !hasSiblingDefinition(elem, ccChanged)
								&& !hasLhsDefinition(elem, ccChanged)
								&& !hasReferencableType(elem, name, ccChanged)
								&& !hasResolvedRhs(elem, ccChanged)) {
							if (pm != ProcessingMode.SILENT) {
								support.showError("Unable to find type of", elem.getElementLocator());
							}
							if (getLanguage().equals("java")) {
								setType(elem, "unresolved.type");
							}
						}
						// type holds the value read before the rules ran; as a fallback, the first
						// typed identifier among the children of elem's parent supplies the type.
						if (!elem.hasAttribute("type") && !type.equals("unresolved.type")) {
							ASTElement lhsDecl = elem.asList().getParent()
									.getFirstChild("identifier")
									.retainWithAttribute("type").getFirstElement();
							if (lhsDecl != null) {
								setType(elem, lhsDecl.getAttribute("type"));
							}
						}
						// An identifier whose text is the unresolved.type placeholder takes its
						// resolved type as its text.
						if (elem.hasAttribute("type") && !type.equals("unresolved.type")
								&& elem.testAttribute("text", new String[] { "unresolved.type" })) {
							elem.setAttribute("text", elem.getAttribute("type"));
						}
					}
				}
				// A typed identifier directly under a return element passes its type to that
				// return element.
				if (elem.hasParent("return") && elem.hasAttribute("type")
						&& !elem.testAttribute("type", new String[] { "unresolved.type" })) {
					setType(elem.getParent(), elem.getAttribute("type"));
				}
			}

			// Inside a condition, null gets the language's null type, quoted strings the string
			// type, and numbers float when their text has a dot and int otherwise, so 3.5 becomes
			// float and 7 becomes int.
			private boolean isConditional(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				boolean result;
				if (elem.hasAncestor("condition")) {
					if (elem.testAttribute("text", new String[] { "null" })) {
						result = setType(elem, getNullClassPath());
					} else if (elem.testName("double-quoted-string", "single-quoted-string")) {
						result = setType(elem, getStringClassPath());
					} else if (elem.testName("number")) {
						if (elem.getAttribute("text").contains(".")) {
							result = setType(elem, "float");
						} else {
							result = setType(elem, "int");
						}
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				if (result) {
					ccChanged.getValue().add("condition");
				}
				return result;
			}

			// Check for Static Library References
			private boolean isExternalConstant(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				if (elem.testAttribute("text",
						new String[] { "KeyGeneratorAlgorithms.AES.name" })) {
					int i = 1;
				}
				String name = elem.getAttribute("text");
				if (!elem.hasAttribute("qualified-name") && isClassPath(name)) {
					String path = StringUtils.substringBeforeLast(name, ".");
					String clazzPath = getClassCatalog().getClassPath(path, pathSelectionFilter);
					String field1 = StringUtils.substringAfterLast(name, ".");
					if (clazzPath != null) {
						elem.setAttribute("qualified-name", clazzPath + "." + field1);
						ccChanged.getValue().add("external");
					} else {
						if (isClassPath(path)) {
							String path2 = StringUtils.substringBeforeLast(path, ".");
							String clazzPath2 = getClassCatalog().getClassPath(path2,
									pathSelectionFilter);
							if (clazzPath2 != null) {
								String field2 = StringUtils.substringAfterLast(path, ".");
								elem.setAttribute("qualified-name",
										clazzPath2 + "." + field2 + "." + field1);
								ccChanged.getValue().add("external");
							}
						}
					}
				}
				if (elem.testName("identifier") && elem.hasAttribute("qualified-name")) {
					String qname = elem.getAttribute("qualified-name");
					FieldDeclaration field = getClassCatalog().getField(qname);
					if (field != null) {
						String type = field.getType();
						if (type != null) {
							setType(elem, type);
							return true;
						}
						return false;
					}
					return false;
				} else {
					return false;
				}
			}

			// Inside a catch, untyped identifiers in the catch parenthesis get the root exception
			// type (java.lang.Throwable for Java). The rule reports success whenever it found an
			// untyped parameter, even if setType changed nothing, which ends the chain for the
			// identifier being checked, including identifiers in the catch body.
			private boolean isExceptionHandling(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ContentContainer<Boolean> ccComplete = new ContentContainer<>(false);
				if (elem.hasAncestor("catch")) {
					elem.asList().getFirstAncestor("catch").getFirstChild("left-parens")
							.getDescendants("identifier").process(new ASTCustomProcessor() {
								@Override
								public void process(ASTElement elem) {
									if (!elem.hasAttribute("type")) {
										if (setType(elem, getRootExceptionType())) {
											ccChanged.getValue().add("catch");
										}
										ccComplete.setValue(true);
									}
								}
							});
				}
				return ccComplete.getValue();
			}

			// When the enclosing assignment's rhs has an arithmetic operator child, the types of
			// that operator's descendants are sorted and the first is applied to the operator and
			// to the lhs identifiers; with int and java.lang.String present, int sorts first and
			// wins.
			private boolean hasRhsMathOperator(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ContentContainer<Boolean> ccComplete = new ContentContainer<>(false);
				ASTList assign = elem.getAncestors("lhs", "rhs").getParent();
				assign.getFirstChild("rhs").getFirstChild("plus", "minus", "divide",
						"multiply", "modulus").process(
								new ASTCustomProcessor() {
									@Override
									public void process(ASTElement elem) {
										SortedSet<String> types = new TreeSet<>(elem.getDescendants().retainWithAttributes("type", new String[0]).getAttribute("type"));
										if (!types.isEmpty()) {
											String path = types.first();
											if (!path.isEmpty()) {
												if (setType(elem, path)) {
													ccChanged.getValue().add("rhs");
												}
												setType(elem.getParent("rhs").getParent()
														.getFirstChild("lhs")
														.getChildren("identifier"), path);
												ccComplete.setValue(true);
											}
										}
									}
								});
				return ccComplete.getValue();
			}

			// Copies the type of the rhs's first typed identifier directly onto the lhs element,
			// bypassing setType's preferences; an unresolved.type source is ignored.
			private boolean hasResolvedRhs(ASTElement elemToDefine,
					ContentContainer<RecursionList> ccChanged) {
				ContentContainer<Boolean> ccComplete = new ContentContainer<>(false);
				ASTList assign = elemToDefine.asList().getParent("lhs").getParent();
				assign.getFirstChild("rhs").getFirstChild("identifier")
						.retainWithAttributes("type", new String[0]).process(
								new ASTCustomProcessor() {

									@Override
									public void process(ASTElement elem) {
										if (!elem.testAttribute("type",
												new String[] { "unresolved.type" })) {
											elemToDefine.setAttribute("type",
													elem.getAttribute("type"));
											ccChanged.getValue().add("rhs");
											ccComplete.setValue(true);
										}
									}
								});
				return ccComplete.getValue();
			}

			// When the rhs starts with the text null, the language's null type is applied to that
			// token and to the lhs identifiers.
			private boolean hasRhsSymbolToken(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ContentContainer<Boolean> ccComplete = new ContentContainer<>(false);
				ASTList assign = elem.getAncestors("lhs", "rhs").getParent();
				assign.getFirstChild("rhs").getFirstChild().retainWithAttributes("text",
						new String[] { "null" }).process(
								new ASTCustomProcessor() {
									@Override
									public void process(ASTElement elem) {
										String path = getNullClassPath();
										if (!path.isEmpty()) {
											if (setType(elem, path)) {
												ccChanged.getValue().add("catch");
											}
											setType(elem.getParent("rhs").getParent()
															.getFirstChild("lhs")
															.getChildren("identifier"),
													path);
											ccComplete.setValue(true);
										}
									}
								});
				return ccComplete.getValue();
			}

			// When the rhs starts with a quoted string, the language's string type is applied to
			// the literal and to the lhs identifiers.
			private boolean hasRhsLiteral(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ContentContainer<Boolean> ccComplete = new ContentContainer<>(false);
				ASTList assign = elem.getAncestors("lhs", "rhs").getParent();
				assign.getFirstChild("rhs").getFirstChild("double-quoted-string",
						"single-quoted-string").process(
								new ASTCustomProcessor() {
									@Override
									public void process(ASTElement elem) {
										String path = getStringClassPath();
										if (!path.isEmpty()) {
											if (setType(elem, path)) {
												ccChanged.getValue().add("literal");
											}
											setType(elem.getParent("rhs").getParent()
															.getFirstChild("lhs")
															.getChildren("identifier"),
													path);
											ccComplete.setValue(true);
										}
									}
								});
				return ccComplete.getValue();
			}

			// For an rhs starting with a qualified call, the lhs's first identifier gets the first
			// overload's return type; failing that, the qualified name itself if the catalog
			// resolves it as a class, else the part before its last dot, so
			// javax.crypto.Cipher.getInstance with no method entry but a resolved
			// javax.crypto.Cipher gives that class.
			private boolean hasRhsConstructor(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ContentContainer<Boolean> ccComplete = new ContentContainer<>(false);
				if (!elem.hasAttribute("type")) {
					ASTList assign = elem.asList().getParent("lhs", "rhs").getParent();
					assign.getFirstChild("rhs").getFirstChild().retain("executable-identifier")
							.retainWithAttribute("qualified-name").process(
									new ASTCustomProcessor() {
										@Override
										public void process(ASTElement elemRhs) {
											String qname = elemRhs.getAttribute("qualified-name");
											String path = StringUtils.substringBeforeLast(qname, ".");
											if (!path.isEmpty()) {
												String returnType;
												List<MethodDeclaration> mdl = getClassCatalog().getMethod(qname,
														support);
												if (mdl != null && !mdl.isEmpty()) {
													returnType = mdl.get(0).getReturnType().getResolvedName();
												} else if (getClassCatalog().hasResolvedClass(qname)) {
													returnType = qname;
												} else if (getClassCatalog().hasResolvedClass(path)) {
													returnType = path;
												} else {
													returnType = null;
												}
												if (returnType != null) {
													ASTElement lhsVar = elemRhs.getParent("rhs").getParent()
															.getFirstChild("lhs")
															.getFirstChild("identifier");
													if (setType(lhsVar, returnType)) {
														ccChanged.getValue().add("constructor");
														ccComplete.setValue(true);
													}
												}
											}
										}
									});
				}
				return ccComplete.getValue();
			}

			// Removes unresolved placeholders from the identifier and from its previous sibling so
			// both can be typed again, and replaces placeholder text with a known type.
			private void clearUndefined(ASTElement elem) {
				if (elem.testAttribute("type", new String[] { "unresolved.type" })) {
					elem.removeAttributes("type");
				}
				if (elem.testAttribute("text", new String[] { "unresolved.type" })
						&& elem.hasAttribute("type")) {
					elem.setAttribute("text", elem.getAttribute("type"));
				}
				if (elem.hasPrevious()) {
					if (elem.getPrevious().testAttribute("type",
							new String[] { "unresolved.type" })) {
						elem.getPrevious().removeAttribute("type");
					}
				}
			}

			// Traces the identifier's definition backward and copies the type of the declaring
			// element; the rule succeeds only when that changes the type.
			private boolean hasReferencableType(ASTElement elem,
					String name, ContentContainer<RecursionList> ccChanged) {
				TypeDeclaration ref = reverseFindDefinition(elem, name, elem, support);
				if (ref != null) {
					ASTElement typeElem = ref.getElem();
					if (typeElem != null) {
						if (setType(elem, typeElem.getAttribute("type"))) {
							ccChanged.getValue().add("reference");
							return true;
						}
						return false;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}

			// Handles the Type name pattern in a declaration, list item or parameter list: the
			// previous sibling's type is copied, as in Cipher c where Cipher already carries
			// javax.crypto.Cipher.
			private boolean hasSiblingDefinition(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ASTElement parent = elem.getParent();
				if (elem.hasPrevious()
						&& parent.testName(new String[] { "lhs", "item", "left-parens" })) {
					ASTElement typeElem = elem.getPrevious();
					if (typeElem.hasAttribute("type")) {
						if (setType(elem, typeElem.getAttribute("type"))) {
							ccChanged.getValue().add("definition");
							return true;
						}
						return false;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}

			// Copies the type of the assignment's first lhs identifier, whichever side elem is on;
			// an unresolved source is ignored.
			private boolean hasLhsDefinition(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ASTElement result = elem.asList().getParent("rhs", "lhs").getParent()
						.getFirstChild("lhs").getFirstChild("identifier")
						.retainWithAttribute("type").getFirstElement();
				if (result != null) {
					String type = result.getAttribute("type");
					if (type.equals("unresolved.type")) {
						return false;
					}
					if (setType(elem, type)) {
						ccChanged.getValue().add("lhs");
						return true;
					}
					return false;
				} else {
					return false;
				}
			}

			// Uses the last qualified call in the rhs: the first overload's resolved return type
			// when the catalog knows the method, otherwise the call's own type attribute. A method
			// with no resolved return type is logged once through messages.
			private boolean hasRhsReturnType(ASTElement elem,
					ContentContainer<RecursionList> ccChanged) {
				ASTList assign = elem.asList().getParent("lhs").getParent();
				ASTElement result = assign.getFirstChild("rhs")
						.getLastChild("executable-identifier")
						.retainWithAttribute("qualified-name").getFirstElement();
				if (result != null) {
					String qualifiedName = result.getAttribute("qualified-name");
					List<MethodDeclaration> md = getClassCatalog().getMethod(qualifiedName,
							support);
					if (!md.isEmpty()) {
						ParameterType returnType = md.get(0).getReturnType();
						if (returnType != null) {
							String resolvedName = returnType.getResolvedName();
							if (resolvedName != null) {
								if (setType(elem, resolvedName)) {
									ccChanged.getValue().add("return");
									return true;
								}
								return false;
							} else {
								if (!messages.contains(qualifiedName)) {
									messages.add(qualifiedName);
									CoreLogger.showFixMe("Resolved Return Type is NULL", qualifiedName);
								}
							}
							return false;
						}
						CoreLogger.showFixMe("Return Type is NULL", qualifiedName);
						return false;
					} else {
						if (result.hasAttribute("type")) {
							if (setType(elem, result.getAttribute("type"))) {
								ccChanged.getValue().add("return");
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					}
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Prefers the ssa attribute set by buildSSA; otherwise the generator's current version for the
	 * element's text, i.e. the latest version issued for that name.
	 */
	protected String getNearestSSA(ASTElement elem) {
		String ssaLocalName;
		if (elem.hasAttribute("ssa")) {
			ssaLocalName = elem.getAttribute("ssa");
		} else {
			ssaLocalName = ssaGenerator.getName(elem.getAttribute("text"));
		}
		return ssaLocalName;
	}

	/**
	 * Merges a new type into elem and returns true only when the stored type ends up different
	 * from both the old type and unresolved.type. With a real existing type, the order of
	 * preference is non-void over void, the class that is not the object one, arrays over
	 * non-arrays, the newer of two dotted names, dotted over undotted, otherwise the new type.
	 * Untyped or unresolved elements take the new type unless locked, and a blank new type becomes
	 * unresolved.type.
	 */
	protected boolean setType(ASTElement elem, String newType) {
		if (elem != null) {
			String oldType = elem.getAttribute("type");
			if (!elem.testAttribute("type", new String[] { newType })) {
				if (elem.hasAttribute("type")
						&& !elem.testAttribute("type", new String[] { "unresolved.type" })) {
					if (isVoid(oldType)) { // Non-Void Is Preferred
						elem.setAttribute("type", newType);
					} else if (isVoid(newType)) {
						elem.setAttribute("type", oldType);
					} else if (isSuperClassOf(oldType, newType)) {
						elem.setAttribute("type", oldType);
					} else if (isSuperClassOf(newType, oldType)) { // Smaller Class is Preferred
						elem.setAttribute("type", newType);
					} else if (isArray(oldType) && !isArray(newType)) { // Array is Preferred
						elem.setAttribute("type", oldType);
					} else if (!isArray(oldType) && isArray(newType)) {
						elem.setAttribute("type", newType);
					} else if (isClassPath(oldType) && isClassPath(newType)) { // Last Value is Preferred
						elem.setAttribute("type", newType);
					} else if (!isClassPath(oldType) && isClassPath(newType)) { // Class Is Preferred
						elem.setAttribute("type", newType);
					} else if (isClassPath(oldType) && !isClassPath(newType)) { // Class Is Preferred
						elem.setAttribute("type", oldType);
					} else {
						elem.setAttribute("type", newType);
					}
				} else if (!elem.testAttribute("sub-type",
						new String[] { "locked" })) {
					if (newType == null || newType.trim().isEmpty()) {
						elem.setAttribute("type", "unresolved.type");
					} else {
						elem.setAttribute("type", newType);
					}
				} else {
					elem.getFirstAncestor("eq-assign");
					CoreLogger.showFixMeASAP("Attempt to change locked value",
							oldType + "/" + newType);
				}
				// Example: old int, new java.lang.String stores the dotted String and returns
				// true; old int, new void keeps int and returns false.
				return !elem.testAttribute("type", new String[] { oldType, "unresolved.type" });
			} else {
				return false; // Already Set
			}
		} else {
			return false; // Element Not Found
		}
	}

	/**
	 * Compares case-insensitively, so void and Void both count.
	 */
	private boolean isVoid(String s) {
		return s.toLowerCase().equals("void");
	}

	/**
	 * Name-only test with no hierarchy lookup: true when both names are dotted and c2 contains
	 * object in any case, e.g. javax.crypto.Cipher with java.lang.Object.
	 */
	private boolean isSuperClassOf(String c1, String c2) {
		return isClassPath(c1) && isClassPath(c2) && c2.toLowerCase().contains("object");
	}

	/**
	 * These helpers give the type name for a concept in the current language; Java gets its
	 * primitive or java.lang spelling and every other language shares a single generic spelling.
	 */
	protected String getIntegerClassPath() {
		switch (getLanguage()) {
		case "java":
			return "int";
		default:
			return "integer";
		}
	}
	
	protected String getFloatClassPath() {
		switch (getLanguage()) {
		case "java":
			return "float";
		default:
			return "float";
		}
	}

	protected String getStringClassPath() {
		switch (getLanguage()) {
		case "java":
			return "java.lang.String";
		default:
			return "string";
		}
	}

	protected String getNullClassPath() {
		switch (getLanguage()) {
		case "java":
			return "java.lang.Object";
		default:
			return "object";
		}
	}

	protected String getBooleanClassPath() {
		switch (getLanguage()) {
		case "java":
			return "boolean";
		default:
			return "boolean";
		}
	}

	protected String getRootExceptionType() {
		switch (getLanguage()) {
		case "java":
			return "java.lang.Throwable";
		default:
			return "throw";
		}
	}

	/**
	 * A bracket anywhere in the name marks an array type, e.g. int[].
	 */
	private boolean isArray(String type) {
		return type.contains("[");
	}

	/**
	 * Any dot counts, so both java.lang.String and 1.5 are treated as class paths.
	 */
	private boolean isClassPath(String name) {
		return name.contains(".");
	}

	/**
	 * Applies the merge to every element of the list; the individual results are discarded.
	 */
	protected void setType(ASTList list, String value) {
		list.process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				setType(elem, value);
			}

		});
	}

	/**
	 * Tags the vertex with the current language and returns it so calls can be chained with
	 * findOrCreateVertex.
	 */
	protected Vertex setGeneralProperties(Vertex v) {
		v.setProperty(VertexProperty.LANGUAGE, getLanguage());
		return v;
	}

	/**
	 * Returns the first vertex of the given class in the set's iteration order, or null when none
	 * matches.
	 */
	protected Vertex getFirstVertexOfType(Set<Vertex> set, OntClass occ) {
		for (Vertex v : set) {
			if (v.getType() == occ) {
				return v;
			}
		}
		return null;
	}

	/**
	 * A method named like the file, or known as local, is qualified with the class path; a name
	 * the catalog knows as a class returns the lowest of its sorted class paths; an already dotted
	 * name is returned unchanged; anything else is treated as local.
	 */
	protected String getQualifiedPath(String method, String fileName, String classPath) {
		if (fileName.equals(method) || pathSelectionFilter.isLocalMethod(method)) {
			return classPath + "." + method;
		} else if (getClassCatalog().containsClassName(method, pathSelectionFilter)) {  // First Word
			return getClassCatalog().getClassPaths(method, pathSelectionFilter,
					null).first();
		} else if (isClassPath(method)) {
			return method;
		} else {
			return classPath + "." + method;
		}
	}

	/**
	 * Same naming as getLogicName, giving each directive a line-sorted name unique per element.
	 */
	private String getDirectiveName( ASTElement elem) {
		String resolveBinaryTree = elem.resolveBinaryTree(trc);
		return getPaddedLineNumber(elem) + "-" + idGenerator.getId(elem) + "-" + resolveBinaryTree;
	}

	/**
	 * Copies the line count of the first descendant that has one, leaving an existing line count
	 * untouched.
	 */
	protected void ensureLineNumberIsSet(ASTElement elem) {
		ASTElement lineElem = elem.getDescendants().retainWithAttribute("line-count").getFirstElement();
		if (!elem.hasAttribute("line-count") && lineElem != null) {
			elem.setAttribute("line-count", getLineNumber(lineElem));
		}
	}

	/**
	 * Registers the called method under its classifier, then returns the statement's directive
	 * vertex. The classifier is path0 when non-blank, else classPath. A dotted rhs whose first
	 * segment is a catalog class keeps the rest after that class path, so Helper.run with Helper
	 * mapped to com.x.Helper gives com.x.Helper.run; otherwise only the last segment goes on the
	 * classifier path.
	 */
	protected Vertex defineTarget(VertexRegister vertexRegister, Graph graph,
			ASTElement elem, String rhs, String path0,
			String classPath,
			ITaskSupport support) {
		String path;
		if (path0 != null && !path0.trim().isEmpty()) {
			path = path0;
		} else {
			path = classPath;
		}
		Vertex vClassifier = setGeneralProperties(graph.findOrCreateVertex(OntClass.CLASSIFIER, path));
		String resolvedPath;
		if (isClassPath(rhs)) {
			String clazz = StringUtils.substringBefore(rhs, ".");
			if (getClassCatalog().containsClassName(clazz, pathSelectionFilter)) {
				resolvedPath = getClassCatalog().getClassPath(clazz, pathSelectionFilter) + "." + StringUtils.substringAfter(rhs, ".");
			} else {
				resolvedPath = path + "." + StringUtils.substringAfterLast(rhs, ".");
			}
		} else {
			resolvedPath = path + "." + rhs;
		}
		Vertex vMethod = getTransferTarget(graph, resolvedPath, elem, classPath);
		vClassifier.addEdge(OntProperty.CONTAINS, vMethod);

		// A vertex already registered for the element or an ancestor is reused, so one statement
		// produces one directive.
		Vertex vAncestor = vertexRegister.findFirstVertexAncestorOrSelf(elem);
		if (vAncestor != null) {
			return vAncestor;
		}
		return getComputationalDirective(graph, elem,
				vertexRegister, classPath, support);
	}

	/**
	 * Creates or finds the call target vertex, with path and location. EXTERNAL_CALLS is decided
	 * by a substring test: com.a.B.run contains com.a.B and is marked false; the test matches
	 * anywhere, so com.a.Bx.run also contains com.a.B.
	 */
	protected Vertex getTransferTarget(Graph graph,
			String resolvedPath, ASTElement elem, String classPath) {
		Vertex v = setGeneralProperties(graph.findOrCreateVertex(OntClass.TRANSFERTARGET,
				resolvedPath));
		v.setProperty(VertexProperty.PATH, resolvedPath);
		addLocationData(elem, v);
		if (resolvedPath.contains(classPath)) {
			v.setProperty(VertexProperty.EXTERNAL_CALLS, "false");
		} else {
			v.setProperty(VertexProperty.EXTERNAL_CALLS, "true");
		}
		return v;
	}

	/**
	 * Builds the vertex for one call site. The call is qualified from the declaration kind: an
	 * instance call c.init with type javax.crypto.Cipher gives javax.crypto.Cipher.init. The call
	 * vertex CALLS its target, the target's classifier CONTAINS it, argument payloads are
	 * attached, the instance CALLS the site, and an assignment's lhs variable is linked by
	 * PRODUCES. Returns null when no qualified name results.
	 */
	protected Vertex getTransferPoint(Graph graphLocalCalls,
			Vertex vClazzGlobal,
			ASTElement elem, String calls, String type,
			String classPath, TypeDefinition typeDecl, Vertex vInstance, String fileName,
			ITaskSupport support, TargetType targetType) {

		// A blank type is reported but processing continues and produces a name starting with a
		// dot.
		if (type != null && type.trim().isEmpty()) {
			support.showError("Type Definition is BLANK", calls);
		}
		String callQualified0;
		if (typeDecl == TypeDefinition.LOCAL_CALL) {
			callQualified0 = classPath + "." + calls;
		} else {
			switch (typeDecl) {
				case STATIC_FIELD:
					callQualified0 = type + "." + StringUtils.substringAfter(calls, ".");
					break;
				case INSTANCE_CALL:
					if (isClassPath(calls)) {
						callQualified0 = type + "." + StringUtils.substringAfter(calls, ".");
					} else {
						callQualified0 = type + "." + calls;
					}
					break;
				case INSTANTIATION:
					if (isClassPath(calls)) {
						callQualified0 = type + "." + StringUtils.substringAfter(calls, ".");
					} else {
						callQualified0 = type + "." + calls;
					}
					break;
				case LOCAL_CALL:
					callQualified0 = classPath + "." + calls;
					break;
				case STATIC_METHOD:
					callQualified0 = type + "." + calls;
					break;
				default:
					support.showError("Unprocessed Type Definition", typeDecl);
					callQualified0 = null;
					break;
			}
		}
		if (callQualified0 != null) {
			if (callQualified0.startsWith(".")) {
				support.showError("Qualified Name Starts With Dot", callQualified0);
			}
			// The call vertex goes into the graph owning the class vertex, while the target and
			// its classifier go into graphLocalCalls.
			Graph graph = vClazzGlobal.getOwnerGraph();
			String callQualified;
			// Java constructors gain their simple name as a method segment: com.a.B becomes
			// com.a.B.B, while a name already containing .B.B is left as is.
			if (targetType == TargetType.CONSTRUCTOR) {
				if (getLanguage().equals("java")) {
					String name;
					if (isClassPath(callQualified0)) {
						name = StringUtils.substringAfterLast(callQualified0, ".");
					} else {
						name = callQualified0;
					}
					if (!callQualified0.contains("." + name + "." + name)) {
						callQualified = callQualified0 + "." + name;
					} else {
						callQualified = callQualified0;
					}
				} else {
					callQualified = callQualified0;
				}
			} else {
				callQualified = callQualified0;
			}
			Vertex vCall = setGeneralProperties(graph.findOrCreateVertex(OntClass.TRANSFERPOINT,
					getTransferPointName(elem, classPath, callQualified)));
			vCall.setProperty(VertexProperty.PATH, callQualified);
			Vertex vTarget = getTransferTarget(graphLocalCalls, callQualified, elem, classPath);
			vCall.addEdge(OntProperty.CALLS, vTarget);
			// Add Class Node
			String classifier = StringUtils.substringBeforeLast(callQualified, ".");
			if (!classifier.isBlank()) {
				Vertex vClass = setGeneralProperties(graphLocalCalls.findOrCreateVertex(OntClass.CLASSIFIER,
						classifier));
				vClass.addEdge(OntProperty.CONTAINS, vTarget);
				addLocationData(elem, vClass);
			}
			addLocationData(elem, vCall);

			addParameterDependents(graph, classPath, elem, vCall,
					support);
			if (vInstance != null) {
				vInstance.addEdge(OntProperty.CALLS, vCall);
			}
			// The variable produced is named by the class path and the ssa of the last child in
			// the enclosing assignment's lhs.
			if (elem.hasAncestor(new String[] { "eq-assign" })) {
				ASTElement assign = elem.getFirstAncestor("eq-assign");
				ASTElement lhs = assign.getFirstChild("lhs");
				if (lhs != null) {
					ASTElement var = lhs.getLastChild();
					if (var != null && var.hasAttribute("ssa")) {
						String qName = classPath + "." + var.getAttribute("ssa");
						Vertex vVar = buildVariableVertex(graph, qName, var, support);
						vCall.addEdge(OntProperty.PRODUCES, vVar);
					}
				}
			}
			return vCall;
		} else {
			support.showError("NULL is not a valid qualified name", elem.getElementLocator());
		}
		return null;
	}

	/**
	 * A parenthesis with one child is passed as a whole, so that argument's position is counted
	 * among the parenthesis's own siblings; with several children each child is its own argument.
	 * An empty parenthesis adds nothing and a missing one is reported.
	 */
	protected void addParameterDependents(Graph graph,
			String classPath, ASTElement elem, Vertex vCall,
			ITaskSupport support) {
		ASTElement parameters = elem.getFirstChild("left-parens");

		if (parameters != null) {
			if (parameters.hasChild(new String[0])) {
				if (parameters.getChildren(new String[0]).size() == 1) {
					captureParameterDependencies(graph, classPath, parameters, vCall, support);
				} else {
					for (ASTElement item : parameters.getChildren(new String[0])) {
						captureParameterDependencies(graph, classPath, item, vCall, support);
					}
				}
			}
		} else {
			support.showError("Left Parens Expected", elem.getElementLocator());
		}
	}

	/**
	 * Numbers and constants keep their text, quoted strings lose their quotes, and any other
	 * element yields UNKNOWN with an error.
	 */
	protected String extractValue( ITaskSupport support, ASTElement elem,
			String textValue) {
		String value;
		switch (elem.getName()) {
			case "constant":
			case "number":
				value = textValue;
				break;
			case "double-quoted-string":
				value = StringUtilities.removeDoubleQuotes(textValue);
				break;
			case "single-quoted-string":
				value = StringUtilities.removeSingleQuotes(textValue);
				break;
			default:
				value = "UNKNOWN";
				support.showError("Unprocessed Data Type", elem.getElementLocator());
				break;
		}
		return value;
	}

	/**
	 * A value inside an item of a body becomes a position-suffixed vertex under a group named by
	 * the body's id: the third item with value 5 gives vertex 5_2 with POSITION 2, and the group
	 * is returned. Elsewhere one vertex per value text is shared, so the same literal used twice
	 * maps to one vertex.
	 */
	protected Vertex getValueVertex(Graph graph, String value, ASTElement elem) {
		ASTElement item;
		Integer position;
		if (elem.hasParent("item")) {
			item = elem.getParent("item");
			position = item.getPreviousElements("item").size();
		} else {
			position = null;
			item = null;
		}
		if (position != null && item.hasParent("body")) {
			Vertex vGroup = graph.findOrCreateVertex(OntClass.CONTAINER,
					"group" + "-" + idGenerator.getId(item.getParent()));
			Vertex v = setGeneralProperties(graph.findOrCreateVertex(OntClass.VALUE, value + "_" + position));
			vGroup.addEdge(OntProperty.CONTAINS, v);
			v.setProperty(VertexProperty.POSITION, position);
			addLocationData(elem, v);
			v.setProperty(VertexProperty.VALUE, value);
			return vGroup;
		} else {
			Vertex v = setGeneralProperties(graph.findOrCreateVertex(OntClass.VALUE, value));
			addLocationData(elem, v);
			v.setProperty(VertexProperty.VALUE, value);
			return v;
		}
	}

	/**
	 * Creates the payload vertex for one argument, named by the call vertex's base name, _P and
	 * the 1-based position, e.g. X_P2 for an element with one previous sibling. Each identifier,
	 * call, literal, this or super inside the argument is then resolved to a variable or value
	 * vertex linked to the payload by USES.
	 */
	protected void captureParameterDependencies(Graph graph,
			String classPath, ASTElement elem, Vertex vCall,
			ITaskSupport support) {

		int pos = elem.getPreviousElements().size() + 1;

		if (vCall == null) {
			support.showError("vCall VERTEX IS NULL", vCall);
		} else {
			String param = vCall.getBaseName() + "_P" + pos;
			Vertex vParameterCall = setGeneralProperties(vCall.getOwnerGraph().findOrCreateVertex(OntClass.PAYLOAD, param));
			addLocationData(elem, vParameterCall);
			vParameterCall.setProperty(VertexProperty.POSITION, pos);
			vCall.addEdge(OntProperty.CONTAINS, vParameterCall);

			ContentContainer<Vertex> ccRhs = new ContentContainer<>(null);
			elem.getDescendants(new String[] { "identifier", "executable-identifier",
					"number", "constant", "this", "super",
					"double-quoted-string", "single-quoted-string" }).process(
							new ASTCustomProcessor() {
								@Override
								public void process(ASTElement elem) {
									String textValue = elem.getAttribute("text");
									String part1 = StringUtils.substringBefore(textValue, ".");
									String part2 = StringUtils.substringAfter(textValue, ".");
									// A call without a dot is reported as a nested call and not
									// linked; dotted calls continue to the class and definition
									// checks.
									if (part2.isEmpty() && elem.testName("executable-identifier")) {
										support.showError("Nested Function Call Detected", elem.getElementLocator());
									} else if (elem.testName("this")) {
										String value = classPath + ".this";
										Vertex vRhs = buildVariableVertex(graph, value,
												elem, support);
										Vertex vType = vRhs.getOwnerGraph().findOrCreateVertex(OntClass.CLASSIFIER, classPath);
										vType.addEdge(OntProperty.DEFINES, vRhs);
										ccRhs.setValue(vRhs);
										addLocationData(elem, vRhs);
										vParameterCall.addEdge(OntProperty.USES, vRhs);
									} else if (elem.testName(new String[] { "number", "constant",
											"double-quoted-string", "single-quoted-string" })) {
										String value = extractValue(support, elem, textValue);
										Vertex vRhs = getValueVertex(graph, value, elem);
										ccRhs.setValue(vRhs);
										addLocationData(elem, vRhs);
										vParameterCall.addEdge(OntProperty.USES, vRhs);
									} else if (getClassCatalog().containsClassName(part1, pathSelectionFilter)) {
										if (!part2.isEmpty()) {
											String path = getClassCatalog().getClassPath(part1,
													pathSelectionFilter);
											String qualifiedName = path + "." + part2;
											Vertex vRhs = buildVariableVertex(graph, qualifiedName,
													elem,
													support);
											ccRhs.setValue(vRhs);
											addLocationData(elem, vRhs);
											vParameterCall.addEdge(OntProperty.USES, vRhs);
										} else {
											support.showError("Empty Variable Name", textValue);
										}
									} else {
										// Otherwise the first segment's definition is traced: an
										// instantiation links the defining ssa variable and its
										// type; a static method links a field vertex under the
										// class; a literal links a value; unknown links the
										// nearest ssa version and reports the gap.
										TypeDeclaration def = reverseFindDefinition(elem, part1, elem, support);
										if (def != null) {
											switch (def.getType()) {
												case INSTANTIATION:
													String ssaLocalName = def.getAttribute("ssa");
													Vertex vRhs = buildVariableVertex(graph,
															getGlobalSsaName(ssaLocalName, classPath), elem,
															support);
													ccRhs.setValue(vRhs);
													ASTElement e = def.getElem();
													if (e != null) {
														String type = e.getAttribute("type");
														Vertex vType = vRhs.getOwnerGraph().findOrCreateVertex(OntClass.CLASSIFIER,
																type);
														addLocationData(elem, vRhs);
														vParameterCall.addEdge(OntProperty.USES, vRhs);
														vType.addEdge(OntProperty.DEFINES, vRhs);
													} else {
														support.showError("Unable to identify",
																ssaLocalName);
													}
													break;
												case STATIC_METHOD:
													if (elem.testName(new String[] { "identifier" })) {
														if (isClassPath(textValue)) {
															String fieldName = def.getPath() + "."
																	+ StringUtils.substringAfter(textValue, ".") + "_0";
															Vertex vClazz = setGeneralProperties(graph.findOrCreateVertex(OntClass.CLASSIFIER,
																	def.getPath()));
															Vertex vField = buildVariableVertex(graph, fieldName, elem, support);
															vClazz.addEdge(OntProperty.CONTAINS, vField);
															vParameterCall.addEdge(OntProperty.USES,
																	vField);
														} else {
															support.showError("Unprocessed Static", def.getType());
														}
													} else {
														support.showError("Unprocessed Static", def.getType());
													}
													break;
												case LITERAL:
													vRhs = getValueVertex(graph, textValue, elem);
													ccRhs.setValue(vRhs);
													vParameterCall.addEdge(OntProperty.USES, vRhs);
													break;
												case UNKNOWN:
													vRhs = buildVariableVertex(graph, getGlobalSsaName(getNearestSSA(elem), classPath), elem, support);
													ccRhs.setValue(vRhs);
													vParameterCall.addEdge(OntProperty.USES, vRhs);
													support.showError("Unknown type declaration",
															def.getType());
													break;
												default:
													support.showError("Unprocessed type declaration 4",
															def.getType());
													break;
											}
										} else {
											// A null definition comes from getType only for
											// non-Java languages; the variable then falls back to
											// the generator's current version of the whole text.
											String ssaName = ssaGenerator.getName(textValue);
											Vertex vRhs = buildVariableVertex(graph, getGlobalSsaName(ssaName, classPath), elem, support);
											ccRhs.setValue(vRhs);
											addLocationData(elem, vRhs);
											vParameterCall.addEdge(OntProperty.USES, vRhs);
										}
									}
								}
							});
		}
	}

	protected String getTransferPointName( ASTElement elem, String classPath,
			String callQualified) {
		return getPaddedLineNumber(elem) + "-" + classPath + "-" + callQualified;
	}

	/**
	 * An element with a line count supplies position, line, file and language. An item takes the
	 * first descendant's line and then recurses into its first child, which may overwrite it. Any
	 * other element only sets a line count, from its first descendant with one, else from the
	 * first ancestor in its ancestor list with one.
	 */
	protected void addLocationData(ASTElement elem, Vertex v) {
		if (elem != null) {
			if (elem.hasAttribute("line-count")) {
				v.setProperty(VertexProperty.START, elem.getAttribute("start-position"));
				v.setProperty(VertexProperty.END, elem.getAttribute("end-position"));
				v.setProperty(VertexProperty.LINE_COUNT, getLineNumber(elem));
				v.setProperty(VertexProperty.FILE, getOriginalFilePath());
				v.setProperty(VertexProperty.LANGUAGE, getLanguage());
			} else if (elem.testName(new String[] { "item" })) {
				ASTList lineCounts = elem.getDescendants().retainWithAttribute("line-count");
				if (!lineCounts.isEmpty()) {
					v.setProperty(VertexProperty.LINE_COUNT, getLineNumber(lineCounts.getFirstElement()));
				}
				addLocationData(elem.getFirstChild(), v);
			} else {
				ASTList descendantLineCounts = elem.getDescendants().retainWithAttribute("line-count");
				if (!descendantLineCounts.isEmpty()) {
					v.setProperty(VertexProperty.LINE_COUNT, getLineNumber(descendantLineCounts.getFirstElement()));
				} else {
					ASTList ancestorLineCounts = elem.getAncestors().retainWithAttribute("line-count");
					if (!ancestorLineCounts.isEmpty()) {
						v.setProperty(VertexProperty.LINE_COUNT, getLineNumber(ancestorLineCounts.getFirstElement()));
					}
				}
			}
		}
	}

	/**
	 * Finds or creates the variable vertex and decorates it: sub-type as category, and qualified
	 * name or text as name. An untyped element gets its type by tracing the first segment's
	 * definition, which also types the tree element. A typed element gets a DEFINES edge from its
	 * classifier, directly when the catalog has that resolved class, through a catalog path lookup
	 * when it knows the simple class, and otherwise an error.
	 */
	protected Vertex buildVariableVertex(Graph graph, String qualifiedName,
			ASTElement elem, ITaskSupport support) {
		Vertex v = setGeneralProperties(graph.findOrCreateVertex(OntClass.VARIABLE, qualifiedName));
		addLocationData(elem, v);
		if (elem != null) {
			if (elem.hasAttribute("sub-type")) {
				v.setProperty(VertexProperty.CATEGORY,
						elem.getAttribute("sub-type"));
			}
			if (elem.hasAttribute("qualified-name")) {
				v.setProperty(VertexProperty.NAME,
						elem.getAttribute("qualified-name"));
			} else {
				v.setProperty(VertexProperty.NAME, elem.getAttribute("text"));
			}
			if (!elem.hasAttribute("type")) {
				String text = elem.getAttribute("text");
				String varName;
				if (isClassPath(text)) {
					varName = StringUtils.substringBefore(text, ".");
				} else {
					varName = text;
				}
				TypeDeclaration ref = reverseFindDefinition(elem, varName, elem,
						support);
				if (ref != null) {
					if (ref.getElem() != null && ref.getElem().hasAttribute("type")) {
						setType(elem, ref.getElem().getAttribute("type"));
					}
				}
			}
			if (elem.hasAttribute("type")) {
				String type = elem.getAttribute("type");
				v.setProperty(VertexProperty.TYPE, type);
				if (getClassCatalog().hasResolvedClass(type)) {
					Vertex vClassifier = v.getOwnerGraph().findOrCreateVertex(OntClass.CLASSIFIER, type);
					vClassifier.addEdge(OntProperty.DEFINES, v);
					addLocationData(elem, vClassifier);
				} else if (getClassCatalog().hasClass(type)) {
					String path = getClassCatalog().getClassPath(type, pathSelectionFilter);
					if (path != null) {
						Vertex vClassifier = v.getOwnerGraph().findOrCreateVertex(OntClass.CLASSIFIER, path);
						vClassifier.addEdge(OntProperty.DEFINES, v);
					} else {
						support.showError("Unable to resolve", type);
					}
				} else {
					support.showError("Unable to resolve", type);
				}
			}
		}
		return v;
	}

	/**
	 * Creates the directive vertex named by padded line, id and source text, marking injection
	 * sub-types. Inside a condition, the condition's logic vertex references the directive and,
	 * when elem has an lhs child, the variable assigned there. Registering elem lets defineTarget
	 * reuse this vertex for the same statement.
	 */
	protected Vertex getComputationalDirective(Graph graph,
			ASTElement elem,	VertexRegister vertexRegister, String classPath,
			ITaskSupport support) {
		String name = getDirectiveName(elem);
		Vertex vCD = setGeneralProperties(graph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE, name));
		vCD.setProperty(VertexProperty.TEXT, name);
		if (elem.testAttribute("sub-type", new String[] { "injection" })) {
			vCD.setProperty(VertexProperty.DESIGNATION, "injection");
		}
		if (elem.hasAncestor(new String[] { "condition" })) {
			Vertex vCL = graph.findOrCreateVertex(OntClass.COMPUTATIONALLOGIC,
					getLogicName(elem.getFirstAncestor(new String[] { "condition" })));
			vCL.addEdge(OntProperty.REFERENCES, vCD);
			ASTElement varLhs = elem.asList().getFirstChild("lhs").getLastChild()
					.getFirstElement();
			if (varLhs != null) {
				String value = classPath + "." + varLhs.getAttribute("ssa");
				Vertex vLhs = buildVariableVertex(graph, value, varLhs, support);
				vCL.addEdge(OntProperty.REFERENCES, vLhs);
			}
		}
		vertexRegister.register(elem, vCD);
		addLocationData(elem, vCD);
		return vCD;
	}

	/**
	 * For every call vertex, pairs each call payload with the target payload at the same POSITION:
	 * the target payload ACCESSES the call payload, and the variable the target payload uses
	 * CALCULATES the vertex the call payload uses. The search stops at the first same-position
	 * target that uses a variable; same-position targets without one are reported and the search
	 * goes on.
	 */
	protected void mapParameters( Graph graph,
			ITaskSupport support) {
		for (Vertex vCall : graph.getVertexList(OntClass.TRANSFERPOINT)) {
			Vertex vCallTarget = vCall.getFirstVertex(OntProperty.CALLS, OntClass.TRANSFERTARGET);
			for (Edge eCall : vCall.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD)) {
				Vertex vCallPayload = eCall.getTargetVertex();
				int pos = vCallPayload.getIntegerProperty(VertexProperty.POSITION);
				for (Edge eTarget : vCallTarget.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD)) {
					Vertex vParameterTarget = eTarget.getTargetVertex();
					if (vParameterTarget.getIntegerProperty(VertexProperty.POSITION) == pos) {
						vParameterTarget.addEdge(OntProperty.ACCESSES, vCallPayload);
						Vertex vVariableTarget = vParameterTarget.getFirstVertex(OntProperty.USES, OntProperty.CONTAINS);
						if (vVariableTarget != null) {
							Vertex vSource = vCallPayload.getFirstVertex(OntProperty.USES);
							if (vSource != null) {
								vVariableTarget.addEdge(OntProperty.CALCULATES, vSource);
							}
							break;
						} else {
							support.showError("Usage Expected", vParameterTarget);
						}
					}
				}
			}
		}
	}
}
