/*
 * Rebuilds plain text from an XML token stream and writes it to the task's print writer. The
 * "use-sax-processing" parameter chooses between a streaming SAX handler and an in-memory AST
 * walk. Both paths print a newline for each eol element and unwrap line-number text of the form
 * #A...A#. Every other element has its text attribute decoded with StringUtilities.internalDecode
 * and printed.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.StringUtilities;

import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReverseTokenizeImpl implements IStandaloneTask,
CoreConstants  {


	
	public TaskStatus execute(ITaskSupport support) throws IOException {		
		TaskStatus result = new TaskStatus();	
		// Any value other than "true", in any letter case, selects the AST path.
		if ( support.getParameterValue("use-sax-processing").equalsIgnoreCase("true") ) {
			saxProcessing(support);
		}
		else {
			domProcessing(support);
		}	
		return result;
	}
	

	private void saxProcessing(ITaskSupport support) throws IOException {
		final PrintWriter out = support.getPrintWriter();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		DefaultHandler handler = new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// Only start tags are handled, so character data between tags never reaches the
				// output, and elements without a text attribute print nothing.
				if (qName.equals("eol")) { out.print("\n");}
				else {
					String text = attributes.getValue("text");
					if (text != null) {						
						// A line-number text such as "#A42A#" prints as "42".
						if (qName.equals("line-number") && text.startsWith("#A") && text.endsWith("A#")) {
							out.print(StringUtils.substringBefore(StringUtils.substringAfter(text,"#A"), "A#"));
						}
						else {
							out.print(StringUtilities.internalDecode(text));
						}	
					}
				}
			}
		};
		
	    try {
	        // no external entities or DTDs are resolved
	        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        SAXParser sp = spf.newSAXParser();
	        sp.parse(support.getSource().getStream(), handler);
	    }
	    catch (Exception e) {
	    	CoreLogger.captureException(e);
	    }
	    support.flushAndClose(out);
	}
	
	
	public void domProcessing(ITaskSupport support) throws IOException {
		ASTDocument document = new ASTDocument(support.getSource().getStream());
		ASTList initialList = document.getElementList();
		final PrintWriter out = support.getPrintWriter();

		
		// trace-id elements are removed from the list first, so their text is never printed on
		// this path.
		initialList.removeElement(new String[]{"trace-id"}).process(
				new ASTCustomProcessor() {
					public void process(ASTElement elem) {
						String text = elem.getAttribute("text");
						// Same eol handling and line-number unwrapping as the SAX path.
						if (elem.testName(new String[]{"eol"})) { out.print("\n");}
						else if (elem.testName(new String[]{"line-number"}) && text.startsWith("#A") && text.endsWith("A#")) {
							out.print(StringUtils.substringBefore(StringUtils.substringAfter(text,"#A"), "A#"));
						}
						else {
							out.print(StringUtilities.internalDecode(text));
						}		
					}
				}	
		);
		
		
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
