/*
 * Implements IEnvironment with every method throwing NotImplementedException. A test can pass it
 * wherever an environment is required, and any call made on it fails at once instead of returning
 * made-up values. Code under test that reads parameters, the logger, workflow details or input
 * position therefore cannot use this object.
 */
package com.midadex.common.test;

import com.midadex.framework.adapter.ICustomBehavior;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.log.TrackingLogger;
import com.midadex.framework.utilities.exception.NotImplementedException;

/**
 * Simple environment used for testing purposes.
 */
public class MockEnvironment implements IEnvironment {

	public String getParameterValue(String paraName) {
		throw new NotImplementedException();
	}

	public String[] getSpaceSeparatedParameterValues(String paraName) {
		throw new NotImplementedException();
	}

	public String[] getCommaSeparatedParameterValues(String paraName) {
		throw new NotImplementedException();
	}

	public boolean isLastInput() {
		throw new NotImplementedException();
	}

	public boolean isFirstInput() {
		throw new NotImplementedException();
	}

	public TrackingLogger getLogger() {
		throw new NotImplementedException();
	}

	/**
	 * Setters also throw, so this environment cannot be configured after construction.
	 */
	public void setSource(IAdapterInput sourceAdapter) {
		throw new NotImplementedException();
	}

	public String getWorkflowName() {
		throw new NotImplementedException();
	}

	public String getWorkflowPath() {
		throw new NotImplementedException();
	}

	public String getTaskConfig() {
		throw new NotImplementedException();
	}

	@Override
	public boolean isValidating() {
		throw new NotImplementedException();
	}

	public String getSourceProviderName() {
		throw new NotImplementedException();
	}

	public void setGroupBehaviour(ICustomBehavior customBehavior) {
		throw new NotImplementedException();
	}

	public ICustomBehavior getGroupBehaviour() {
		throw new NotImplementedException();
	}
}
