package com.midadex.framework.enumeration;

/**
 * How an element is reported into a training set.
 */
public enum ReportingMode {
}
