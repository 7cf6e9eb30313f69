/*
 * Reads one rule file, rewrites its heading to start with IF, and sends the text through two
 * generative AI helper calls. The final text is written to a target-path file named after the
 * source's short path. The first helper receives the rule text and the prompt URL, and its result
 * goes to the second helper together with the prompt id and the same URL.
 */
package com.midadex.common.legacy.tools.geani;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class ConvertRuleToSummary implements CoreConstants,
IStandaloneTask {

	
	
	public TaskStatus execute(ITaskSupport support) throws Exception {
		String content= getContent(support.getSource().getStream());
		
		// Every occurrence of "Rule Name: " followed by this file's name becomes "IF", so "Rule
		// Name: R1" turns into "IF" when the file is R1.
		String input=content.replace("Rule Name: "+support.getFileName(), "IF");
		
		
		String shortname=support.getShortFilePath();
		
		BamGenAiEscapeString bamapi=new BamGenAiEscapeString();
		CoreLogger.info(support.getFileName());
		CoreLogger.info(input);
		String promptId= support.getParameterValue("parameter-prompt-value");
		String prompturl= support.getParameterValue("parameter-prompt-url-value");
		String response=bamapi.pseudoLogic(input, prompturl);
		BamGenAiPrompt bamPrompt=new BamGenAiPrompt();
		String text=bamPrompt.pseudoLogic(response, promptId,prompturl);
		
		CoreLogger.info(text);
		
		PrintWriter out=support.getNamedSupplementalPrintWriter("target-path",shortname);
		out.print(text);
		support.flushAndClose(out);
		
		
		

		return new TaskStatus();
	}
	
	

	
	
	
	/**
	 * Joins the lines FileWalker yields with a newline after each one, so the result ends in a
	 * newline whenever there is at least one line.
	 */
	private String getContent(InputStream stream) throws IOException {
		FileWalker fw= new FileWalker(stream);
		StringBuffer sb= new StringBuffer();
		while (fw.hasNext()) {
			sb.append(fw.next());
			sb.append("\n");
		}
		return sb.toString();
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
