/*
 * Gives each vertex its GraphML label according to a view mode that can be changed and starts at
 * BASE_NAME: the plain name, the full id, or the last dotted part of the name.
 */
package com.midadex.framework.graphml;

import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.vertex.Vertex;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows vertices by their names (BASE_NAME) unless another view mode is set.
 */
public class GraphFilterDefault implements GraphFilter {

	private ViewMode viewMode = ViewMode.BASE_NAME;

	@Override
	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	@Override
	public String getLabel(Vertex vertex) {
		if (viewMode == ViewMode.SHORT_NAME) {
			// The leading "." makes a name with no dot come back whole: "X" gives "X", while
			// "a.b.c" gives "c".
			return StringUtils.substringAfterLast("." + vertex.getBaseName(), ".");
		}
		return viewMode == ViewMode.FULL_NAME ? vertex.getID() : vertex.getBaseName();
	}
}
