/*
 * Copies a source file into a folder named after the first four characters of its short path,
 * upper-cased. This happens only when that prefix is one of the keys in the source-json name/value
 * list. A file whose short path has four characters or fewer, or whose prefix is not listed,
 * produces no output.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

public class ClusterImpl implements IStandaloneTask,CoreConstants
{

	public ClusterImpl()
	{
	}

	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		NameValueListPairData nvpd = support.getOrCreateSupplementalJsonSource("source-json", NameValueListPairData.class);

		String shortPath = support.getShortFilePath();
		// Strictly greater than four, so a short path of exactly four characters is skipped.
		if( shortPath.length()>4)
		{
			// For example, the short path abcd/x.cbl gives ABCD, and the file is written as ABCD/
			// plus its file name under target-path.
			String spi = shortPath.substring(0,4).toUpperCase();
			if( nvpd.getKeys().contains(spi) )
			{
				PrintWriter out = support.getNamedSupplementalPrintWriter("target-path",spi+"/"+support.getFileName());

				FileWalker fw = new FileWalker(support.getSource().getStream());
				while( fw.hasNext())
				{
					// Each line is written followed by a newline character.
					out.print(fw.next());
					out.print("\n");
				}
				fw.close();
				support.flushAndClose(out);
			}
		}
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
