/*
 * Merges bit-level rows from a JSON array of TableContent into TableMergeContent entries. Rows
 * whose bit column is a range such as 0-3, or a single bit below 8, are grouped from the row
 * covering bit 0 to the row covering bit 7 into one entry whose bit map holds a key per bit. Other
 * rows pass through as entries of their own. The list is written as JSON in the order entries are
 * completed.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MergeBitsQualiifiers implements IStandaloneTask, CoreConstants
{
	@Override
	public TaskStatus execute(final ITaskSupport support) throws Exception
	{
		TableContent[] tbList = support.getOrCreateSupplementalJsonSource("source-path",TableContent[].class);
		if(tbList== null)
		{
			return(new TaskStatus());
		}
		PrintWriter outJsonWriter = support.getSupplementalPrintWriter("target-json-2");
		ArrayList<TableMergeContent> tmcList = new ArrayList<TableMergeContent>();
		TableMergeContent holdTMC = null;
		boolean related = false;
		
		for(TableContent tb : tbList)
		{
			TableMergeContent tmc = new TableMergeContent(tb);
			String bit = tb.getBit();
			List<Integer> dashBitList = new ArrayList<Integer>();
			boolean isFirst = false;
			boolean isLast = false;
			if(bit.contains("-"))
			{
				related = true;
				String[] bitArr = bit.split("-");
				// For "2-5" this fills dashBitList with 2, 3, 4 and 5; isFirst and isLast are set
				// only when the range reaches bit 0 or bit 7.
				int start =  Integer.parseInt(bitArr[0]);
				int end =  Integer.parseInt(bitArr[1]);
				for(int i=start;i <= end; i++)
				{
					if(i == 0)
					{
						isFirst=true;
					}
					if(i==7)
					{
						isLast=true;
					}
					dashBitList.add(i);
				}
				CoreLogger.println(dashBitList);
			}
			else if(StringUtils.isNumeric(bit) && Integer.parseInt(bit) < 8)
			{
				related = true;
				if(Integer.parseInt(bit)==0)
				{
					isFirst=true;
				}
				if(Integer.parseInt(bit)==7)
				{
					isLast=true;
				}
				dashBitList.add(Integer.parseInt(bit));
				
			}
			
			// related is not reset per row. After a bit row that opens a group, every later row
			// takes this branch until a row covering bit 7 closes the group.
			if(related)
			{
				String key = tb.getBit();
				// The qualifier is read under the raw bit text, such as "0-3", before the map is
				// cleared and rekeyed per bit, so every bit of the range shares it.
				BitQualifiers bq = tmc.getBitDescMap().get(key);
				// A row covering bit 0 starts a new held entry, which is not listed until a bit-7
				// row arrives; a row covering both 0 and 7 is listed at once.
				if(isFirst)
				{
					tmc.getBitDescMap().clear();
					for(Integer x: dashBitList)
					{
						tmc.getBitDescMap().put(x.toString(), bq);
					}
					holdTMC = tmc;
					if(isLast)
					{
						related = false;
						tmcList.add(holdTMC);
						holdTMC = null;
					}
				}
				else if(isLast && holdTMC != null)
				{
					// A bit-7 row closing a held group adds its bits to the held entry, which is
					// then listed.
					for(Integer x: dashBitList)
					{
						holdTMC.getBitDescMap().put(x.toString(), bq);
					}
					related = false;
					tmcList.add(holdTMC);
					holdTMC = null;
				}
				else if(holdTMC == null)
				{
					// A bit row that arrives with no held group, such as 4-7 with no 0 row before
					// it, becomes an entry of its own.
					tmc.getBitDescMap().clear();
					for(Integer x: dashBitList)
					{
						tmc.getBitDescMap().put(x.toString(), bq);
					}
					related = false;
					tmcList.add(tmc);
					
				}
				else
				{
					for(Integer x: dashBitList)
					{
						holdTMC.getBitDescMap().put(x.toString(), bq);
					}
				}
			}
			else
			{
				tmcList.add(tmc);
			}

		}

		outJsonWriter.print(GsonHelper.toJsonFormatted(tmcList.toArray()));

		return(new TaskStatus());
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
