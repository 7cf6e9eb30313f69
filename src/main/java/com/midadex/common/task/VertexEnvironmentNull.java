/*
 * Registers a graph built with NULL_VERTEX persistence under the id taken from the vertex-field
 * parameter. The factory creates it, and the GraphContainer singleton stores it under that id,
 * where tasks reading the same parameter, such as the serializer and walker, look it up.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

/**
 * Sets the execution environment to using a NULL_VERTEX
 * 
 *
 */
public class VertexEnvironmentNull implements IFrameworkGraphene, CoreConstants
{
    @Override
    public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception
    {
        TaskStatus result = new TaskStatus();

        String fieldID = source.getParameterValue("vertex-field");
        // With an empty id, the task logs an error, skips graph creation and returns an unchanged
        // fresh TaskStatus.
        if (fieldID.length() > 0)
        {
            Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.NULL_VERTEX, fieldID);
            GraphContainer.getInstance().setGraph(fieldID, graph);
        }
        else
        {
            CoreLogger.error("parameter: vertex-field is empty!");
        }

        return result;
    }

}
