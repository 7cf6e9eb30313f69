/*
 * Builds a per-file call graph for C sources through the inherited graph-building pipeline.
 * execute prepares the graph and records the original file path from the processed-files JSON. It
 * parses the source with ASTJava and creates one CLASSIFIER vertex for the file. Identifiers known
 * to the class catalog become transfer targets, contained by their type's classifier, and transfer
 * points that call those targets. Imports are then added to the catalog and the inherited process
 * runs. The initialProcessing override does similar tagging for names that the crypto knowledge
 * base lists as methods.
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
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

public class CppBuildGraphModelImpl extends BuildGraphModelImpl implements IStandaloneTask {

	final NumericIdGenerator idGenerator= new NumericIdGenerator();
	final TreeResolverConfig trc= new TreeResolverConfig(DisplayType.PROGRAM_TEXT);
	
	@Override
	void initialProcessing(ASTList _initialList, Graph _graph, CryptoKnowledgeBase _ckb, ITaskSupport _support) {
		
		// Read once before the callback, so every element tagged below carries the same file path.
		String originalFilePath= this.getOriginalFilePath();
		
		// Only identifier and executable-identifier elements are visited. A name counts only if
		// the knowledge base lists it as a method for the current language.
		_initialList.retain(
				"identifier",
				"executable-identifier").process(new ASTCustomProcessor() {
			
					@Override
					public void process(ASTElement _elem) {
						
						String name = _elem.getAttribute("text");
						
						if (_ckb.containsMethodName(name, getLanguage())) {
						
							String catalogType = getClassCatalog().getClassPath(name, pathSelectionFilter);
							// A name with no catalog entry is filed under a classifier named
							// "void", so all such methods are contained by that one vertex.
							String type = (catalogType == null) ? "void" : catalogType;
							_elem.setAttribute("type", type);
				
							Vertex vType= _graph.findOrCreateVertex(OntClass.CLASSIFIER, type);
							vType.setProperty(VertexProperty.FILE, originalFilePath);

							// Unlike execute, the method path here is the bare name rather than
							// "type.name". The name is also passed in the place where execute
							// passes the class path.
							String methodPath = name;
							Vertex vTT= getTransferTarget(_graph, methodPath, _elem, name);
							vTT.setProperty(VertexProperty.FILE, originalFilePath);
					
							vType.addEdge(OntProperty.CONTAINS, vTT);
					
							String nameTP= getTransferPointName(_elem, name, vTT.getBaseName());
							Vertex vTP= _graph.findOrCreateVertex(OntClass.TRANSFERPOINT, nameTP);
							vTP.setProperty(VertexProperty.PATH, methodPath);
							vTP.setProperty(VertexProperty.FILE, originalFilePath);
					
							// Each transfer point calls its target. Location data from the element
							// is attached last.
							vTP.addEdge(OntProperty.CALLS, vTT);				
					
							vTP.setProperty(VertexProperty.FILE, originalFilePath);
							
							addLocationData(_elem, vTP);
						}
					}
				});
	}

	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {
		
		super.initializeGraph(_support);
				
		String    fileName= _support.getFileName();
		String    filePath= _support.getSource().getFullPath();
		String packagePath= "default";

		// The local graph is named "call" plus the file name, for example "callmain.c" for
		// "main.c".
		Graph graph= _support.getLocalGraph("call" + fileName);
		
		ProcessedFiles pf= _support.getOrCreateSupplementalJsonSource("source-json-2", ProcessedFiles.class);
		super.setOriginalFilePath(pf.getFilePath(fileName, filePath));
		
		// The language is fixed to "c" here rather than read from a parameter.
		super.setLanguage("c");
		
		VertexRegister vr= new VertexRegister(graph);

		ASTJava ast= new ASTJava(_support.getSource().getStream());
		
		ASTList initialList= ast.getElementList();
		
		// Every C file goes under the fixed package "default", so "util.c" becomes the classifier
		// "default.util.c".
		Vertex vClazz= setGeneralProperties(graph.findOrCreateVertex(OntClass.CLASSIFIER, packagePath + "." + fileName));
		String classPath= vClazz.getBaseName();

		initialList.retain(
				"identifier").process(
						new ASTCustomProcessor() {
							@Override
							public void process(ASTElement _elem) {
								
								String name = _elem.getAttribute("text");
								
								// Resolution uses the inherited pathSelectionFilter. A resolved
								// type T and identifier N give the method path "T.N", and the
								// transfer target for that path is contained by T's classifier.
								if (getClassCatalog().containsClassName(name, pathSelectionFilter)) {
									
								    String type = getClassCatalog().getClassPath(name, pathSelectionFilter);
								    _elem.setAttribute("type", type);
						
								    Vertex vType= graph.findOrCreateVertex(OntClass.CLASSIFIER, type);
								    String methodPath = type + "." + name;
								    Vertex vTT= getTransferTarget(graph, methodPath, _elem, classPath);
						
								    vType.addEdge(OntProperty.CONTAINS, vTT);
						
								    // The point name combines the element, the file's class path
								    // and the target's base name. Because the vertex is found or
								    // created, a repeated name reuses one vertex.
								    String nameTP= getTransferPointName(_elem, classPath, vTT.getBaseName());
								    Vertex vTP= graph.findOrCreateVertex(OntClass.TRANSFERPOINT, nameTP);
								    vTP.setProperty(VertexProperty.PATH, methodPath);
								    vTP.setProperty(VertexProperty.FILE, getOriginalFilePath());
						
								    vTP.addEdge(OntProperty.CALLS, vTT);
								}
							}
				}
				);

		ClassProperties cp= new ClassProperties();
		// Imports are added to the catalog with the source marked as available.
		cp.setSourceAvailable(true);
		
		addImportsToCatalog(initialList, cp);
				
		// The inherited processing runs last, after the vertices above have been created.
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
