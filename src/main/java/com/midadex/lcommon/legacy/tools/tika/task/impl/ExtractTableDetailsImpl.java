/*
 * Pulls table rows out of a plain-text layout. From the first line containing the DATA RECORD
 * DETAILED LAYOUT heading onward, every line that starts with a bar and holds a letter or digit is
 * parsed into a TableContent, logged and collected. The rows are written as a formatted JSON
 * array, and nothing is written when none were found.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;
import java.util.ArrayList;

public class ExtractTableDetailsImpl implements IStandaloneTask, CoreConstants
{

    @Override
    public TaskStatus execute(final ITaskSupport support) throws Exception
    {
        PrintWriter         outJsonWriter=support.getSupplementalPrintWriter("target-json-1");
        FileWalker          fw=new FileWalker(support.getSource().getStream());
        boolean             isTablePresent=false;
        ArrayList<TableContent> tbList=new ArrayList<TableContent>();

        while(fw.hasNext())
        {
            String line=fw.next();

            if(line.contains("DATA RECORD DETAILED LAYOUT"))
            {
                CoreLogger.println(line);
                // The flag is never cleared, so bar lines in any later section are collected too,
                // and bar lines before the heading never are.
                isTablePresent=true;
            }
            // The letter-or-digit check drops rule lines made only of bars, dashes and spaces.
            if(isTablePresent == true && line.trim().startsWith("|") && line.trim().matches(".*[0-9A-Za-z].*"))
            {
                TableContent tb=new TableContent(line);
                if(isNull(tb))
                {
                    tb=null;
                }

                if(tb != null)
                {
                    tbList.add(tb);

                    CoreLogger.println("###"+tb.getLev() + " ## " + tb.getDec() + " ## " + tb.getHex() + " ## " + tb.getLabel() + " ## " + tb.getB() +
                                       " ## " + tb.getBit() + " ## " + tb.getMpu() + " ## " + tb.getNameNDesc());
                }
                
            }
        }

        if(!tbList.isEmpty())
        {
            outJsonWriter.print(GsonHelper.toJsonFormatted(tbList.toArray()));
        }

        return(new TaskStatus());
    }
    
    /**
     * True only when all eight parsed fields are null, meaning the line yielded no column at all.
     */
    private boolean isNull(final TableContent tb)
    {
        if(tb.getLev() == null && 
           tb.getDec() == null &&
           tb.getHex() == null &&
           tb.getLabel() == null &&
           tb.getB() == null &&
           tb.getBit() == null &&
           tb.getMpu() == null &&
           tb.getNameNDesc() == null)
        {
            return(true);
        }
        
        return(false);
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
