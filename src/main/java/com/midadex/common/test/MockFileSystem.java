package com.midadex.common.test;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.log.CoreLogger;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * MockFileSystem simulates a local file system for testing purposes.
 */
public class MockFileSystem implements CoreConstants {

	/** The singleton instance */
	private final static MockFileSystem instance = new MockFileSystem();

	/** The content mapping */
	private final Map<String, MockContent> mapContent = new HashMap<String, MockContent>();

	/** The file names assigned to nodes */
	private final Map<Object, String> mapFiles = new HashMap<Object, String>();

	/**
	 * MockFileSystem constructor, private to enforce the singleton pattern.
	 */
	private MockFileSystem() {
	}

	/**
	 * Return the singleton instance.
	 * 
	 * @return the singleton instance.
	 */
	public static MockFileSystem getInstance() {
		// One instance is shared by all callers, so file contents persist between tests until they
		// are replaced or cleared.
		return instance;
	}

	/**
	 * Determine if a mock file is populated with content.
	 * 
	 * @param name
	 *            the file name.
	 * @return true, if the file is populated.
	 */
	public boolean isPopulated(String name) {
		if (!mapContent.containsKey(name)) {
			return false;
		}

		// Only writer output counts, so a file filled through addSource alone is not populated.
		return mapContent.get(name).getStringWriter().getBuffer().length() != 0;
	}

	/**
	 * Return the list of file names in use.
	 * 
	 * @return the list of file names.
	 */
	public Set<String> getFileNames() {
		// This is the live key set of the map, so it changes as files are added.
		return mapContent.keySet();
	}

	/**
	 * Return the string value for named file.
	 * 
	 * @param key
	 *            Key or name of the file.
	 * 
	 * @return the string value for named file.
	 */
	public String getStringFrom(String key) {
		if (mapContent.containsKey(key)) {
			// Returns only writer output, not appended content, and null for an unknown name.
			return mapContent.get(key).getStringWriter().toString();
		}
		else {
			return null;
		}
	}

	/**
	 * Determine whether the file system contains a given key or name.
	 * 
	 * @param key
	 *            the key or name of the file
	 * @return true, if the file is in the system.
	 */
	public boolean containsFile(String key) {
		return mapContent.containsKey(key);
	}

	/**
	 * Get the path to a file.
	 * 
	 * @param fileName
	 *            name of the file.
	 * @return the file path.
	 */
	public String getFilePath(String fileName) {
		return fileName;
	}

	/**
	 * Returns the file name of the supplied node.
	 * 
	 * @param obj
	 *            node of which to get the file name.
	 * @return the file name of the provided node object.
	 */
	public String getFileName(Object obj) {
		if (mapFiles.containsKey(obj)) {
			return mapFiles.get(obj);
		}
		// Names are numbered by first request, e.g. the third distinct object gets "mock-file-2".
		// Later calls for an equal object return the same name.
		mapFiles.put(obj, "mock-file-" + mapFiles.size());
		return mapFiles.get(obj);
	}

	/**
	 * Retrieve the print writer for the named file.
	 * 
	 * @param name
	 *            name of the file
	 * @return the print writer for the named file.
	 */
	public PrintWriter getPrintWriter(String name) {

		// "target" is recreated on every request, discarding earlier output. Other names keep
		// their content and are created on first use.
		if (name.equals("target")) {
			mapContent.put(name, new MockContent(name));
			return mapContent.get(name).getPrintWriter();
		} else if (mapContent.containsKey(name)) {
			return mapContent.get(name).getPrintWriter();
		}

		mapContent.put(name, new MockContent(name));
		return mapContent.get(name).getPrintWriter();
	}

	/**
	 * Retrieve the input stream for the named file.
	 * 
	 * @param name
	 *            name of the file.
	 * @return the input stream for the named file.
	 */
	public InputStream getStream(String name) {
		// Null for a name that was never written, added or cleared.
		if (mapContent.containsKey(name)) {
			return mapContent.get(name).getInputStream();
		}

		return null;
	}

	/**
	 * Add content to the named file.
	 * 
	 * @param name
	 *            name of the file.
	 * @param value
	 *            content to add to the file.
	 */
	public void addSource(String name, String value) {
		if (!mapContent.containsKey(name)) {
			mapContent.put(name, new MockContent(name));
		}

		mapContent.get(name).appendContent(value);
	}

	/**
	 * Return InputStream for the named file.
	 * 
	 * @param name
	 *            name of the file.
	 * 
	 * @return the InputStream for the named file.
	 */
	public InputStream getInputStream(String name) {
		if (mapContent.containsKey(name)) {
			final MockContent mockContent = mapContent.get(name);
			return mockContent.getInputStream();
		}

		return null;
	}

	/**
	 * Return String Writer for the named file.
	 * 
	 * @param name
	 *            name of the file.
	 * @return the String Writer.
	 */
	public StringWriter getStringWriter(String name) {
		if (mapContent.containsKey(name)) {
			return mapContent.get(name).getStringWriter();
		}

		return null;
	}

	/**
	 * Flush all files in the file system.
	 */
	public void flush() {
		for (final String key : mapContent.keySet()) {
			CoreLogger.showStatus("Flushing File", key);

			final MockContent content = mapContent.get(key);
			content.flush();
		}
	}

	/**
	 * Resets the contents of the named file.
	 * 
	 * @param name
	 *            name of the file.
	 */
	public void clear(String name) {
		// Replaces written and appended content alike, and creates the file if it is absent.
		mapContent.put(name, new MockContent(name));
	}
}
