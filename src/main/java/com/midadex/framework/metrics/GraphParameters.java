package com.midadex.framework.metrics;

/**
 * The parameters of a graph that a task writes.
 */
public class GraphParameters {
}
