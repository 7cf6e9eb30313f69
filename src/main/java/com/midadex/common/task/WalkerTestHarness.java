/*
 * Takes every MODULE vertex in the graph registered under the vertex-field parameter and follows
 * each of its CREATE, READ, UPDATE, DELETE and ACCESSES edges. From each edge's target it walks
 * outward with a CRUDModuleWalker and logs every COMPOUNDTYPE vertex reached. Output goes only to
 * CoreLogger.info; the target writer is not used. If no graph is registered under the id, the task
 * does nothing and logs nothing.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.edge.VertexTriple;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.walker.CRUDModuleWalker;
import com.midadex.framework.vertex.walker.VertexWalker;

import java.util.Iterator;

/**
 * Logs the compound types reached from each module through its
 * create / read / update / delete and accesses edges.
 * 
 * 
 **/
public class WalkerTestHarness implements IFrameworkGraphene, CoreConstants
{

    @Override
    public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception
    {

        TaskStatus result = new TaskStatus();

        String fieldID = source.getParameterValue("vertex-field");
        Graph graph = GraphContainer.getInstance().getGraph(fieldID);

        /*
         * Iterate through all modules
         */
        if (graph != null)
        {
            Iterator<Vertex> iter = graph.getIterator(OntClass.MODULE);
            while (iter.hasNext())
            {
                Vertex vertexModule = iter.next();
                // The property array decides which relations start a walk. Edges of any other type
                // leaving the module are ignored.
                for (Edge edge : vertexModule.getEdgeList(new OntProperty[] { OntProperty.CREATE, OntProperty.READ, OntProperty.UPDATE, OntProperty.DELETE,
                        OntProperty.ACCESSES }))
                {
                    // A new walker is started from each edge's target. A compound type reachable
                    // through two of the module's edges is therefore logged once per edge.
                    VertexWalker walker = new VertexWalker(new CRUDModuleWalker(), edge.getTargetVertex(), null);
                    for (VertexTriple triple : walker.getTriples())
                    {
                        Vertex targetVertex = triple.getTargetVertex();
                        // Vertices of every other type that the walker visits are skipped. For
                        // example, module PAYROLL reaching compound EMP-REC through a READ edge
                        // logs PAYROLL, the edge type and EMP-REC joined by -->.
                        if (targetVertex.getType() == OntClass.COMPOUNDTYPE)
                        {
                            CoreLogger.info(vertexModule.getBaseName() + "-->" + edge.getEdgeType() + "-->" + triple.getTargetBaseName());
                        }
                    }
                }

            }
        }

        return result;
    }

}
