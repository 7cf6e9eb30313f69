/*
 * Reads a source file line by line and counts keyword hits for each candidate language, then
 * copies the whole file into the supplemental output chosen for the language with the most hits.
 * The counts live in a per-call map that starts at zero for every DocumentType.
 * incrementClassification relies on those zeros. A file whose name is empty or starts with a dot
 * is still counted but is not written anywhere.
 */
package com.midadex.common.legacy.tools.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// class to separate source files by language (assembler, pl1, cobol, rpg) based on simple heuristics
public class ClassifyDocumentImpl implements IStandaloneTask,CoreConstants
{
	enum DocumentType
	{
		ASSEMBLER
		,PL1
		,UNKNOWN
		,COBOL
		,RPG
	}
	public ClassifyDocumentImpl()
	{
	}

	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		InputStream sourceStream = support.getSource().getStream();

		FileWalker fw = new FileWalker(sourceStream);
		// Every type must get a starting count, because incrementClassification unboxes the
		// current value and would throw on a missing key.
		Map<DocumentType,Integer> mapFrequency = new HashMap<DocumentType,Integer>();
		for( DocumentType dt : DocumentType.values())
		{
			mapFrequency.put(dt, 0);
		}

		while( fw.hasNext())
		{
			// Each keyword test below runs on its own, so one line can add to several languages.
			// For example, "DCL X FIXED;" adds one to RPG through the substring check and one to
			// PL1 through the word match.
			String line = fw.next();
			// is it rpg
			if( matches(line,"/DEFINE")) incrementClassification(mapFrequency,DocumentType.RPG); 
			if( matches(line,"PLIST")) incrementClassification(mapFrequency,DocumentType.RPG); 
			if( matches(line,"LOADREC")) incrementClassification(mapFrequency,DocumentType.RPG); 
			// 	is it assembler
			if( matches(line,"dsect")) incrementClassification(mapFrequency,DocumentType.ASSEMBLER); 
			// is it rpg ?
			if( line.toLowerCase().contains("dcl")) incrementClassification(mapFrequency,DocumentType.RPG); 

			// sniff assembler
			if( matches(line,"CSECT")) incrementClassification(mapFrequency,DocumentType.ASSEMBLER); 
			// Word boundaries keep DC from firing on lines that only contain DCL or DCDEF, and the
			// reverse.
			if( matches(line,"DC")) incrementClassification(mapFrequency,DocumentType.ASSEMBLER); 
			if( matches(line,"DCDEF")) incrementClassification(mapFrequency,DocumentType.ASSEMBLER); 
			// sniff pl1
			if( matches(line,"DCL")) incrementClassification(mapFrequency,DocumentType.PL1);
			// sniff cobol
			if( matches(line,"IDENTIFICATION")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			// A COBOL header such as PROCEDURE DIVISION hits two keywords and adds two to COBOL.
			if( matches(line,"PROCEDURE")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			if( matches(line,"DIVISION")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			if( matches(line,"ENVIRONMENT")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			if( matches(line,"evaluate")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			if( matches(line,"move")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			if( matches(line,"perform")) incrementClassification(mapFrequency,DocumentType.COBOL); 
			

		}

		DocumentType documentType = DocumentType.UNKNOWN;
		// Strict less-than keeps the first type that reaches the maximum, in HashMap iteration
		// order. With no hits at all, max stays 0 and the result stays UNKNOWN.
		int max = 0;
		for( DocumentType dt: mapFrequency.keySet())
		{
			if( max < mapFrequency.get(dt))
			{
				max = mapFrequency.get(dt);
				documentType = dt;
			}
		}

		// Takes the text after the last slash. StringUtils returns an empty string when there is
		// no slash, so such a path is skipped below.
		String fName = StringUtils.substringAfterLast(support.getSource().getFullPath(),"/"); 
		PrintWriter out;
		if( fName.startsWith(".") || fName.isEmpty())
			out = null;
		else
		{
			// Each language goes to its own named supplemental target, and UNKNOWN goes to
			// target-path-5. All of them keep the original file name.
			switch( documentType )
			{
			case PL1:
				out = support.getNamedSupplementalPrintWriter("target-path-1",fName);
				break;
			case ASSEMBLER:
				out = support.getNamedSupplementalPrintWriter("target-path-2",fName);
				break;
			case COBOL:
				out = support.getNamedSupplementalPrintWriter("target-path-3",fName);
				break;
			case RPG:
				out = support.getNamedSupplementalPrintWriter("target-path-4",fName);
				break;
			case UNKNOWN:
			default:
				out = support.getNamedSupplementalPrintWriter("target-path-5",fName);
				break;
			}
		}
		// Gets the source stream again through getStream and prints its entire text, because the
		// walker above has already read through the first stream.
		if( out!=null) out.print(StreamUtilities.InputStream2String(support.getSource().getStream()));

		return new TaskStatus();
	}

	/**
	 * Lower-cases both sides and wraps the keyword in word boundaries, so the whole line matches
	 * when the keyword appears as a whole word. For example, "MOVE A TO B" matches move, but
	 * "REMOVED" does not.
	 */
	public boolean matches(String line,String regex)
	{
		return line.toLowerCase().matches("^.*\\b"+regex.toLowerCase()+"\\b.*$");
	}
	/**
	 * Needs the type to be present already; a missing key would unbox null and throw
	 * NullPointerException.
	 */
	public void incrementClassification(Map<DocumentType,Integer> mapFrequency,DocumentType type)
	{
		mapFrequency.put(type,mapFrequency.get(type)+1);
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
