/*
 * Builds a data dictionary from the p elements of a parsed document. Each paragraph that holds a
 * column type such as VARCHAR( yields a variable name and a description. The name comes from the
 * text before the type or from the previous paragraph, and the description from the text after the
 * last dot or from the next paragraph. Descriptions are corrected from a JSON source and then
 * split into words, which become a prefix tree of FIELD vertices in the local-call graph. From
 * that tree, and from a title-cased copy of it in the local-goto graph, execute writes two GraphML
 * files, two workbooks and a JSON model.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.data.PartitionedDataModel;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.schema.NameValuePair;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.ListNameValuePair;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.utilities.graphml.GraphUtils;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.lang.poi.ExcelParameters;
import com.midadex.lang.poi.XlsxContent;
import com.midadex.lang.poi.XlsxContentRow;
import com.midadex.lang.poi.task.Csv2XlsxImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class ExtractDataDictionaryImpl implements IStandaloneTask, CoreConstants
{
	/**
	 * Number of term columns in the term workbook; shorter term paths are padded with empty cells
	 * up to this count, and longer ones are written in full with no padding.
	 */
	private static final int		_MAX_COLS_		= 10;
	private static final String		P				= "p";
	/**
	 * Trailing marker stripped from descriptions, so "Customer Name N" is stored as "Customer
	 * Name".
	 */
	private static final String		_BLANK_N_		= " N";
	/**
	 * Patterns are checked in list order and the first one found anywhere in the text wins, so
	 * longer types must come before the shorter ones they contain; with "CHAR(" after "VARCHAR(",
	 * a text like "ID VARCHAR(8)" is not split at the CHAR( inside VARCHAR(.
	 */
	private static final List<String>	matchPatterns	= new ArrayList<String>();

	static
	{
		matchPatterns.add("VARCHAR(");
		matchPatterns.add("VARBINARY(");
		matchPatterns.add("BINARY(");
		matchPatterns.add("NUMBER(");
		matchPatterns.add("DECIMAL(");
		matchPatterns.add("TINYBLOB(");
		matchPatterns.add("TINYTEXT(");
		matchPatterns.add("MEDIUMTEXT(");
		matchPatterns.add("MEDIUMBLOB(");
		matchPatterns.add("LONGTEXT(");
		matchPatterns.add("LONGBLOB(");
		matchPatterns.add("ENUM(");
		matchPatterns.add("SET(");
		matchPatterns.add("CHAR(");
		matchPatterns.add("TEXT(");
		matchPatterns.add("BLOB(");
	}

	@Override
	public TaskStatus execute(final ITaskSupport support) throws Exception
	{
		final ASTDocument		ast=new ASTDocument(support.getSource().getStream());
		ASTList				initialList=ast.getElementList();	
		final Graph			graphLongNames=support.getGraphLocalCall();
		// Per variable name, how many matching paragraphs carried it; a name repeated in the
		// document is counted each time.
		final SortedMap<String, Integer> mapFrequency=new TreeMap<String, Integer>();
		// Per variable name, the cleaned description; a later paragraph for the same name replaces
		// the earlier one. Both maps are sorted by name, which fixes the row order of the first
		// workbook.
		final SortedMap<String, String> mapResult=new TreeMap<String, String>();

		// Only p elements are visited, and the neighbours read below are used only when they are p
		// elements too.
		initialList.retain(new String[]
		{
		  P	
		}).process(new ASTCustomProcessor()
		{
			@Override
			public void process(final ASTElement elem)
			{
				String text=elem.getTextValue();

				NameValuePair<String, Integer> nvp=this.getMatchIndex(text);

				if(nvp != null)
				{
					String	match=nvp.getName();
					// For "CUST-ID VARCHAR(10) 1.Customer name" the match is at index 8, so part1
					// is "CUST-ID", part2b is "1.Customer name" and part3 is "Customer name".
					String 	part1=StringUtils.substring(text, 0, nvp.getValue()).trim();
					String 	part2a=StringUtils.substring(text, (nvp.getValue() + match.length()));
					String	part2b=StringUtils.substringAfter(part2a, ")").trim();
					String	part2;
					String	part3;

					if(part2b.contains("."))
					{
						part2=StringUtils.substringBeforeLast(part2b, ".") + ".";
						part3=StringUtils.substringAfterLast(part2b, ".");
					}
					else
					{
						part2=part2b;
						part3=null;
					}

					String	varName;
					
					// A blank part1 means the type opened the paragraph, so the name comes from
					// the preceding p with all whitespace removed; "CUST ID" becomes "CUSTID".
					if(part1.isEmpty() == true)
					{
						ASTElement prev=elem.getPrevious();

						if((prev != null) && (prev.testName(P) == true))
						{
							String textValue=prev.getTextValue();
							varName=StringUtils.normalizeSpace(textValue).trim().replace(" ", "");
						}
						else
						{
							varName=null;
						}
					}
					else
					{
						varName=part1;
					}

					String	attrName;

					// A dotted tail that is empty or shorter than four characters, such as "ID",
					// does not count as a description, and the text of the next p element is used
					// instead.
					if((part3 != null) && (part3.isEmpty() == false) && (part3.length() >= 4))
					{
						attrName=StringUtils.normalizeSpace(part3).trim();
					}
					else
					{
						ASTElement next=elem.getNext();

						if((next != null) && (next.testName(P) == true))
						{
							attrName=StringUtils.normalizeSpace(next.getTextValue()).trim();
						}
						else
						{
							attrName=null;
						}
					}
					
					// Entries that lack a name or a description, and names equal to filler in any
					// letter case, are dropped and are not counted.
					if((varName != null) && (attrName != null) && (varName.equalsIgnoreCase("filler") == false))
					{
						if(mapFrequency.containsKey(varName) == false)
						{
							mapFrequency.put(varName, 0);
						}

						int count=mapFrequency.get(varName);
						mapFrequency.put(varName,count+1);
						
						// sanatize turns dots into spaces, so "Customer.Name N" becomes "Customer
						// Name N" and is stored as "Customer Name".
						if(this.sanatize(attrName).endsWith(_BLANK_N_) == true)
						{
							mapResult.put(varName, StringUtils.substringBeforeLast(this.sanatize(attrName),_BLANK_N_));
						}
						else
						{
							mapResult.put(varName, this.sanatize(attrName));
						}
					}
				}
			}

			private String sanatize(final String text)
			{
				return(text.replace(".", " ").trim());
			}

			// Returns the first pattern, in matchPatterns order, that occurs in the text, together
			// with its position; returns null for null text or when nothing matches.
			private NameValuePair<String,Integer> getMatchIndex(final String text)
			{
				if(text != null)
				{
					for(String s:matchPatterns)
					{
						int index=text.indexOf(s);

						if(index != -1)
						{
							return(new NameValuePair<String,Integer>(s, index));
						}
					}
				}

				return(null);
			};
		});
		
		// Corrections run before the tree is built, so overridden and joined descriptions decide
		// which vertices are created.
		this.applyCorrections(support, mapResult);
		
		// Keys are the vertices that end a whole description; values are the variable names that
		// share that description.
		Map<Vertex, Set<String>> mapVertex=this.generateDataDictionary(support, graphLongNames, mapFrequency, mapResult);
		
		Set<Vertex> setVertexLeaf=mapVertex.keySet();
		
		// The vertices that end a description are passed as the set to keep while the long-name
		// graph is collapsed; the same set later decides which FIELD vertices get rows.
		GraphUtils.collapseGraphToBranchPoints(graphLongNames,setVertexLeaf);

		Graph shortBaseNameGraph=support.getGraphLocalGoto();

		PrintWriter 	outGraphmlShortNames=support.getSupplementalPrintWriter("target-graphml-1");
		GraphFilter 	filter=new GraphFilterDefault();
		filter.setViewMode(ViewMode.BASE_NAME);

		GraphmlUtils.buildGraphmlForwardFromGraph(graphLongNames, outGraphmlShortNames, filter);
		
		// Mirrors each FIELD vertex and its CONTAINED_BY link into the local-goto graph under
		// title-cased names, so the second GraphML shows readable terms with the same tree shape.
		for(Vertex v:graphLongNames.getVertexList(OntClass.FIELD))
		{
			Vertex vModel=getVertexModel(shortBaseNameGraph, v);
			
			if(v.hasEdge(OntProperty.CONTAINED_BY) == true)
			{
				Vertex vPrev=v.getFirstVertex(OntProperty.CONTAINED_BY);
				Vertex vModelPrev=getVertexModel(shortBaseNameGraph, vPrev);
				vModel.addEdge(OntProperty.CONTAINED_BY, vModelPrev);
			}
		}
		
		PrintWriter outGraphmlShortNamesView=support.getSupplementalPrintWriter("target-graphml-2");
		GraphFilter shortNameFilter=new GraphFilterDefault();
		shortNameFilter.setViewMode(ViewMode.SHORT_NAME);

		GraphmlUtils.buildGraphmlForwardFromGraph(shortBaseNameGraph, outGraphmlShortNamesView, shortNameFilter);

		XlsxContent csvContent=new XlsxContent();
		XlsxContentRow title=csvContent.addRow();
		title.add("Variable Name");
		
		for(int p=0;p < _MAX_COLS_;p++)
		{
			title.add("Term " + (p+1));
		}

		PartitionedDataModel pdm=new PartitionedDataModel();
		
		// Rows follow base-name order; vertices with forward edges are skipped unless they end a
		// description, and vertices with no entry in mapVertex add no rows.
		for(Vertex fieldVertex:GraphUtils.sortByBaseName(graphLongNames.getVertexList(OntClass.FIELD)))
		{
			if((fieldVertex.hasForwardEdge() == true) && (setVertexLeaf.contains(fieldVertex) == false))
			{
				continue;
			}

			Set<String> set=mapVertex.get(fieldVertex);
			
			if(set != null)
			{
				for(String varName:set)
				{
					Vertex v=fieldVertex;
					
					XlsxContentRow row=csvContent.addRow();
					row.add(varName);

					List<String> list=new ArrayList<String>();

					// Walks CONTAINED_BY links up to the root, strips the parent's base name and
					// dot from each base name, and prepends the rest; vertex CUSTOMER.NAME under
					// CUSTOMER gives the list [CUSTOMER, NAME].
					while(v != null)
					{
						Vertex prev=v.getFirstVertex(OntProperty.CONTAINED_BY);
						String name;

						if(v.hasEdge(OntProperty.CONTAINED_BY) == true)
						{
							String prevName=prev.getBaseName();
							name=StringUtils.substringAfter(v.getBaseName(), prevName + ".");
						}
						else
						{
							name=v.getBaseName();
						}

						list.add(0,name);
						v=prev;
					}

					// The same root-to-leaf term list goes into the JSON model under the variable
					// name, before the cells are title-cased.
					pdm.addEntry(varName, list);

					for(String item:list)
					{
						row.add(StringUtilities.toTitleCase(item.toLowerCase().replace(".", " ").replace("_", " ")));
					}
					
					// A three-term path adds seven empty cells; a path of ten or more terms adds
					// none.
					for(int p=0;p < (_MAX_COLS_ - list.size());p++)
					{
						row.add("");
					}
				}
			}
		}
		
		PrintWriter outJson=support.getSupplementalPrintWriter("target-json-1");
		outJson.print(GsonHelper.toJsonFormatted(pdm));
		
		Csv2XlsxImpl	csv2Xlsx=new Csv2XlsxImpl();

		String pathXlsx=support.getSupplementalFileCanonicalPath("target-xlsx-2");
		csv2Xlsx.generateXSSFExcel(csvContent.getContent(), pathXlsx, new ExcelParameters("Data Dictionary Terms"));

		return(new TaskStatus());
	}
	
	/**
	 * Names the mirror vertex by the source base name, a dot and the title-cased text the vertex
	 * adds over its parent. The same source vertex always yields the same name, which lets execute
	 * link each child's mirror to its parent's mirror.
	 */
	public Vertex getVertexModel(final Graph graphModel, final Vertex v)
	{
		String	titleCase=this.getTitleCase(v);
		Vertex	vModel;

		if(v.hasEdge(OntProperty.CONTAINED_BY) == true)
		{
			Vertex vPrev=v.getFirstVertex(OntProperty.CONTAINED_BY);
			String titleCasePrev=this.getTitleCase(vPrev);
			// For CUSTOMER.NAME under CUSTOMER, this removes the parent's title case from the
			// child's title case, which leaves only the child's last word.
			String namePrev=StringUtils.substringAfter(titleCase, titleCasePrev).trim();
			vModel=graphModel.findOrCreateVertex(OntClass.FIELD, v.getBaseName() + "." + namePrev);
		}
		else
		{
			vModel=graphModel.findOrCreateVertex(OntClass.FIELD, v.getBaseName() + "." + titleCase);
		}
		
		return(vModel);
	}

	/**
	 * Lower-cases the base name and turns underscores and dots into spaces before title-casing, so
	 * kept-together words such as ACCOUNT_NUMBER become separate words again.
	 */
	public String getTitleCase(final Vertex v)
	{
		return(StringUtilities.toTitleCase(v.getBaseName().toLowerCase().replace("_", " ").replace(".", " ")));
	}
	
	/**
	 * Each description is split on single spaces, and each word becomes a FIELD vertex named by
	 * its parent's base name, a dot and the word, linked by a CONTAINS edge; descriptions that
	 * share leading words therefore share vertices.
	 */
	public Map<Vertex, Set<String>> generateDataDictionary(final ITaskSupport support, final Graph graph, final SortedMap<String, Integer> mapFrequency, final SortedMap<String, String> mapResult) throws IOException
	{
		Map<Vertex, Set<String>>	mapVertex=new HashMap<Vertex,Set<String>>();
		XlsxContent					csvContent=new XlsxContent();
		XlsxContentRow				title=csvContent.addRow();

		title.add("Variable Name");
		title.add("Description");
		title.add("Frequency");

		for(String key:mapResult.keySet())
		{
			String	description=mapResult.get(key);
			Vertex 	vPrev=null;

			for(String term:description.split(" "))
			{
				Vertex vTerm;
				
				if(vPrev != null)
				{
					vTerm=graph.findOrCreateVertex(OntClass.FIELD, vPrev.getBaseName() + "." + term);
					vPrev.addEdge(OntProperty.CONTAINS, vTerm);
				}
				else
				{
					vTerm=graph.findOrCreateVertex(OntClass.FIELD, term);
				}

				// Spaces become dots one for one and each vertex name is longer than its parent's,
				// so the lengths match only at the last word; "CUSTOMER NAME" (13) ends at vertex
				// CUSTOMER.NAME (13), which is recorded for this variable.
				if(description.length() == vTerm.getBaseName().length())
				{
					if(mapVertex.containsKey(vTerm) == false)
					{
						mapVertex.put(vTerm, new HashSet<String>());
					}

					mapVertex.get(vTerm).add(key);
				}

				vPrev=vTerm;
			}
			
			// One row per variable with its final description and frequency, in name order.
			XlsxContentRow row=csvContent.addRow();
			row.add(key);
			row.add(description);
			row.add(mapFrequency.get(key));
		
		}
		
		Csv2XlsxImpl csv2Xlsx=new Csv2XlsxImpl();

		String pathXlsx=support.getSupplementalFileCanonicalPath("target-xlsx-1");
		csv2Xlsx.generateXSSFExcel(csvContent.getContent(), pathXlsx, new ExcelParameters("Data Dictionary"));

		return(mapVertex);
	}
	
	/**
	 * Changes mapResult in place in two stages; a failure in either stage is logged and ends that
	 * stage at that point, while the other stage still runs.
	 */
	public void applyCorrections(final ITaskSupport support, final SortedMap<String, String> mapResult)
	{
		/*
		 * Override definitions with corrections from the json source
		 */
		try
		{
			ListNameValuePair corrections=support.getOrCreateSupplementalJsonSource("source-json", ListNameValuePair.class);

			// A correction replaces the description of an existing name or adds a new name.
			for(NameValuePair<String, String> nvp:corrections.getList())
			{
				mapResult.put(nvp.getName(), nvp.getValue());
			}
		}
		catch(Exception e)
		{
			CoreLogger.showError("Unable to load json", e.getMessage());
		}

		/*
		 * Force certain vocabulary to remain together
		 */
		try
		{
			Set<String>	keepTogetherSet=this.getKeepTogetherSet(support);
				

			// Spaces inside keep-together phrases become underscores, so "ACCOUNT NUMBER" stays
			// one term when the description is later split on spaces; matching is case-sensitive
			// against the upper-cased phrases.
			for(String key:mapResult.keySet())
			{
				String term=mapResult.get(key);

				for(String keepTogether:keepTogetherSet)
				{
					if(term.contains(keepTogether) == true)
					{
						term=term.replace(keepTogether, keepTogether.replace(" ","_"));
						mapResult.put(key, term);
					}
				}
			}
		}
		catch(Exception e)
		{
			CoreLogger.showError("Unable to load json", e.getMessage());
		}
	}
		
	/**
	 * Takes each item FileWalker returns from the source-text input, normalizes its whitespace and
	 * upper-cases it; blank items are skipped and duplicates collapse in the set.
	 */
	public Set<String> getKeepTogetherSet(final ITaskSupport support) throws UnsupportedEncodingException, Exception, IOException
	{
		FileWalker	fw=new FileWalker(support.getSupplementalFileInputStream("source-text"));
		Set<String> keepTogetherSet=new HashSet<String>();

		while(fw.hasNext())
		{
			String term=StringUtils.normalizeSpace(fw.next()).trim().toUpperCase();

			if(term.isEmpty() == false)
			{
				keepTogetherSet.add(term);
			}
		}
		
		return(keepTogetherSet);
	}

	@Override
	public boolean isRunOnce()
	{
		return(false);
	}

	@Override
	public boolean isAlwaysExecute()
	{
		return(false);
	}
}
