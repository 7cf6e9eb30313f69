/*
 * Prints every line that fully matches a regular expression, prefixed with its file name, from one
 * file or from each file under a directory. main checks for exactly two arguments and hands each
 * file to grepFile, which reads it line by line through FileWalker.
 */
package com.midadex.common.command.line;

import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileWalker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class Grep {
	/**
	 * Print lines matching a regular expression
	 * 
	 * @param args (0) is file or directory path, (1) is regex
	 * 
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			CoreLogger.println("Usage grep <file-path> <regex>");
			return;
		}
				
		File file = new File(args[0]);
		if (file.isDirectory()) {
			// A null extension array lists files of any extension, and true makes the listing
			// descend into subdirectories.
			Collection<File> files = FileUtils.listFiles(file, null, true);
			for (File f : files) {
				grepFile(args[1],f);
			}
		} else {
			grepFile(args[1],file);	
		}
	}

	public static void grepFile(String regex, File file) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		FileInputStream fis = new FileInputStream(file);
		FileWalker fw = new FileWalker(fis);
		while (fw.hasNext()) {
			String line = fw.next();
			// String.matches tests the whole line, so the pattern "key" hits only a line equal to
			// "key", while ".*key.*" finds it anywhere in the line.
			if (line.matches(regex)) {
				CoreLogger.println(file.getName() + " | " + line);
			}
		}
	}

}
