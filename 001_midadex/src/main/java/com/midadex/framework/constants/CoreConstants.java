package com.midadex.framework.constants;

/**
 * Constants shared by the framework and its tasks.
 */
public interface CoreConstants {
}
