/*
 * Renders the shared inventory tree built by CollectInventoryImpl as one HTML table. Each
 * extension in each leaf directory gets a row with the directory path, the extension, the file
 * count and the total lines. This is the only task here whose isRunOnce returns true.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.common.legacy.tools.inventory.InventoryData;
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

import java.io.PrintWriter;
import java.util.Date;
import java.util.SortedMap;

public class GenerateInventoryImpl implements IStandaloneTask,CoreConstants
{
	public GenerateInventoryImpl()
	{
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		InventoryManagement im = InventoryManagement.getInstance();
				
		PrintWriter out = support.getSupplementalPrintWriter("target-html");

		// The title carries the current date and time of building.
		HtmlRoot htmlRoot = HtmlHelper.getRoot( "Inventory Summary - "+new Date(), out);
		HtmlTable htmlTable = htmlRoot.addTable().setAttribute("border", "1");
		{
			HtmlRow htmlRowTitle = htmlTable.addRow();
			// The path header spans maxDepth+1 cells so that path cells of rows at different
			// depths line up under it.
			htmlRowTitle.addCell().setAttribute("colspan", im.getMaxDepth()+1).addContent("File Path");
			htmlRowTitle.addCell().addContent("File Extension");
			htmlRowTitle.addCell().addContent("Number of Files");
			htmlRowTitle.addCell().addContent("Total Lines of Code");
		}

		InventoryNode rootNode = im.getRoot();
		// Leaves are gathered under each direct child of the root, and the root itself gets no
		// row.
		for( InventoryNode node : rootNode.getChildren())
		{
			for( InventoryNode leaf : node.getLeafNodes())
			{
				SortedMap<String,InventoryData> frequencyMap = leaf.getFrequencyMap();
				for( String key : frequencyMap.keySet())
				{
					InventoryData inventoryData = frequencyMap.get(key);

					HtmlRow htmlRow = htmlTable.addRow();
					int depth = 0;
					// One cell per path node; after the loop, depth holds the depth of the last
					// path node.
					for( InventoryNode pathNode : leaf.getPathNodes())
					{
						depth = pathNode.getDepth();
						htmlRow.addCell().addContent( pathNode.getName() );
					}
					// Pads with maxDepth minus that depth blank cells. For example, maxDepth 3 and
					// a last depth of 2 add one filler cell, keeping the extension column aligned.
					for( int p = 0; p<im.getMaxDepth()-depth; p++)
					{
						htmlRow.addCell().addContent( "&nbsp;" );
					}

					htmlRow.addCell().addContent(key);
					htmlRow.addCell().setAttribute("align", "right").addContent(inventoryData.getCount());
					htmlRow.addCell().setAttribute("align", "right").addContent(inventoryData.getLoc());
				}
			}
		}

		htmlRoot.print();

		support.flushAndClose(out);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() 
	{
		return true;
	}

	@Override
	public boolean isAlwaysExecute()
	{
		return false;
	}
}
