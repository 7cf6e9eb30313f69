/*
 * Checks a vertex walker against the graph named by vertex-field. It first records every vertex
 * name as unvisited, then starts a VertexWalkerProperty at each vertex in turn, marks every vertex
 * the walker yields and logs any vertex already marked. Last, it logs each name that was never
 * marked, and it reports counts of vertices, walked steps and checked names along the way.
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
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.util.VertexWalkerProperty;

import java.util.HashMap;
import java.util.Iterator;

public class TestVertexWalker implements IFrameworkGraphene, CoreConstants
{
  public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm)
    throws Exception
  {
    TaskStatus result = new TaskStatus();

    String fieldID = source.getParameterValue("vertex-field");
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    // Entries are keyed by name, so two vertices that share a name collapse into one entry and the
    // checked count can come out below the vertex count.
    HashMap<String, Boolean> allVertex = new HashMap<String, Boolean>();
    int numVertex = 0;
    Iterator<Vertex> iter = graph.getIterator();
    while (iter.hasNext()) {
      Vertex vertex = iter.next();
      allVertex.put(vertex.getName(), Boolean.valueOf(false));
      numVertex++;
    }
    CoreLogger.println("Number of vertex in field: " + numVertex);

    int walkedVertex = 0;
    Iterator<Vertex> iter1 = graph.getIterator();
    while (iter1.hasNext()) {
      Vertex start = iter1.next();

      VertexWalkerProperty walker = new VertexWalkerProperty(start);
      for (Iterator<Vertex> iterator = walker.iterator(); iterator.hasNext();) {
        Vertex vertex = iterator.next();
        String name = vertex.getName();
        // Marks persist across all start vertices, so a vertex reached by walks from two different
        // starts is reported as visited twice even if neither walk repeats it.
        if (allVertex.get(name).booleanValue()) {
          CoreLogger.println("ERROR: Vertex " + name + " visited twice!");
        }
        allVertex.put(name, Boolean.valueOf(true));
        walkedVertex++;
      }
    }
    CoreLogger.println("Number of walked vertex: " + walkedVertex);

    int checkedVertex = 0;
    for (String key : allVertex.keySet()) {
      if (!allVertex.get(key).booleanValue()) {
        CoreLogger.println("ERROR: Vertex " + key + " never visited!");
      }
      checkedVertex++;
    }
    CoreLogger.println("Number of checked vertex: " + checkedVertex);

    return result;
  }

}
