/*
 * Registers a graph backed by extended-memory vertex persistence under the id given in the task's
 * vertex-field parameter. The factory builds the graph, and the GraphContainer singleton then
 * stores it under that same id. Tasks that read the same parameter, such as the serializer and
 * walker here, fetch it from there.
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
 * Sets the execution environment to using an EXTENDED_MEMORY_BASED_VERTEX
 * 
 *
 */
public class VertexEnvironmentExtendedMemory implements IFrameworkGraphene, CoreConstants
{
    @Override
    public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception
    {
        TaskStatus result = new TaskStatus();

        String fieldID = source.getParameterValue("vertex-field");
        // An empty id only logs an error and creates no graph. The caller still gets the same
        // fresh TaskStatus as on success.
        if (fieldID.length() > 0)
        {
            Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, fieldID);
            GraphContainer.getInstance().setGraph(fieldID, graph);
        }
        else
        {
            CoreLogger.error("parameter: vertex-field is empty!");
        }

        return result;
    }

}
