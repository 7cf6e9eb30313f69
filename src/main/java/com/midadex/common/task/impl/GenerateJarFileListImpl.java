/*
 * Copies each .java entry of a sources jar into a named supplemental output, and then writes the
 * set of processed jar paths as formatted JSON. Only a supplemental source-path ending in
 * -sources.jar is opened; otherwise the JSON is still written, holding whatever the set already
 * has. Entry names that would resolve outside a relative tree are skipped.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class GenerateJarFileListImpl implements IStandaloneTask, CoreConstants{

	/**
	 * Instance field that is never cleared, so it holds the paths added by every execute call made
	 * on this instance.
	 */
	private final SortedSet<String> fileList = new TreeSet<>(); 
	
	public TaskStatus execute(ITaskSupport support) throws Exception {
		String jarFile = support.getSupplementalFileCanonicalPath("source-path");
		if(jarFile.endsWith("-sources.jar")) {
			fileList.add(jarFile);
			JarFile jar = new JarFile(jarFile);
			Enumeration<JarEntry> enumEntries = jar.entries();
			String fileName =support.getFileName();
			
			support.showStatus("Start Processing Jar", fileName);
			

			while (enumEntries.hasMoreElements()) {
	           JarEntry file = enumEntries.nextElement();
	           if(!file.isDirectory()) {
	        	   String name = file.getName();
	        	   if(name.endsWith(".java") && isWithinTarget(name)) {
	        		   String filePath = StringUtils.substringBeforeLast(name, ".");
	        		   InputStream is = jar.getInputStream(file);
	        		   OutputStream out = support.getNamedSupplementalFileOutputStream("target-path", filePath);
	        		   IOUtils.copy(is, out);
	        		   is.close();
	        		   out.close();
	        		   support.flushAndClose(out);
	        	   }
	           }
	         }
			jar.close();
		}
		PrintWriter out = support.getSupplementalPrintWriter("target-json");
		out.print(GsonHelper.toJsonFormatted(fileList));
		support.flushAndClose(out);

		return new TaskStatus();
	}

	/**
	 * Backslashes become slashes before normalizing. The path is rejected if it is absolute, has a
	 * root, starts with a .. element, or cannot be parsed. a/../../b.java normalizes to ../b.java
	 * and is rejected, while a/./b.java becomes a/b.java and is accepted.
	 */
	private static boolean isWithinTarget(String entryName) {
		try {
			Path p = Paths.get(entryName.replace('\\', '/')).normalize();
			return !p.isAbsolute() && p.getRoot() == null && !p.startsWith("..");
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}
}
