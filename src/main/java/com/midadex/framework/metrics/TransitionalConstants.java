package com.midadex.framework.metrics;

/**
 * Constants of the tasks that run the legacy tools.
 */
public interface TransitionalConstants {
}
