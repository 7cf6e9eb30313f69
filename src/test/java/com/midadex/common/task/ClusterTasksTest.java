/*
 * Builds vertex fields in memory by running task batches, then reads the graphs back from the
 * process-wide GraphContainer to check cluster numbers, the fields split per group, the limits of
 * a random field and what the walkers log. Output is caught by swapping System.out around a run.
 * Split and SmallRandomField are tasks defined here so that a workflow can call a group split
 * between other tasks and build a random field of fixed size.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.common.vertex.groups.IsolateGraphIntoGroups;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cluster and walker tasks, each run from a workflow on a test field they build or on RDF.
 */
class ClusterTasksTest {

	/**
	 * These tasks sit directly in the task package, not in impl.
	 */
	private static final String TASK = "com.midadex.common.task.";

	@TempDir
	Path dir;

	/** Runs the batches and returns what they logged. */
	private String log(String batches) throws Exception {
		// The stream is restored in finally, even when the run fails, so later tests do not print
		// into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 put every line in the buffer as it is written, decoded the same way
		// on return.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			run(dir, batches);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	/** Registers the field and builds the fixed cluster test field in it. */
	private static String testField(String field) {
		// The memory environment is registered under the field's name before the test field is
		// built in it.
		return batch(TASK + "VertexEnvironmentMemory", null, null, "vertex-field", field)
				+ batch(TASK + "SetUpClusterTestField", null, null, "vertex-field", field);
	}

	/** The cluster number of each vertex, in the field's order, "-" for none. */
	private static String clusters(String field) {
		StringBuilder sb = new StringBuilder();
		// Only the part after Cluster_ is kept, so a vertex in Cluster_3 adds 3.
		GraphContainer.getInstance().getGraph(field).getIterator()
				.forEachRemaining(v -> sb.append(v.getGroup() == null ? "-" : v.getGroup().substring("Cluster_".length())));
		return sb.toString();
	}

	/** Splits the field "vertex-field" into one field per group, as IsolateGraphIntoGroups does. */
	public static class Split implements IFrameworkGraphene {
		/**
		 * The field's groups become fields named after it, such as grp-Cluster_7.
		 */
		public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
			String field = source.getParameterValue("vertex-field");
			IsolateGraphIntoGroups.split(GraphContainer.getInstance().getGraph(field), field);
			return new TaskStatus();
		}
	}

	@Test
	void groupClustersAreTheConnectedPartsAndEachIsReportedByFrequencyOnceSplit() throws Exception {
		// The order matters: clusters are found, the field is split by group, and the groups are
		// then reported by frequency to out with threshold 1.
		run(dir, testField("grp") + batch(TASK + "GenerateGroupBasedClusterAnalysis", null, null, "vertex-field", "grp",
				"vertex-field-group", "grp-clusters")
				+ batch(Split.class.getName(), null, null, "vertex-field", "grp")
				+ batch(TASK + "IsolateGroupVertexByFrequency", null, "out:", "vertex-field-group", "grp", "threshold", "1"));
		// Here 26 vertices fall into seven connected clusters, numbered from 1 in the field's
		// order.
		assertEquals("12233333444455666677777777", clusters("grp"));
		// The split leaves seven fields in the group grp, one per cluster, while the cluster group
		// itself exists but holds no field.
		assertEquals(7, GraphContainer.getInstance().getGraphGroup("grp").length);
		assertEquals(0, GraphContainer.getInstance().getGraphGroup("grp-clusters").length);
		assertTrue(GraphContainer.getInstance().existsGraphGroup("grp-clusters"));
		StringBuilder names = new StringBuilder();
		// Cluster 7 holds the eight vertices S to Z, matching the eight sevens at the end of the
		// string above.
		GraphContainer.getInstance().getGraph("grp-Cluster_7").getIterator().forEachRemaining(v -> names.append(v.getName()));
		assertEquals("STUVWXYZ", names.toString());
		String html = read(dir, "out/reports6").replaceAll("\\s+", "");
		// The sixth report lists X with 3, followed by a sum row of 1.
		assertTrue(html.contains("<td>X</td><tdclass='number'>3</td></tr><trclass='sum'><tdclass='number'>1</td>"), html);
	}

	@Test
	void edgeBasedClustersStartOnlyAtVerticesOfTheClass() throws Exception {
		// Only vertices of class CONSTRAINT start a cluster.
		run(dir, testField("edge") + batch(TASK + "GenerateEdgeBasedClusterAnalysis", null, null, "vertex-field", "edge",
				"vertex-field-group", "edge-clusters", "edge-ontology-class", "CONSTRAINT"));
		// The first 18 vertices stay without a cluster, and the last eight form cluster 1.
		assertEquals("------------------11111111", clusters("edge"));
	}

	/** The random field with a size that a test can hold. */
	public static class SmallRandomField extends SetUpRandomClusterTestField {
		/**
		 * Equal bounds fix the field at 40 vertices, which the counts below rely on.
		 */
		public SmallRandomField() {
			minVertex = 40;
			maxVertex = 40;
		}
	}

	@Test
	void randomFieldHasItsVerticesWithUpToNineCallsEachAndTheWalkerVisitsEachOnce() throws Exception {
		// Clusters are built before the walker runs, so the loop below can check that each edge
		// stays within its group, as connected parts require.
		String log = log(batch(TASK + "VertexEnvironmentMemory", null, null, "vertex-field", "rnd")
				+ batch(SmallRandomField.class.getName(), null, null, "vertex-field", "rnd")
				+ batch(TASK + "GenerateGroupBasedClusterAnalysis", null, null, "vertex-field", "rnd", "vertex-field-group", "rnd")
				+ batch(TASK + "TestVertexWalker", null, null, "vertex-field", "rnd"));
		int vertices = 0;
		int calls = 0;
		for (Iterator<Vertex> iter = GraphContainer.getInstance().getGraph("rnd").getIterator(); iter.hasNext();) {
			Vertex vertex = iter.next();
			assertEquals(OntClass.COMPONENT, vertex.getType());
			// The names run from x.0 to x.39.
			assertTrue(vertex.getName().matches("x\\.([0-9]|[1-3][0-9])"), vertex.getName());
			assertTrue(vertex.getEdges(OntProperty.CALLS).length <= 9);
			// The CALLS edges are summed to give a lower bound for the relation count that is
			// logged.
			calls += vertex.getEdges(OntProperty.CALLS).length;
			for (Iterator<Edge> edges = vertex.getEdgeIterator(); edges.hasNext();) {
				assertEquals(vertex.getGroup(), edges.next().getTargetVertex().getGroup());
			}
			vertices++;
		}
		assertEquals(40, vertices);
		// The relation count is cut out of the generator's log line and must lie between the CALLS
		// edges counted and 40 times 9, that is 360.
		String relations = log.replaceAll("(?s).*Generated 40 vertex and (\\d+) Relations\\..*", "$1");
		assertTrue(Integer.parseInt(relations) >= calls && Integer.parseInt(relations) <= 360, log);
		// The walker reaches all 40 vertices and checks each of them.
		assertTrue(log.contains("Number of vertex in field: 40\nNumber of walked vertex: 40\nNumber of checked vertex: 40\n"), log);
		assertFalse(log.contains("ERROR"), log);
	}

	@Test
	void harnessLogsTheCompoundTypesThatEachCrudEdgeReachesNearestFirstWithoutEnteringModules() throws Exception {
		// ORDERS accesses the data FILE, which holds REC and LOG, and reads REC. REC contains LINE
		// and the field ID, and points back to ORDERS and on to BILLING. BILLING updates INVOICE.
		// SKIP is reached by CALLS and never appears in the log.
		write(dir, "in/crud.rdf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
				+ " xmlns:vertex=\"urn:midadex:vertex#\" xmlns:edge=\"urn:midadex:edge#\">\n"
				+ "<vertex:MODULE rdf:ID=\"MODULE.ORDERS\"><edge:ACCESSES rdf:resource=\"#DATA.FILE\"/>"
				+ "<edge:READ rdf:resource=\"#COMPOUNDTYPE.REC\"/><edge:CALLS rdf:resource=\"#COMPOUNDTYPE.SKIP\"/></vertex:MODULE>\n"
				+ "<vertex:DATA rdf:ID=\"DATA.FILE\"><edge:HOLDS rdf:resource=\"#COMPOUNDTYPE.REC\"/><edge:HOLDS rdf:resource=\"#COMPOUNDTYPE.LOG\"/></vertex:DATA>\n"
				+ "<vertex:COMPOUNDTYPE rdf:ID=\"COMPOUNDTYPE.REC\"><edge:CONTAINS rdf:resource=\"#COMPOUNDTYPE.LINE\"/>"
				+ "<edge:CONTAINS rdf:resource=\"#FIELD.ID\"/><edge:READ_BY rdf:resource=\"#MODULE.ORDERS\"/>"
				+ "<edge:REFERENCES rdf:resource=\"#MODULE.BILLING\"/></vertex:COMPOUNDTYPE>\n"
				+ "<vertex:MODULE rdf:ID=\"MODULE.BILLING\"><edge:UPDATE rdf:resource=\"#COMPOUNDTYPE.INVOICE\"/></vertex:MODULE>\n</rdf:RDF>\n");
		String log = log(batch(TASK + "VertexEnvironmentMemory", null, null, "vertex-field", "crud")
				+ batch(TASK + "VertexDeserializer", "in:rdf", null, "vertex-field", "crud")
				+ batch(TASK + "WalkerTestHarness", null, null, "vertex-field", "crud"));
		// Over ACCESSES, REC and LOG held by the data come before LINE inside REC. The READ_BY and
		// REFERENCES edges out of REC, which lead to modules, add nothing. The field ID is not
		// listed.
		assertTrue(log.endsWith("Running com.midadex.common.task.WalkerTestHarness\nORDERS-->ACCESSES-->REC\nORDERS-->ACCESSES-->LOG\n"
				+ "ORDERS-->ACCESSES-->LINE\nORDERS-->READ-->REC\nORDERS-->READ-->LINE\nBILLING-->UPDATE-->INVOICE\n"), log);
	}
}
