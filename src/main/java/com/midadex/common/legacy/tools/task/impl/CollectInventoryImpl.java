/*
 * For each source file, stores lines matching any pattern from the optional source-path file in
 * the shared InventoryManagement search map. It then writes the whole accumulated search map as an
 * HTML table and adds the file's line count, under its extension, to the inventory tree node for
 * its directory. Because the singleton keeps state across files, each HTML output reflects every
 * match gathered so far. GenerateInventoryImpl later renders the same tree.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.common.legacy.tools.inventory.InventoryManagement;
import com.midadex.common.legacy.tools.inventory.InventoryNode;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.html.HtmlHelper;
import com.midadex.framework.html.HtmlRoot;
import com.midadex.framework.html.HtmlRow;
import com.midadex.framework.html.HtmlTable;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CollectInventoryImpl implements IStandaloneTask,CoreConstants
{
	public CollectInventoryImpl()
	{
	}

	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		InventoryManagement im = InventoryManagement.getInstance();
		
		List<String> setRegex = new ArrayList<String>();
		if( support.supplementalFileExists("source-path"))
		{
			FileWalker fw = new FileWalker( support.getSupplementalFileInputStream("source-path") );
			while( fw.hasNext() )
				setRegex.add("^.*"+fw.next()+".*$");
			fw.close();
		}
		
		ContentContainer<Integer> ccCount = new ContentContainer<Integer>(0);

		FileWalker fw = new FileWalker(support.getSource().getStream());
		while( fw.hasNext())
		{
			String line = fw.next();
			String lcLine = line.toLowerCase();

			if( !setRegex.isEmpty() )
			{
				for( String regex : setRegex)
				{
					// Patterns are tested against the lower-cased line, while the stored text
					// keeps its original case.
					if( lcLine.matches(regex))
					{
						im.addMatch(support.getSource().getFullPath(),regex,line);
					}
				}
			}
			// Every line is counted, matched or not; this total is what the inventory node
			// receives.
			ccCount.increment();
		}
		fw.close();

		Map<String, Map<String, Set<String>>> searchMap = im.getSearchMap();

		PrintWriter outSearchInventoryHtml = support.getSupplementalPrintWriter("target-html");

		HtmlRoot root = HtmlHelper.getRoot("Output", outSearchInventoryHtml);
		HtmlTable table = root.addTable(new String[] { "Match pattern", "File name", "Matches" });
		table.setAttribute("border", "1");

		for (Map.Entry<String, Map<String, Set<String>>> m : searchMap.entrySet())
		{
			// If an outer entry has three inner entries, its key cell is added only on the first
			// of its three rows, with rowspan 3.
			int numberOfMatches = m.getValue().size();

			Map<String, Set<String>> lineMap = m.getValue();
			int counter = 0;
			for( Map.Entry<String, Set<String>> n : lineMap.entrySet())
			{
				counter++;
				HtmlRow row = table.addRow();
				if( counter == 1)
					row.addCell().setAttribute("rowspan",numberOfMatches).setAttribute("valign","top").addContent(m.getKey());
				row.addCell().setAttribute("valign","top").addContent(n.getKey());
				StringBuffer sb = new StringBuffer();
				int lineNumber = 0;
				// Numbers the strings of each set from 1 in the set's iteration order, so these
				// numbers are positions in the set, not source line numbers.
				for( String str : n.getValue())
				{
					lineNumber++;

					sb.append(lineNumber + " " + str + "<br/>");
				}
				row.addCell().addContent(sb);
			}
		}

		root.print();

		
		String relativePath = support.getSource().getRelativePath();
		
		// A relative path with no dot gives an empty extension.
		String ext = StringUtils.substringAfterLast(relativePath, ".");
		
		ArrayList<String> path = new ArrayList<String>();
		for( String item : relativePath.split("/"))
			path.add(item);
		// Drops the last segment, the file name, so only directory names walk the tree. For
		// example, a/b/x.cbl gives the path [a, b].
		path.remove(path.size()-1);
		
		InventoryNode node = im.getRoot();
		
		for( String item : path)
		{
			// Each level is found or created with a depth one more than its parent's.
			node = node.findOrCreateChild(item, node, node.getDepth()+1);
		}
		
		// Adds this file's line count at the directory node, under its extension.
		node.addExtension(ext,ccCount.getCount());
		
		support.flushAndClose(outSearchInventoryHtml);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce()
	{
		return false;
	}
	@Override
	public boolean isAlwaysExecute()
	{
		return false;
	}
}
