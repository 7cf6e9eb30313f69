package com.midadex.framework.loader;

import java.io.InputStream;

/**
 * The framework's resources, read from the class path beside this class.
 */
public class GrapheneResourceHelper {

	/** The stylesheet of the framework's HTML reports. */
	private static final String DEFAULT_STYLESHEET = "graphene.css";

	/** The named resource; the empty name gives the reports' stylesheet. */
	public static InputStream getResourceStream(String name) {
		return GrapheneResourceHelper.class.getResourceAsStream(name.isEmpty() ? DEFAULT_STYLESHEET : name);
	}
}
