package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

/**
 * What the catalog knows of a class besides its members: whether its source was analysed.
 */
public class ClassProperties {

	@Expose
	boolean sourceAvailable;
}
