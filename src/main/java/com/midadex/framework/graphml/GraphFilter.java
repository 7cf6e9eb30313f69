package com.midadex.framework.graphml;

import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.vertex.Vertex;

/**
 * How a graph is shown in GraphML.
 */
public interface GraphFilter {

	void setViewMode(ViewMode viewMode);

	/** The vertex's label in the view mode. */
	String getLabel(Vertex vertex);
}
