/*
 * Resolves variable references in a code graph to their definitions and types. For each root
 * classifier that has DETAILS_AT details, resolve() sets it as the containing classifier and runs
 * process(). process() first links each untyped VARIABLE vertex to a defining vertex with an
 * OVERWRITES edge, then rewrites the "logic-model" XML of directive and logic vertices and stores
 * it back. walkVariableUsers runs a fixed chain of handlers over identifier elements, rewriting
 * them into package, classifier, field or method elements and typing them. The inherited
 * _totalCount and _successCount counters are shared by every stage.
 */
package com.midadex.common.vertex.data.tracing;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.support.ExternalLibraryResolver;
import com.midadex.framework.vertex.support.VertexVariableTracing;
import com.midadex.framework.vertex.walker.SuperClassifierWalker;
import com.midadex.framework.vertex.walker.VertexWalker;
import com.midadex.framework.vertex.walker.variable.LocalReverseVariableSelector;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Traces variables of the local graph against the main graph and the external library resolver,
 * both supplied through the superclass.
 */
public class VariableTraceResolver extends VertexVariableTracing
										implements CoreConstants {
	
//	************		class members
			private static final boolean _DEBUG = false;
	
			/**
			 * Reports totals at the end of a stage, while _tu reports start points and
			 * per-variable progress.
			 */
			private TimingUtilities					_tu0;
			private TimingUtilities					_tu;
	
	
//	************		constructor
			
					public VariableTraceResolver(
												Graph pGraphMain,
												Graph pGraphCurrent,
												ExternalLibraryResolver pLibraryResolver) 
																throws Exception {
																		
																		super(	pGraphMain, 
																				pGraphCurrent,
																				pLibraryResolver,
																				null,
																				null);
																		
																		this._tu0 = new TimingUtilities(false);
																		this._tu = new TimingUtilities(false);

																	}
	
	
					public void resolve(PrintWriter pWriter) throws Exception {

						// Marks all classes as populated and sets the writer before any stage
						// runs, because every stage logs through getLogWriter().
						setAllClassesPopulated();

						setLogWriter(pWriter);
						
						getLogWriter().println("******** BEGIN *********");

						// Only classifiers with DETAILS_AT details are processed. The containing
						// classifier must be set first, because the super-classifier search,
						// resolveClassifier and processFunctionCall all read it.
						for(Vertex vertexCF : getRootClassifierVertex(getLocalGraph())) {
							if (vertexCF.getFirstVertex(OntProperty.DETAILS_AT) != null) {
									setContainingClassifier(vertexCF);
									process(vertexCF);
							}
						}

					}

	/**
	 * Runs the stages in order: variable definitions first, then the COMPUTATIONALDIRECTIVE users,
	 * then the COMPUTATIONALLOGIC users, and finally the graph status.
	 */
	private void process(Vertex pVertexCF) throws
													ClassNotFoundException, 
													IOException, 
													ParserConfigurationException, 
													SAXException, 
													NoSuchFieldException {
		
														processVariables();
														processVariableUsers(OntClass.COMPUTATIONALDIRECTIVE);
														processVariableUsers(OntClass.COMPUTATIONALLOGIC);
														setStatus(getLocalGraph().getFieldID(), "Variable Trace Resolver");

	}

	private void processVariableUsers(OntClass pOC) throws 
			SecurityException, 
			UnsupportedEncodingException, 
			ClassNotFoundException, 
			IOException, 
			ParserConfigurationException, 
			SAXException, 
			NoSuchFieldException {
		
			_tu.printElapsedTime("Variable Users Start");
			
			int directiveCount = 0;
			
			Iterator<Vertex> iter = getLocalGraph().getIterator(pOC); 
			while(iter.hasNext()) {
				Vertex vertex = iter.next();
				// Vertices without a logic model are skipped and not counted. For the others the
				// element is handed on, re-serialized and written back under the same key.
				ASTElement elem = vertex.getXMLDescription("logic-model");
				if (elem != null) {
					processVariableUsers(elem, vertex);
					vertex.setXMLDescription("logic-model", elem.serialize());
					directiveCount++;
				}
			}

			_tu0.printElapsedTime(directiveCount + " Directive(s) Processed");

	}

	/**
	 * Works post-order and left to right, so in a dot expression the earlier sibling is already
	 * renamed (to package, classifier or field) before the later identifier is handled.
	 * getDottedName and the handlers depend on that sibling. Each identifier is counted as a
	 * success up front, and the count is taken back only when every handler fails.
	 */
	private void walkVariableUsers(ASTElement pElement, Vertex pContainingVertex) throws SecurityException, ClassNotFoundException, IOException, ParserConfigurationException, SAXException, NoSuchFieldException {
		
		for (ASTElement elemChild : pElement.getChildren()) {
			walkVariableUsers(elemChild, pContainingVertex);
		}
		
		if (pElement.testName("identifier")) {
			
			getLogWriter().println("----------> walkVariableUsers/Tracing : " + pElement);
			
			_totalCount++;
			_successCount++;
			
			// With a previous package sibling "java.util" and the identifier "List", this gives
			// "java.util.List". A name outside a dot keeps just its own text.
			String name = getDottedName(pElement);
			
			if (name.length() != 0) {
				// The handlers are tried in this fixed order, and the first one that returns true
				// ends the search. The order matters: a name that is both an existing package and
				// a local variable resolves as the package.
				if (!processPackage(pElement, pContainingVertex, name)) {
					if (!processClass(pElement, pContainingVertex)) {
						if (!processField(pElement, pContainingVertex, name)) {
							if (!processVariable(pElement, pContainingVertex)) {
								if (!processClassifier(pElement, pContainingVertex, name)) {
									if (!processJavaConstants(pElement, pContainingVertex)) {
										if (!processFunctionCall(pElement, pContainingVertex)) {
											if (!processBuiltInFunctions(pElement, pContainingVertex)) {
												CoreLogger.test("walkVariableUsers/Unable to find definition for : " + pElement + " in " + pContainingVertex);
												_successCount--;
												processClassifier(pElement, pContainingVertex, name);
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				// An empty name is only logged. It is still counted in both counters.
				CoreLogger.info("walkVariableUsers/name is blank : \n" + pElement.serialize(true) + " :: " + pElement.getParent().serialize(true));
			}
		
		}
	}

	/**
	 * Only the identifier "length" is recognised here, and it is typed as int.
	 */
	private boolean processBuiltInFunctions(ASTElement pElement,
											Vertex pContainingVertex) {
		
		boolean result = false;
		
		if (pElement.getAttribute("text").equals("length")) {
			setElementType(pElement, "int", null);
			result = true;
		}
			
		return result;

	}

	private boolean processFunctionCall(ASTElement pElement,
										Vertex pContainingVertex) {
		
		// The candidate method name is the containing classifier's base name plus the identifier
		// text; for example "com.x.Foo" and "size" give "com.x.Foo.size". A match only renames the
		// element to "method" and sets no type.
		String name = getContainingClassifier().getBaseName().concat(".").concat(pElement.getAttribute("text"));
		Vertex vertex = getLocalGraph().findVertex(OntClass.ABSTRACTTARGET, name);
		
		if (vertex != null) {
			pElement.renameElement("method");
		}
		
		return vertex != null;

	}

	
	/**
	 * null is typed as java.lang.Object and true/false as boolean. Any other text returns false
	 * and leaves the element unchanged.
	 */
	private boolean processJavaConstants(ASTElement pElement,
			Vertex pContainingVertex) {
		
		boolean result = true;
		
		String name = pElement.getAttribute("text");

		if (name.equals("null")) {
			setElementType(pElement, "java.lang.Object", null);
		} else if (name.equals("false")) {
			setElementType(pElement, "boolean", null);
		} else if (name.equals("true")) {
			setElementType(pElement, "boolean", null);
		} else {
			result = false;
		}
		return result;

	}
	
	/**
	 * Returns true whenever the text is "class". The collapse into a java.lang.Class identifier
	 * named after the classifier happens only when a classifier sibling precedes it inside a dot.
	 */
	private boolean processClass(ASTElement pElement, Vertex pContainingVertex) {
		
		boolean result = pElement.getAttribute("text").equals("class");
		
		if (result) {
			ASTElement previous = pElement.getPrevious(new String[]{"classifier"});
			ASTElement parent = pElement.getParent(new String[]{"dot"});
			if ((previous != null) && (parent != null)) {
				ASTElement elem = renameDottedExpression(pElement, "identifier", previous.getAttribute("text"));
				setElementType(elem, "java.lang.Class", null);
			}
		}
		
		return result;
		
	}
	
	/**
	 * Success is judged after the reverse walk by whether the element now carries a non-empty
	 * "type" attribute.
	 */
	private boolean processVariable(ASTElement pElement, Vertex pContainingVertex) throws ClassNotFoundException, IOException, ParserConfigurationException, SAXException {

		reverseWalkAndMatch(pElement, pElement.getAttribute("text"), pContainingVertex, pContainingVertex);

		return pElement.getAttribute("type").length() != 0;
		
	}

	/**
	 * First tries the full dotted name as a field in the main graph. Otherwise the last segment is
	 * looked up in the library on the preceding classifier and then its super-classifiers,
	 * stopping at the first match. For example, "Foo.MAX" is not found, so "MAX" is checked on
	 * Foo's type and then its supers.
	 */
	private boolean processField(ASTElement pElement, Vertex pContainingVertex, String pName) throws SecurityException, ClassNotFoundException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException {
		
		String name = pName;
		Vertex vertexFieldDecl = resolveField(name, getMainGraph());
		if (vertexFieldDecl != null) {
			collapseField(vertexFieldDecl, pContainingVertex, pElement, name);
		}
		
		if (vertexFieldDecl == null) {
			name = StringUtilities.substringAfterLast(name, ".");
			ASTElement previous = pElement.getPrevious();
			if ((previous != null) && previous.testName("classifier")) {
				Vertex vertex = getLibraryResolver().resolveClassifier(previous.getAttribute("type"));
				if (vertex != null) {
					VertexWalker walker = new VertexWalker(new SuperClassifierWalker(this), vertex, getLogWriter());
					for(Vertex vertexSuper : walker.getVertices()) {
						vertexFieldDecl = getLibraryResolver().resolveField(vertexSuper.getBaseName(), name);
						if (vertexFieldDecl != null) {
							collapseField(vertexFieldDecl, pContainingVertex, pElement, name);
							break;
						}
					}
				}
			}
		}
		
		return vertexFieldDecl != null;

	}

	/**
	 * Collapses the expression into a "field" element named by the declaration. Its type and
	 * dimension come from DATA_TYPE_DEFINED_BY, and the containing vertex gets a USES edge to the
	 * declaration's local mirror. With no type, one success is taken back here. processField still
	 * returns true, so walkVariableUsers does not take back a second one.
	 */
	private void collapseField(Vertex vertexFieldDecl, Vertex pContainingVertex, ASTElement pElement, String pName) throws SecurityException, ClassNotFoundException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException {
		
		ASTElement elem = renameDottedExpression(pElement, "field", vertexFieldDecl.getBaseName());
		Vertex vertexType = vertexFieldDecl.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY);
		if (vertexType != null) {
			setElementType(elem, vertexType.getBaseName(), vertexFieldDecl.getProperty(VertexProperty.DIMENSION));
			pContainingVertex.addEdge(OntProperty.USES, getMirrorVertex(vertexFieldDecl, getLocalGraph()));
		} else {
			CoreLogger.info("processField/Unable to find type for : " + elem + " in " + pContainingVertex);
			resolveField(pName, getMainGraph());
			_successCount--;
		}
		
	}

	/**
	 * After a package sibling, the dotted name is treated as fully qualified and resolved by the
	 * library. Otherwise it is resolved relative to the containing classifier. A match becomes a
	 * "classifier" element whose type is the classifier's base name.
	 */
	private boolean processClassifier(ASTElement pElement, Vertex pContainingVertex, String pName) {
		
		ASTElement elem = pElement;
		Vertex vertexClassifier = null;

		ASTElement previous = elem.getPrevious();
		if (previous != null) {
			if (previous.testName("package")) {
				vertexClassifier = getLibraryResolver().resolveClassifier(pName);
			} else {
				vertexClassifier = resolveClassifier(pName, getContainingClassifier());
			}
		} else {
			vertexClassifier = resolveClassifier(pName, getContainingClassifier());
		}
		
		if (vertexClassifier != null) {
			
			elem = renameDottedExpression(elem, "classifier", vertexClassifier.getBaseName());
				setElementType(elem, vertexClassifier.getBaseName(), null);
		}
		
		return vertexClassifier != null;
		
	}

	/**
	 * Walking "java.util", "java" first becomes a package. Then "util", whose previous sibling is
	 * that package, forms "java.util", and if that package exists the dot collapses into it.
	 */
	private boolean processPackage(ASTElement pElement, Vertex pContainingVertex, String pName) throws ClassNotFoundException, IOException, SecurityException, NoSuchFieldException, ParserConfigurationException, SAXException {
		
		boolean result = false;
		
		ASTElement previous = pElement.getPrevious();
		if (previous != null) {
			// After a package, the identifier's dot collapses into the package. With no previous
			// sibling, the identifier itself becomes the package.
			if (previous.testName("package")) {
				if (getLibraryResolver().packageExists(pName)) {
					renameDottedExpression(pElement, "package", pName);
					result = true;
				}
			}
		} else {
			if (getLibraryResolver().packageExists(pName)) {
				renameDottedExpression(pElement, "package", pName);
				result = true;
			}
		}
		
		return result;
		
	}

	private String getDottedName(ASTElement pElement) {
		
		String name = pElement.getAttribute("text");
		ASTElement dot = pElement.getParent(new String[]{"dot"});
		if (dot != null) {
			ASTElement prev = pElement.getPrevious();
			if (prev != null) {
				if (prev.testName("package")) {
					name = prev.getAttribute("text").concat(".").concat(name);
				} else if (prev.testName("classifier")) {
					name = prev.getAttribute("text").concat(".").concat(name);
				} else if (prev.testName("field")) {
					name = prev.getAttribute("text").concat(".").concat(name);
				}
			}
		}

		return name;
		
	}

	/**
	 * When the element has both a previous sibling and an enclosing dot, the dot itself is renamed
	 * and named, both children are detached, and the package/class attributes are copied from the
	 * sibling; the dot is returned. Otherwise the element is renamed in place, and the name goes
	 * into "path", not "text".
	 */
	private ASTElement renameDottedExpression(ASTElement pElement, String pType, String pName) {
		
		ASTElement result = pElement;
		
		ASTElement dot = pElement.getParent(new String[]{"dot"});
		ASTElement prev = pElement.getPrevious();
		
		if (prev != null && dot != null) {
			dot.renameElement(pType);
			dot.setAttribute("text", pName);
			pElement.detachFromParent();
			prev.detachFromParent();
			
			if (prev.testName("package")) {
				dot.setAttribute("package", prev.getAttribute("text"));
			} else if (prev.testName("classifier")) {
				dot.setAttribute("class", prev.getAttribute("text"));
				// The classifier's package is carried over only when it has one, so an empty value
				// never overwrites the attribute.
				if (prev.getAttribute("package").length() != 0) {
					dot.setAttribute("package", prev.getAttribute("package"));
				}
			}
			result = dot;
		} else {
			pElement.renameElement(pType);
			pElement.setAttribute("path", pName);
		}
		
		return result;
		
	}
	
	/**
	 * Returns the first template-declaration child of the vertex's logic model, or null when
	 * either is missing.
	 */
	private ASTElement getGenerics(Vertex vertex) {
		
		ASTElement result = null;
		
		ASTElement elem = vertex.getXMLDescription("logic-model");
		if (elem != null) {
			result = elem.getFirstChild("template-declaration");
		}
		
		return result;
		
	}
	
	// Intentionally performs no per-element processing
	private void processVariableUsers(ASTElement pElement, Vertex pContainingVertex) throws ClassNotFoundException, IOException, ParserConfigurationException, SAXException, SecurityException, NoSuchFieldException {
		
	}
	
	/**
	 * Every VARIABLE vertex is counted, but only those without a DATA_TYPE_DEFINED_BY edge are
	 * searched. Three searches run in order, each only if no OVERWRITES edge exists yet: a local
	 * reverse walk, a library lookup on the containing classifier and its supers, and a main-graph
	 * FIELD looked up by name and mirrored locally.
	 */
	private void processVariables() throws SecurityException, ClassNotFoundException, IOException, ParserConfigurationException, SAXException, NoSuchFieldException {

		Iterator<Vertex> iter = getLocalGraph().getIterator(OntClass.VARIABLE);
		while (iter.hasNext()) {
			Vertex vertex = iter.next();
			
			_totalCount++;
			_successCount++;
			
			if (vertex.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY) == null) {
				String varName = vertex.getProperty(VertexProperty.VARIABLE_NAME);
				Vertex vertexNext = null;

				getLogWriter().println();
				getLogWriter().println("----------> VariableTraceResolver/Starting Search for : " + varName);
				getLogWriter().println();

				VertexWalker walker = new VertexWalker(new LocalReverseVariableSelector(this, null), vertex, getLogWriter());
				// Stops at the first walked vertex that variableMatch accepts, so the nearest
				// match in walk order wins.
				for(Vertex v : walker.getVertices()) {
					vertexNext = v;
					if (variableMatch(varName, vertexNext, vertex)) {
						vertex.addEdge(OntProperty.OVERWRITES, vertexNext);
						break;
					}
				}
				
				if (vertex.getFirstVertex(OntProperty.OVERWRITES) == null) {
					walker = new VertexWalker(new SuperClassifierWalker(this), getContainingClassifier(), getLogWriter());
					for(Vertex v : walker.getVertices()) {
						vertexNext = v;
						Vertex vertexFieldDef = getLibraryResolver().resolveField(vertexNext.getBaseName(), varName);
						if (vertexFieldDef != null) {
							vertex.addEdge(OntProperty.OVERWRITES, vertexFieldDef);
							break;
						}
					}
				}

				if (vertex.getFirstVertex(OntProperty.OVERWRITES) == null) {
					Vertex vertexFieldDef = getMainGraph().findVertex(OntClass.FIELD, varName);
					if (vertexFieldDef != null) {
						vertex.addEdge(OntProperty.OVERWRITES, getMirrorVertex(vertexFieldDef, getLocalGraph()));
					}
				}
				
				// Reached only when all three searches failed. The success counted above is taken
				// back and the name is logged.
				if (vertex.getFirstVertex(OntProperty.OVERWRITES) == null) {
					_successCount--;
					walker = new VertexWalker(new LocalReverseVariableSelector(this, null), vertex, getLogWriter());
					walker.getTriples();
					CoreLogger.test("processVariables/Unable to find variable definition " + varName);
				}

				_tu.printElapsedTime("Variable Processed : " + vertex + " :: " + vertex.getProperty(VertexProperty.VARIABLE_NAME));
				
			}
		}

		// _totalCount is cumulative and also counts identifiers, so this figure grows across
		// classifiers and stages.
		_tu0.printElapsedTime(_totalCount + " Variable(s) Processed");

	}

	/**
	 * Walks backwards from pVertexCurrent over vertices selected for pName. It tests each one,
	 * adds USES edges through processVariable, and types pElement from the matched variable's
	 * definition. The returned vertex is the one from the last candidate examined, and null if
	 * that candidate did not match.
	 */
	private Vertex reverseWalkAndMatch(ASTElement pElement, String pName, Vertex pVertexCurrent, Vertex pVertexSource) throws ClassNotFoundException, IOException, ParserConfigurationException, SAXException {
		
		Vertex vertexMatch = null;
		
		if (pVertexCurrent != null) {
			
			VertexWalker walker = new VertexWalker(new LocalReverseVariableSelector(this, pName), pVertexCurrent, getLogWriter());
			for(Vertex vertexNext : walker.getVertices()) {
				
				vertexMatch = processVariable(vertexNext, pName, pElement, pVertexSource);
				
				if (vertexMatch != null) {
					
					if (pElement != null) {
						Vertex vertexVarDefinition = getVarDefinition(vertexNext);
						if (vertexVarDefinition != null) {
							Vertex vertexType = vertexVarDefinition.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY);
							if (vertexType != null) {
								setElementType(pElement, vertexType.getBaseName(), vertexVarDefinition.getProperty(VertexProperty.DIMENSION));
							} else {
								CoreLogger.test("reverseWalkAndMatch/Unable to find type for : " + pName);
							}
						} else {
							CoreLogger.test("reverseWalkAndMatch/Unable to find variable definition for : " + pName);
							vertexVarDefinition = getVarDefinition(vertexNext);
						}
					}
					
					if (vertexMatch.getFirstEdge(OntProperty.USED_BY) != null) { //because it could be a user and just a dangling definition - variable not yet used
						break;
					}
				}
				
			}
		}
		
		return vertexMatch;
	}
	
	/**
	 * A match adds a USES edge from the source, except when the source matched itself, so no
	 * self-loop is added.
	 */
	private Vertex processVariable(Vertex pVertexCurrent, String pName, ASTElement pElement, Vertex pVertexSource) throws ClassNotFoundException, IOException {

		Vertex vertexMatch = null;
		
		if (variableMatch(pName, pVertexCurrent, pVertexSource)) {
			vertexMatch = pVertexCurrent;
			if (!pVertexSource.equals(vertexMatch)) {
					pVertexSource.addEdge(OntProperty.USES, vertexMatch);
			}
		}

		return vertexMatch;
		
	}

	/**
	 * Deep-imports the type's template declaration into the element's own document before
	 * appending it, so the copy belongs to that document.
	 */
	private void copyGenerics(Vertex pVertexType, ASTElement pElement) {
		
		ASTElement elemGenerics = getGenerics(pVertexType);
		if (elemGenerics != null) {
			pElement.appendChild(pElement.getOwnerDocument().importElement(elemGenerics, true));
		}
		
	}
	
	
}
