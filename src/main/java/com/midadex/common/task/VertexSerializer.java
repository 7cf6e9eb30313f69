/*
 * Looks up the graph registered in GraphContainer under the vertex-field parameter and writes it
 * as RDF to the target's PrintWriter. A missing graph is only reported through CoreLogger.println,
 * and the task still returns a fresh TaskStatus. A failure while getting the writer or writing is
 * logged and rethrown.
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

import java.io.PrintWriter;

/**
 * Writes the graph named by the vertex-field parameter as RDF to the target writer.
 *
 */
public class VertexSerializer implements IFrameworkGraphene, CoreConstants
{
    @Override
    public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception
    {

        TaskStatus result = new TaskStatus();

        String fieldID = source.getParameterValue("vertex-field");
        Graph graph = GraphContainer.getInstance().getGraph(fieldID);

        // A null graph means nothing is registered under this id, so nothing is written.
        if (graph != null)
        {
            // Write failures are logged with the graph id and thrown on to the caller.
            try
            {
                // The writer belongs to the target and is neither flushed nor closed here.
                PrintWriter out = target.getPrintWriter();
                graph.toRDF(out);
            }
            catch (Exception e)
            {
                CoreLogger.error("Error Writing graph : " + fieldID + " :: " + e.getLocalizedMessage(), e);
                throw e;
            }
        }
        else
        {
            CoreLogger.println("****** ERROR - graph : " + fieldID + " does not exist");
        }

        return result;
    }
}
