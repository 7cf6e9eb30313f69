/*
 * Scans the body text of each input XML document for document IDs and records a link from the
 * current document to each ID found. Each link goes both into the instance returned by
 * DocumentLinkSingleton.getInstance() and into the calls graph, as a CALLS edge between PACKAGE
 * vertices. The parsed document is written to the main writer for every file. Only on the last
 * file are the accumulated links printed as formatted JSON and the graph as GraphML.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.common.legacy.tools.singleton.DocumentLinkSingleton;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CaptureDocumentLinksImpl implements IStandaloneTask, CoreConstants   {

	// A document id such as A-01-X1.
	private static final Pattern _DOCUMENT_ID = Pattern.compile("A\\-\\d+\\-[A-Z0-9]+");

	
	 public TaskStatus execute (ITaskSupport support) throws Exception  {

		// Version suffixes are stripped and underscores become hyphens, e.g. "A_01_X1_v2.xml"
		// becomes "A_01_X1.xml" and then "A-01-X1.xml".
		String fileName = support.getFileName().replaceAll("_v\\d+", "").replace("_", "-");
		final Graph graph = support.getGraphCalls();
		final DocumentLinkSingleton dls = DocumentLinkSingleton.getInstance();
		ASTDocument astDocument = new ASTDocument(support.getSource().getStream());
		PrintWriter outXMLModification = support.getPrintWriter();
		PrintWriter outJson = support.getSupplementalPrintWriter("target-json-1");
		PrintWriter outGraphml = support.getSupplementalPrintWriter("target-graphml");
		ASTList initialList = astDocument.getElementList();
		
		initialList
		.retain(new String[]{"body"})
		.getDescendantsOrSelf(new String[0]).
		process(new ASTCustomProcessor() {
			public void process(ASTElement elem) {
				String text = elem.getTextValue();
				if (text != null && text.matches("^.*A-\\d+-[A-Z0-9]+.*$")) {
					
					// Everything after the first "A-" is kept, trimmed, and underscores become
					// hyphens while dots and parentheses become spaces. For example, "see
					// A-01-X1.(A-02-B)" yields "A-01-X1  A-02-B ", in which the matcher finds both
					// IDs.
					String candidate =  "A-" + StringUtils.substringAfter(text,"A-").trim().replace("_", "-").replaceAll("[\\.\\(\\)]", " ").replace("(", " ");
					
					// The source ID comes from the normalized file name, not from the element
					// text.
					String source = getBaseName(fileName);
					// Every ID in the candidate is linked.
					Matcher matcher = _DOCUMENT_ID.matcher(candidate);
					// Each ID found adds one link to the singleton and one CALLS edge from the
					// source vertex to the target vertex.
					while (matcher.find()) {
						String target = matcher.group();
						
						dls.addLink(source, target);
						Vertex vSource = graph.findOrCreateVertex(OntClass.PACKAGE, source);
						Vertex vTarget = graph.findOrCreateVertex(OntClass.PACKAGE,target);
						vSource.addEdge(OntProperty.CALLS, vTarget);
					}
				}
			}
			
			public String getBaseName(String value) {
				// With no ID present the value comes back unchanged; with several, the greedy
				// leading .* makes the last ID win.
				return value.replaceAll("^.*(" + _DOCUMENT_ID.pattern() + ").*$", "$1");
			}
			

			
		});
	
		// The processor only reads elements, so the document is serialized back out as parsed for
		// every file.
		outXMLModification.print(astDocument.serialize(true));
		
		
		
		// The JSON and GraphML writers are obtained for every file but printed to only here, so
		// their output reflects the links gathered across all files.
		if (support.isLastFile()) {
			outJson.print(GsonHelper.toJsonFormatted(dls));
			
			GraphFilter filter = new GraphFilterDefault();
			filter.setViewMode(ViewMode.BASE_NAME);
			GraphmlUtils.buildGraphmlForwardFromGraph(graph, outGraphml, filter);
		}
		
	
		return new TaskStatus();

	 }
	
	public boolean isRunOnce() {return false;}
	public boolean isAlwaysExecute () {return false;}
}
