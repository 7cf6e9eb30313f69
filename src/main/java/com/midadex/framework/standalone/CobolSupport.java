/*
 * Gives the COBOL tasks the support of one source outside a batch, adding nothing to the base
 * support.
 */
package com.midadex.framework.standalone;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.metrics.TaskSupportImpl;

/**
 * The task support of the COBOL tasks.
 */
public class CobolSupport extends TaskSupportImpl {

	public CobolSupport(IAdapterInput source, IAdapterOutput target) {
		super(source, target);
	}
}
