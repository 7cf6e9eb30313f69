/*
 * Across a run of files, collects data-division variable names that match parameter-regex and are
 * referenced as identifiers in the current file's AST, then writes them once the last file
 * arrives. setDefinition and mapVariables are instance fields that grow with each execute call, so
 * the final output is complete only if one instance handles every file. A level-88 name is
 * recorded as its parent. At the last file, the sorted names go to the main writer and the
 * name-to-files map goes to target-json as formatted JSON.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.data.DataDivisionModel;
import com.midadex.framework.data.DataDivisionModelList;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class FilterVariablesImpl implements CoreConstants, IStandaloneTask
{
	/**
	 * Sorted, duplicate-free names, written one per line at the end.
	 */
	private final SortedSet<String> setDefinition = new TreeSet<String>();
	/**
	 * Maps each recorded name to the sorted set of file names that referenced it.
	 */
	private final Map<String,SortedSet<String>> mapVariables = new TreeMap<String,SortedSet<String>>();

	public FilterVariablesImpl()
	{
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		DataDivisionModelList listModels = support.getOrCreateSupplementalJsonSource("source-path",DataDivisionModelList.class);
		String regex = support.getParameterValue("parameter-regex");

		final String fileName = support.getFileName();
		// Identifier texts found in this file's AST, rebuilt on every call.
		final SortedSet<String> variables = new TreeSet<String>();

		ASTDocument ast = new ASTDocument(support.getSupplementalFileInputStream("source-ast"));

		ASTList initialList = ast.getElementList();
		initialList.retain(new String[] { "identifier" }).process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				String name = elem.getAttribute("text");
				variables.add(name);
			}
		});

		for( String name : listModels.getVariableList())
		{
			// The regex has to match the whole variable name.
			if( name.matches(regex) )
			{
				List<DataDivisionModel> modelList = listModels.getModelList(name);
				if( modelList.size() != 0 )
				{
					// Only the first model for a name is consulted.
					DataDivisionModel definition = modelList.get(0);
					if( variables.contains(name))
					{
						// if it is not 88
						if( definition.getLevel() != 88)
						{
							setDefinition.add(name);
							addmap(regex, fileName, name);
						}
						else
						{
							// For a referenced level-88 condition the parent is recorded instead.
							// For example, 88 ACTIVE under WS-STATUS records WS-STATUS.
							String parent = definition.getParent();
							setDefinition.add(parent);
							addmap(regex, fileName, parent);
						}
					}
				}
			}
		}

		if( support.isLastFile())
		{
			PrintWriter out = support.getPrintWriter();
			PrintWriter outMap = support.getSupplementalPrintWriter("target-json");
			for( String name : setDefinition)
			{
				out.println(name);
			}
			outMap.print( GsonHelper.toJsonFormatted(mapVariables) );
			support.flushAndClose(out);
			support.flushAndClose(outMap);
		}
		return new TaskStatus();
	}

	private void addmap(String regex, final String fileName, String name)
	{
		if( !mapVariables.containsKey(name))
			mapVariables.put(name,new TreeSet<String>());
		// The regex is tested again against the name passed in. A level-88 parent that does not
		// match it still gets a key, but with an empty file set.
		if( name.matches(regex))
			mapVariables.get(name).add(fileName);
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
