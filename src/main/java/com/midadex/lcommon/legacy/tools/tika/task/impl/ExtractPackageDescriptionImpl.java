/*
 * Records the purpose of one package from a parsed document in the NamePurposeMap instance. The
 * package name comes from the file name, the title from the first p in the body, and the purpose
 * from the p that follows the first paragraph mentioning purpose. The whole map is then written as
 * formatted JSON, including any entries already held by the same instance.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.common.legacy.tools.singleton.NamePurposeMap;
import com.midadex.common.legacy.tools.tika.singleton.NamePurpose;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

public class ExtractPackageDescriptionImpl implements IStandaloneTask, CoreConstants
{
	private static final String	P="p";

	@Override
	public TaskStatus execute(final ITaskSupport support) throws Exception
	{
		final NamePurposeMap nvps = NamePurposeMap.getInstance();
		final String 	fileName=support.getFileName();
		// For "X-A-03-PKG1_v2.html" this gives "PKG1-v2.html" and then "PKG1"; without the "A-03-"
		// marker the result is empty and the whole file name is used.
		String packageName1=StringUtils.substringAfter(fileName, "A-03-").replaceAll("[_@]", "-");
		String packageName2=StringUtils.substringBefore(packageName1, "-");
		final String	packageName;
		
		if(packageName2.isEmpty() == false)
		{
			packageName=packageName2;
		}
		else
		{
			packageName=fileName;
		}
		
		final ASTDocument ast=new ASTDocument(support.getSource().getStream());
		ASTList initialList=ast.getElementList();
		ASTElement elem=initialList.retain(new String[]{"body"}).getFirstChild(new String[]{P}).getFirstElement();
		final String title;
		
		if(elem != null)
		{
			String textValue=elem.getTextValue();
			
			if(textValue != null)
			{
				title=StringUtils.normalizeSpace(textValue).trim();
			}
			else
			{
				title="unknown";
			}
		}
		else
		{
			title="unknown";
		}
		
		initialList.retain(new String[]
		{
			P
		}).process(new ASTCustomProcessor()
		{
		
			@Override
			public void process(final ASTElement elem)
			{
				// Once the package has an entry, later paragraphs are ignored, so only the first
				// purpose found is kept, even when that entry was stored earlier under the same
				// package name.
				if(nvps.containsKey(packageName) == false)
				{
					String name=elem.getTextValue();
					
					if((name != null) && (name.toLowerCase().trim().contains("purpose")) == true)
					{
						ASTElement p=elem.getNext(P);
						
						if(p != null)
						{
							String text=p.getTextValue();
							nvps.addContent(packageName, new NamePurpose(title,text));
						}
					}
				}
			}

		});

		PrintWriter outJson=support.getSupplementalPrintWriter("target-json-1");
		outJson.print(GsonHelper.toJsonFormatted(nvps));
		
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
