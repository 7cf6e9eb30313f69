package com.midadex.common.vertex;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.VertexCharacteristics;
import com.midadex.framework.loader.GrapheneResourceHelper;
import com.midadex.framework.utilities.StreamUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Single usecase isolating parts of a graph.
 * It creates a report on the n vertices with the most relations.
 */

public class VertexIsolation implements VertexCharacteristics, CoreConstants {
	
	private static final String TITLE = "Most Frequently Related Vertex Report";
	
	/**
	 * Holds the leading vertices in descending edge count order, padded with nulls.
	 */
	private ArrayList<Vertex> list = new ArrayList<Vertex>();
	private int threshold = 0;
	
	public VertexIsolation() {
		super();
	}
	
	/**
	 * threshold must be at least 1; with 0 the list stays empty and list.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public void isolateMostFrequent(Graph graph, int threshold, Writer report) throws Exception {
		this.threshold = threshold;
		list.clear();
		for (int p = 0; p < threshold; p++){
			list.add(null);
		}
		Iterator<Vertex> iter = graph.getIterator();
		while (iter.hasNext()){
			Vertex vertex = iter.next();
			int count = vertex.checkEdgeCount();
			if (list.get(0) == null){
				list.add(0,vertex);
			} else {
				// A vertex goes before the first held entry with a strictly lower count, or into
				// the first free slot, so on ties the earlier vertex stays ahead. Example: with
				// threshold 3 and counts 9, 5, 2 held, a vertex with 6 enters at index 1 and 2 is
				// dropped.
				for (int p = 0; p < threshold; p++){
					if ((list.get(p) == null) || (list.get(p).checkEdgeCount() < count)){
						list.add(p,vertex);
						list.remove(threshold);
						break;
					}
				}
			}
		}
		writeReport(report);
	}
	
	/**
	 * The writer is neither flushed nor closed here; the caller owns it.
	 */
	private void writeReport(Writer report) throws Exception {
		InputStream cssStream = GrapheneResourceHelper.getResourceStream("");
		
		report.append("<html>\n");
		report.append("<head>\n");
		report.append("    <title>" + TITLE + "</title>\n");
		report.append("    <style type='text/css'>\n");
		// The stylesheet is inlined into the page rather than linked.
		report.append(StreamUtilities.InputStream2String(cssStream));
		report.append("    </style>\n");
		report.append("</head>\n");
		report.append("<body>\n");
		report.append("    <h1>" + TITLE + "</h1>\n");
		report.append("    <table class='bordered'>\n");
		report.append("        <tr>\n");
		report.append("            <th>Vertex</th>\n");
		report.append("            <th>Relation count</th>\n");
		report.append("        </tr>\n");
		int vertexCount = 0;
		int relationsCount = 0;
		// Null padding entries are skipped, so the sum row counts only real vertices.
		for (Vertex vertex : list){
			if (vertex != null){
				vertexCount++;
				relationsCount = relationsCount + vertex.checkEdgeCount();
				report.append("        <tr>\n");
				report.append("            <td>" + vertex.getName() + "</td>\n");
				report.append("            <td class='number'>" + vertex.checkEdgeCount() + "</td>\n");
				report.append("        </tr>\n");
			}
		}
		report.append("        <tr class='sum'>\n");
		report.append("            <td class='number'>" + vertexCount + "</td>\n");
		report.append("            <td class='number'>" + relationsCount + "</td>\n");
		report.append("        </tr>\n");
		report.append("    </table>\n");
		report.append("    <p>Threshold = " + threshold + "</p>\n");
		report.append("</body>\n");
		report.append("</html>\n");
	}
}
