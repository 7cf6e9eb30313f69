/*
 * Builds two spreadsheet reports of duplicated code from the group graph. For vertices of a given
 * class with more than one VALUE_REFERENCED_BY edge, it parses each vertex's base name as a long
 * key and gathers the target base names of those edges under that key. execute runs this once for
 * UNIQUENESSCONSTRAINT and once for CONSTRAINT vertices, and writes each map to its own
 * supplemental xlsx target. Each sheet has one row per key, highest key first.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.lang.poi.ExcelParameters;
import com.midadex.lang.poi.XlsxContent;
import com.midadex.lang.poi.XlsxContentRow;
import com.midadex.lang.poi.task.Csv2XlsxImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class ReportDuplicatesImpl implements IStandaloneTask, CoreConstants {



	public TaskStatus execute (ITaskSupport support) throws IOException {
		TaskStatus result = new TaskStatus();
		Graph graph = support.getGraphGroup();
		
		// UNIQUENESSCONSTRAINT vertices feed the "Cloned Code" sheet and CONSTRAINT vertices the
		// "Copied Code" sheet; the returned status is never changed.
		Map<Long, SortedSet<String>> mapCloneResults = getFrequencyGroups(graph, OntClass.UNIQUENESSCONSTRAINT);
		Map<Long, SortedSet<String>> mapCopyResults = getFrequencyGroups(graph, OntClass.CONSTRAINT);
		
		generateReport(support, mapCloneResults, "Cloned Code", "target-xlsx-1");
		generateReport(support, mapCopyResults, "Copied Code", "target-xlsx-2");
		
		return result;
	}
	
	private void generateReport(ITaskSupport support, Map<Long, SortedSet<String>> mapCloneResults ,String colTitle, String target)  throws IOException {
		String pathXlsx = support.getSupplementalFileCanonicalPath(target); 
		XlsxContent csvContent = new XlsxContent();
		XlsxContentRow title = csvContent.addRow();
		title.add("Id");
		title.add(colTitle);
		
		// The TreeMap keys come out ascending, so they are copied into a list that the comparator
		// below can reverse.
		List<Long> keySet = new ArrayList<Long>(mapCloneResults.keySet());
		// Rows are numbered 1, 2, 3 in output order; the Id column never holds the key itself.
		ContentContainer<Integer> ccCount = new ContentContainer<Integer>(0);
		
		
		// highest frequency first
		Collections.sort(keySet, new Comparator<Long>() {
			public int compare(Long o1, Long o2) {				
				return o2.compareTo(o1);
			}
		});
		
		for (Long key: keySet ) {
			StringBuffer sb = new StringBuffer();
			ContentContainer<Integer> ccMethods = new ContentContainer<Integer>(0);
			for (String method: mapCloneResults.get(key)) {
				ccMethods.increment();
				if (sb.length() != 0 ) {sb.append("\n");}
				sb.append(method);
				// The cell is capped once the 21st name is written or the text passes 50000
				// characters, and an "and N more..." line is added. For example, 30 names give 21
				// listed and "and 9 more...", while exactly 21 names give "and 0 more...".
				if (sb.length() > 50000 || ccMethods.getCount() > 20) {
					sb.append("\n");
					sb.append("and " + (mapCloneResults.get(key).size() - ccMethods.getCount()) + " more...");
					break;
				}
			}
			ccCount.increment();
			XlsxContentRow row = csvContent.addRow();	
			row.add(ccCount.getCount());
			row.add(sb.toString());
		}

		
		Csv2XlsxImpl csv2Xlsx = new Csv2XlsxImpl();
		csv2Xlsx.generateXSSFExcel(csvContent.getContent(), pathXlsx, new ExcelParameters(colTitle));
	}
	
	
	/**
	 * Vertices with zero or one referencing edge are skipped. Vertices whose base names parse to
	 * the same number merge into one set. The TreeSet drops repeated names and sorts them. A base
	 * name that is not a valid long makes parseLong throw NumberFormatException.
	 */
	private Map<Long, SortedSet<String>> getFrequencyGroups(Graph graph, OntClass occ) {
		Map<Long, SortedSet<String>> mapResults =  new TreeMap<Long, SortedSet<String>>();
		
		for (Vertex vertex: graph.getVertexList(occ))	{
			Edge []relList = vertex.getEdges(OntProperty.VALUE_REFERENCED_BY);
			if (relList.length > 1) {
				Long frequency = Long.parseLong(vertex.getBaseName());
				if (!mapResults.containsKey(frequency)) {
					mapResults.put(frequency, new TreeSet<String>());
				}
				for (Edge edge: relList) {
					String method = edge.getTargetBaseName();
					mapResults.get(frequency).add(method);
				}
			}	
	
		}
	
		
		return mapResults;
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
