/*
 * Builds a per-file call graph for Dart sources through the inherited pipeline. execute records
 * the original file path and derives a package path from it. It extends the class catalog mapping
 * and rebuilds the path selection filter from this file's import directives. It then makes three
 * more passes over the AST: one resolves executable identifiers and types assignment targets, one
 * gives methods qualified names from their enclosing class, and one turns catalog-known
 * identifiers into transfer targets and calling transfer points. Finally the imports are added to
 * the catalog and the inherited process runs.
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.ast.NumericIdGenerator;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.file.ProcessedFiles;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.populate.VertexRegister;

import org.apache.commons.lang3.StringUtils;

public class DartBuildGraphModelImpl extends BuildGraphModelImpl implements IStandaloneTask {
	
	// .dart
	private static final String _DART = ".dart";
	/**
	 * This prefix is stripped from package imports before the path enters the filter.
	 */
	private static final String _PACKAGE = "package:";	

	final NumericIdGenerator idGenerator= new NumericIdGenerator();
	final TreeResolverConfig trc= new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

	
	/**
	 * The hook is left empty, so Dart files get no knowledge-base method tagging.
	 */
	@Override
	void initialProcessing(ASTList _initialList, Graph _graph, CryptoKnowledgeBase _ckb, ITaskSupport _support) {}

	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {
		
		super.initializeGraph(_support);
		super.setLanguage("dart");
		
		ClassCatalog classCatalog= getClassCatalog();
				
		String    fileName= _support.getFileName();
		String    filePath= _support.getSource().getFullPath();

		Graph graph= _support.getLocalGraph("call" + fileName);
		
		ProcessedFiles pf= _support.getOrCreateSupplementalJsonSource("source-json-2", ProcessedFiles.class);
		super.setOriginalFilePath(pf.getFilePath(fileName, filePath));
		// The package path is derived from the same original path. It prefixes both the file's
		// classifier name and every qualified method name below.
		final String packagePath= getDartPackagePath(pf.getFilePath(fileName, filePath));
		
		VertexRegister vr= new VertexRegister(graph);

		ASTJava ast= new ASTJava(_support.getSource().getStream());
		
		ASTList initialList= ast.getElementList();

		classCatalog.extendMapping();
		
		// The shared filter is emptied so that it holds only this file's imports.
		pathSelectionFilter.clear();
		
		initialList.retain("import").process(new ASTCustomProcessor() {
			
			@Override
			public void process(final ASTElement _elem) {
				// Only imports whose target is a single-quoted string are handled. Any other
				// import is skipped.
				if (_elem.hasChild("single-quoted-string")) {
					String path = _elem.getFirstChild("single-quoted-string").getAttribute("text");
					ClassProperties cp = new ClassProperties();
					String postfix;
					// Worked examples: 'package:foo/bar.dart' becomes "foo/bar.*", 'src/util.dart'
					// becomes "src/util", and 'dart:async' is added unchanged. Each import gets
					// its own ClassProperties.
					if (path.startsWith(_PACKAGE)) {
						path = StringUtils.substringAfter(path, _PACKAGE);
						postfix = ".*";
					} else {
						postfix = "";
					}
					if (path.endsWith(_DART)) {
						pathSelectionFilter.addImport(getClassCatalog(), cp, StringUtils.substringBeforeLast(path, _DART) + postfix);
					} else {
						pathSelectionFilter.addImport(getClassCatalog(), cp, path + postfix);					
					}
				}
			}
		}
		);
	         
		Vertex vClazz= setGeneralProperties(graph.findOrCreateVertex(OntClass.CLASSIFIER, packagePath + "." + fileName));
		String classPath= vClazz.getBaseName();
			
		
		initialList.retain(
				"executable-identifier").process(
						new ASTCustomProcessor() {

							@Override
							public void process(final ASTElement _elem) {
								String name = _elem.getAttribute("text");
								// A null class path means the name is unknown, and the element is
								// left untouched.
								String path = classCatalog.getClassPath(name, pathSelectionFilter);
								if (path != null) {
									_elem.setAttribute("resolved-path", path);
									_elem.setAttribute("qualified-name", path);
									// For an identifier inside an assignment's right-hand side,
									// the last element of the sibling lhs gets the resolved type.
									// So in "x = Foo()", x is typed with Foo's path.
									if (_elem.hasParent("rhs")) {
										ASTElement rhs = _elem.getParent("rhs");
										ASTElement expression = rhs.getParent();
										ASTElement lhs = expression.getFirstChild("lhs");
										if (lhs != null) {
											ASTElement target = lhs.getLastChild();
											target.setAttribute("type", path);
										}
									}
								}
							}
				}
			);
		
		
		
		initialList.retain(
				"method").process(
						new ASTCustomProcessor() {

							@Override
							public void process(final ASTElement _elem) {
								// A method outside a class, or in a class without an identifier
								// child, gets no qualified name. For example, method "run" in
								// class "App" under package path "p" gets "p.App.run".
								ASTElement clazz = _elem.getFirstAncestor("class");
								if (clazz != null) {
									ASTElement ident = clazz.getFirstChild("identifier");
									if (ident != null) {
										String qualifiedName = packagePath + "." + ident.getAttribute("text");
										_elem.setAttribute("qualified-name", qualifiedName + "." + _elem.getAttribute("text"));
									}
								}
							}
				});
					
		
		initialList.retain(
				"identifier").process(
						new ASTCustomProcessor() {

							@Override
							public void process(ASTElement _elem) {
								
								String name = _elem.getAttribute("text");
								
								// This pass follows the C flow but checks the resolved type. A
								// null or empty type is reported as an error instead of producing
								// vertices.
								if (getClassCatalog().containsClassName(name, pathSelectionFilter)) {
									
								    String type = getClassCatalog().getClassPath(name, pathSelectionFilter);
								    _elem.setAttribute("type", type);
								    if (type != null && ! type.isEmpty()) { 
									    Vertex vType= graph.findOrCreateVertex(OntClass.CLASSIFIER, type);
									    String methodPath = type + "." + name;
									    Vertex vTT= getTransferTarget(graph, methodPath, _elem, classPath);
							
									    vType.addEdge(OntProperty.CONTAINS, vTT);
							
									    String nameTP= getTransferPointName(_elem, classPath, vTT.getBaseName());
									    Vertex vTP= graph.findOrCreateVertex(OntClass.TRANSFERPOINT, nameTP);
									    vTP.setProperty(VertexProperty.PATH, methodPath);
									    vTP.setProperty(VertexProperty.FILE, getOriginalFilePath());
							
									    vTP.addEdge(OntProperty.CALLS, vTT);

									    // General properties are applied after the first PATH and
									    // FILE values are set. PATH is then overwritten with the
									    // target's base name, and start, end and line count are
									    // taken from the element.
									    setGeneralProperties(vTP);
									    
									    vTP.setProperty(VertexProperty.PATH, vTT.getBaseName());
									    vTP.setProperty(VertexProperty.START, _elem.getAttribute("start-position"));
									    vTP.setProperty(VertexProperty.END, _elem.getAttribute("end-position"));
									    vTP.setProperty(VertexProperty.LINE_COUNT, getLineNumber(_elem));
									    vTP.setProperty(VertexProperty.FILE, getOriginalFilePath());
								    }
								    else {
								    	_support.showError("TYpe Expected", _elem.getElementLocator());
								    }
								}
							}
				}
				);

		ClassProperties cp= new ClassProperties();
		cp.setSourceAvailable(true);
		
		// As in the C task, imports are added with the source marked as available before the
		// inherited processing runs last.
		addImportsToCatalog(initialList, cp);
				
		process(_support, graph, vr, ast);
		
		return new TaskStatus();
	}


	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

	

}
