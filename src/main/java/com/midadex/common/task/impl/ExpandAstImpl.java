/*
 * Parses the source AST, rewrites switch statements so each branch carries an explicit condition,
 * and inlines called paragraphs at their call sites. execute builds a graph model to find anchor
 * elements, walks the internal call graph backwards from the labels that enclose those anchors,
 * and removes repeated label and section elements. It then hands the document to
 * expandMethodCalls, which renames labels and sections to group, indexes them by name, and
 * replaces calls with clones of their groups over several passes. The shared ccGroup counter
 * numbers every id-marker in order, and the expanded AST is serialized to the task's print writer.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.ast.utils.ASTUtilities;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.data.DataMapper;
import com.midadex.framework.emitter.ModelEmitter;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.utilities.IntegerUtilities;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.populate.TraceAnchorMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ExpandAstImpl implements IStandaloneTask, CoreConstants{

	public TaskStatus execute(ITaskSupport support) throws Exception {
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		ASTList initialList = ast.getElementList();
		ASTElement root = ast.getDocumentElement();

		String fileName = support.getFileName();
		TimingUtilities tu = new TimingUtilities(true);
		final ContentContainer<Integer> ccGroup = new ContentContainer<>(0);
		// Floored at 1 so at least one expansion pass runs; a value of 0 or -3 becomes 1, while 5
		// stays 5.
		Integer depthOfExpansion = Math.max(1,IntegerUtilities.getValue(support.getParameterValue("depth-of-expansion")));

		// Switch rewriting happens first, so the graph, the anchor search and the expansion all
		// see the rewritten conditions.
		updateAst(initialList);
		DataMapper dataMapper = DataMapper.getInstance();
		TreeResolverConfig trc = dataMapper.loadDataMapping(support, "source-global-json-1","source-global-json-2");
		TraceAnchorMap tam = support.getOrCreateSupplementalJsonSource("source-json-4", TraceAnchorMap.class);
		
		AstVertexMap astVertexMap = new AstVertexMap();
		ModelEmitter emitter = new ModelEmitter(support, root);
		// Fills astVertexMap, which findAnchorPoints needs in order to map graph vertices back to
		// AST elements.
		emitter.ast2Graph(support, root, astVertexMap, trc);
		
		SortedSet<String> filters = new TreeSet<>();
		ASTList elemFilterSet = ASTUtilities.findAnchorPoints(support, dataMapper, tam, fileName, initialList, astVertexMap, filters);

		// The label and section elements that enclose any anchor element; their names seed the
		// backward call walk.
		ASTList containingLabels = elemFilterSet.getAncestors(new String[] {"label", "section"});
		Set<String> ancestorLabels = new HashSet<>();

		final Graph graphInternalCalls = support.getSource().loadAsGraph("calls"+fileName, support.getSupplementalFileInputStream("source-rdf"));
		containingLabels.process(new ASTCustomProcessor() {
			public void process(ASTElement elem) {
				String label = elem.getAttribute("text");
				// Each label is looked up as a TRANSFERTARGET vertex by its text; a label that has
				// no such vertex is reported and contributes no ancestors.
				Vertex vAnchor = graphInternalCalls.findVertex(OntClass.TRANSFERTARGET, label);
				if(vAnchor != null) {
					walkAndFindAncestors(vAnchor, ancestorLabels , new HashSet<>());
				} else {
					support.showStatus("Unreferenced Label", label);
				}
			}
			
			// Depth-first walk along CALLED_BY edges that adds each reached vertex's base name.
			// visited holds edges rather than vertices, so each edge is followed once and cycles
			// end; a vertex reached by two edges is entered twice, which the set absorbs.
			private void walkAndFindAncestors(Vertex v, Set<String> ancestorLabels, HashSet<Edge> visited) {
				ancestorLabels.add(v.getBaseName());
				for(Edge e :v.getEdgeList(OntProperty.CALLED_BY)) {
					if(!visited.contains(e)) {
						visited.add(e);
						walkAndFindAncestors(e.getTargetVertex(), ancestorLabels, visited);
					}
				}
			}
		
		});

		
		Set<String> setLabels = new TreeSet<>(); 
		
		// Keeps the first element for each label text in document order, and every later element
		// with the same text is detached from the tree.
		initialList.retain(new String[] {"label", "section"}).process(new ASTCustomProcessor() {
			
			public void process(ASTElement elem) {
				String label = elem.getAttribute("text");
				if(!setLabels.contains(label)) {
					setLabels.add(label);
				} else if(!ancestorLabels.contains(label)) {
					elem.detachFromParent();
				} else {
					elem.detachFromParent();
				}
			}
		});

		// Status of the form ancestors/texts/elements, for example 4/12/12.
		support.showStatus("Remaining Labels", 
				ancestorLabels.size()+ "/" +
		initialList.retain(new String[] {"label", "section"}).getAttribute("text").size()+ "/" +
		initialList.retain(new String[] {"label", "section"}).size());

		expandMethodCalls(ast, ccGroup, tu, depthOfExpansion, support);

		support.getPrintWriter().print(ast.serialize(true));
		
		return new TaskStatus();
	}

	/**
	 * Needs the label and section duplicates already removed, because each name is indexed once
	 * and then copied into every call site.
	 */
	private void expandMethodCalls(ASTDocument ast, final ContentContainer<Integer> ccGroup, TimingUtilities tu,
			int depthOfExpansion, ITaskSupport support) {
		// Maps a group name to its group elements; after the earlier removal a name normally holds
		// one element, and a second one is reported.
		final Map<String, Set<ASTElement>> mapTargets = new HashMap<>();
		// Listed anew, so the repeated labels and sections removed before are not indexed.
		ast.updateElementList();
		ASTList initialList = ast.getElementList();
		initialList.retain(new String[] {"label", "section"}).process(new ASTCustomProcessor() {

			
			public void process(ASTElement elem) {
				String name = elem.getAttribute("text");
				
				// Elements that contain end-program are not renamed or indexed, so calls to them
				// are never expanded and are marked repeat in the loop below.
				if(elem.hasChild("end-program")) {
					support.showStatus("End Program Found", name );
					return;
				}
				
				elem.renameElement("group");
				if(!mapTargets.containsKey(name)) {
					mapTargets.put(name, new HashSet<>());
				} else {
					support.showFixMe("Label Already Captured", name);
				}

				mapTargets.get(name).add(elem);
				// Here only a group under procedure-division whose sibling just before is no section,
				// label or group gets an id marker.
				if(elem.hasParent("procedure-division") && !elem.hasPrevious("section", "label", "group")) {
					// Incremented before use, so the first marker is G1; clones made later
					// continue the same sequence.
					ccGroup.increment();
					elem.setAttribute("id-marker", "G"+ccGroup.getCount());
				}

				// Block procedures are removed from their place once indexed, so they appear only
				// as clones inserted at their call sites.
				if(elem.getAttribute("procedure").equals("block") ) {
					elem.detachFromParent();
				}
				
			}
		});
		
		tu.printElapsedTime(" Rename labels and sections to GROUP and add ID Markers" );
		
		int count = 0;
		final ContentContainer<Boolean> ccChanged = new ContentContainer<>(false);
		final ContentContainer<Integer> ccCount = new ContentContainer<>(0);
		// Pre-increment limits the loop to depthOfExpansion passes; a depth of 3 runs passes 1, 2
		// and 3 unless one changes nothing.
		while(++count <= depthOfExpansion ) {
			tu.printElapsedTime("Expansion Loop "+count);

			ccChanged.setValue(false);				
			// Queried anew on every pass, so identifiers that arrived inside clones during the
			// previous pass are expanded in this one.
			ast.getDescendantsOrSelf(new String[] {"executable-identifier"}).process(new ASTCustomProcessor() {
				public void process(ASTElement elem) {
					String targetName = elem.getAttribute("text");
					String target = elem.getAttribute("text");
					if(mapTargets.containsKey(target)) {
						for(ASTElement elemTarget : mapTargets.get(target)) {
							// Skip targets that would expand into one of their own enclosing groups
							if(!elem.getAncestors(new String[] {"group"}).getAttribute("text").contains(targetName)) {
								ASTElement clone = elemTarget.clone(true);
								// Clones whose original-name contains perform get fall-through set
								// to false.
								if(clone.getAttribute("original-name").contains("perform")) {
									clone.setAttribute("fall-through", "false");
								}
								clone.insertBefore(elem);
								clone.renameElement("group");
								elem.detachFromParent();
								ccGroup.increment();

								// Each clone gets the next marker; if the rename pass ended at G7,
								// the first clone becomes G8.
								clone.setAttribute("id-marker", "G"+ccGroup.getCount());
								ccChanged.setValue(true);
							}
						}
					} else {
						// An identifier with no indexed group is only marked and stays in place,
						// so it is found and marked again on later passes.
						elem.setAttribute("repeat", "true");
					}
				}
			});
			// Ends early once a full pass inserts no clone, since later passes would find the same
			// identifiers.
			if(!ccChanged.getValue()) {
				break;
			}	
		}

		tu.printElapsedTime("Expansion Complete" );

	}
	
	
	/**
	 * Rewrites switch elements in place. When a switch's reference is not an element named true,
	 * each when condition gains an eq-compare against a copy of the reference; each when-other
	 * becomes a when whose condition negates all sibling when conditions.
	 */
	private void updateAst(ASTList initialList) {
		initialList.retain(new String[] {"switch"})
		.getFirstChild(new String[] {"reference"})
		.getFirstChild()
		.getFirstAncestor(new String[] {"switch"})
		.process(new ASTCustomProcessor() {
			
			public void process(ASTElement elem) {
				final ASTElement reference = elem.getFirstChild(new String[] {"reference"}).getFirstChild();
				if(!reference.testName("true")) {
					elem.getChildren("when")
					.getFirstChild("condition")
					.getFirstChild()
					.process( new ASTCustomProcessor() {
						
						public void process(ASTElement elem) {
							// A when whose condition holds 5 becomes a condition holding
							// eq-compare(copy of reference, 5).
							elem.wrap("eq-compare").appendAsFirstChild(reference.clone(true));
						}
					
					});
				}
			}
			
		});
	
		initialList.retain("when-other").process(new ASTCustomProcessor() {
			
			public void process(ASTElement elemWhenOther) {
				// When no then follows the new condition, one is created with the when-other's
				// id-marker and takes over the siblings that follow it as its children.
				ASTElement condition = elemWhenOther.createAndAppendAsFirstChild("condition");
				if(!condition.hasNextElement("then")) {
					ASTElement then = condition
						.createElement("then")
						.setAttribute("id-marker", elemWhenOther.getAttribute("id-marker"));
					then.insertAfter(condition);
					then.adoptFollowingSiblings();
				}
				

				
				elemWhenOther
				.getParent()
				.getChildren("when")
				.getChildren("condition")
				.process(new ASTCustomProcessor() {
					
					// Each sibling condition is cloned as a not holding left-parens. With siblings
					// A and B, the first call gives condition(not(A)) and the second wraps that in
					// and, giving condition(and(not(A), not(B))).
					public void process(ASTElement elem) {
						ASTElement anchor;
						if(condition.hasChild()) {
							anchor = condition.wrapAllChildren("and");
						} else {
							anchor = condition;
						}
						ASTElement newCondition = elem.clone(true);
						newCondition
							.renameElement("not")
							.setAttribute("text", "not")
							.wrapAllChildren("left-parens");
						anchor.appendChild(newCondition);
					}
				});

				// Renamed only after the loop, so that getChildren("when") above does not include
				// this element's own, still empty condition.
				elemWhenOther.renameElement("when");
			}
		});
		
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}



}
