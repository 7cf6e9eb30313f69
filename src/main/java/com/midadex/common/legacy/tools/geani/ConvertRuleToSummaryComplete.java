/*
 * Splits one source into the rules marked by "Rule Name: ", converts each rule through the same
 * two generative AI helper calls, and appends every result to a single target-path file under a
 * banner holding the rule's name. genaiConnect makes both calls for one rule and rereads the
 * prompt parameters each time. The writer stays open across the loop and is closed once after it.
 */
package com.midadex.common.legacy.tools.geani;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

public class ConvertRuleToSummaryComplete implements CoreConstants,
		IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		String content = getContent(support.getSource().getStream());

		PrintWriter out = support.getSupplementalPrintWriter("target-path");

		// Text before the first marker forms its own chunk, which is empty when the content begins
		// with the marker.
		String[] chunks = content.split("Rule Name: ");

		for (String rules : chunks) {

			// The rule name is whatever precedes the first "(", so "PAY01(x)" gives PAY01; chunks
			// where that name is empty are skipped and produce no output.
			String ruleName = StringUtilities.substringBefore(rules, "(");

			if (!ruleName.isEmpty()) {

				// Only the rule name in the heading, which starts the chunk, becomes "IF".
				String input = StringUtils.replaceOnce(rules, ruleName, "IF");

				CoreLogger.info(ruleName);

				String text = genaiConnect(support, input);

				// Each entry is a banner such as *******PAY01******* set off by blank lines and
				// followed by the generated text.
				out.println("\n");
				out.print("*******" + ruleName + "*******");
				out.println("\n");
				out.print(text);
			}
		}

		support.flushAndClose(out);

		return new TaskStatus();
	}

	private String genaiConnect(ITaskSupport support, String content) {
		BamGenAiEscapeString bamapi = new BamGenAiEscapeString();
		CoreLogger.info(content);
		String prompturl = support.getParameterValue("parameter-prompt-url-value");
		String promptId =support.getParameterValue("parameter-prompt-value");
		String response = bamapi.pseudoLogic(content, prompturl);
		BamGenAiPrompt bamPrompt = new BamGenAiPrompt();
		String text = bamPrompt.pseudoLogic(response, promptId, prompturl);
		CoreLogger.info(text);
		return text;
	}

	private String getContent(InputStream stream) throws IOException {
		FileWalker fw = new FileWalker(stream);
		StringBuffer sb = new StringBuffer();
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
