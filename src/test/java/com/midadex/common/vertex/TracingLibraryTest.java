/*
 * Fills memory graphs from RDF text with VertexFieldPopulator and checks the properties, XML
 * descriptions and traced edges it keeps. It then resolves the variables of a local graph with
 * VariableTraceResolver, against a main graph and a ClassCatalog read by ExternalLibraryResolver.
 * populate wraps the given vertex elements in rdf:RDF, parses them as an ASTDocument and fills a
 * new graph. The resolver test captures standard output for the summary line and passes a
 * PrintWriter for the search log.
 */
package com.midadex.common.vertex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.common.vertex.data.tracing.VariableTraceResolver;
import com.midadex.common.vertex.populate.VertexFieldPopulator;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.support.ExternalLibraryResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Filling a graph from its RDF form with XML descriptions and traces, and resolving the variables
 * of a local graph against the main graph and a library catalog.
 */
class TracingLibraryTest {

	/**
	 * Each call builds a separate graph, so main and local share no vertices.
	 */
	private static Graph populate(String id, String vertices) {
		Graph graph = new Graph(VertexPersistence.MEMORY_BASED_VERTEX, id);
		new VertexFieldPopulator(graph).populate(new ASTDocument(new ByteArrayInputStream(
				("<rdf:RDF>" + vertices + "</rdf:RDF>").getBytes(StandardCharsets.UTF_8))));
		return graph;
	}

	@Test
	void populatorReadsPropertiesDescriptionsAndTracedRelations() {
		// An element without rdf:ID names no vertex: it is skipped and the elements after it are read.
		Graph graph = populate("calls", "<rdf:Description vertex:PATH='x'><edge:CALLS rdf:resource='#MODULE.SUB'/></rdf:Description>"
				+ "<vertex:MODULE rdf:ID='MODULE.MAIN' vertex:PATH='src/main.cbl'>"
				+ "<rdfs:label><div id='logic-model'><call text='SUB'/></div><div><ignored/></div></rdfs:label>"
				+ "<edge:CALLS rdf:resource='#MODULE.SUB' edge:trace='T7'/></vertex:MODULE>"
				+ "<vertex:MODULE rdf:ID='MODULE.SUB'/>");
		// A vertex is found by the class and name that its rdf:ID joins with a dot.
		Vertex main = graph.findVertex(OntClass.MODULE, "MAIN");
		assertEquals("src/main.cbl", main.getProperty(VertexProperty.PATH));
		// The label's div with id logic-model is kept as the description under that key, and its
		// first element is the call to SUB.
		assertEquals("SUB", main.getXMLDescription("logic-model").getAttribute("text"));
		// SUB's element lists no edges; its CALLED_BY comes from the inverse of MAIN's CALLS.
		assertSame(main, graph.findVertex(OntClass.MODULE, "SUB").getFirstVertex(OntProperty.CALLED_BY));
		StringWriter rdf = new StringWriter();
		graph.toRDF(new PrintWriter(rdf));
		// The edge trace is written back on the CALLS edge, while the inverse CALLED_BY carries
		// none.
		assertTrue(rdf.toString().contains("<edge:CALLS rdf:resource=\"#MODULE.SUB\" edge:trace=\"T7\"/>"));
		assertTrue(rdf.toString().contains("<edge:CALLED_BY rdf:resource=\"#MODULE.MAIN\"/>"));
	}

	@Test
	void resolverFindsEachVariableLocallyThenInSuperClassifiersThenAsAField() throws Exception {
		// In the main graph, Foo extends Base, and LIMIT is a FIELD typed int.
		Graph main = populate("main", "<vertex:CLASSIFIER rdf:ID='CLASSIFIER.com.acme.Foo'>"
				+ "<edge:EXTENDS rdf:resource='#CLASSIFIER.com.acme.Base'/></vertex:CLASSIFIER>"
				+ "<vertex:FIELD rdf:ID='FIELD.LIMIT'><edge:DATA_TYPE_DEFINED_BY rdf:resource='#CLASSIFIER.int'/></vertex:FIELD>");
		// x is declared twice before its use, the nearer one as a long[].
		Graph local = populate("local", "<vertex:CLASSIFIER rdf:ID='CLASSIFIER.com.acme.Foo'>"
				+ "<edge:DETAILS_AT rdf:resource='#MODULE.Foo'/></vertex:CLASSIFIER>"
				+ "<vertex:VARIABLE rdf:ID='VARIABLE.x#1' vertex:VARIABLE_NAME='x'><edge:DATA_TYPE_DEFINED_BY rdf:resource='#CLASSIFIER.int'/>"
				+ "<edge:NEXT_IN_SEQUENCE rdf:resource='#VARIABLE.x#2'/></vertex:VARIABLE>"
				+ "<vertex:VARIABLE rdf:ID='VARIABLE.x#2' vertex:VARIABLE_NAME='x' vertex:DIMENSION='1'>"
				+ "<edge:DATA_TYPE_DEFINED_BY rdf:resource='#CLASSIFIER.long'/><edge:NEXT_IN_SEQUENCE rdf:resource='#COMPUTATIONALLOGIC.s1'/></vertex:VARIABLE>"
				+ "<vertex:COMPUTATIONALLOGIC rdf:ID='COMPUTATIONALLOGIC.s1'><rdfs:label><div id='logic-model'><eq-assign/></div></rdfs:label>"
				+ "<edge:NEXT_IN_SEQUENCE rdf:resource='#VARIABLE.x#3'/></vertex:COMPUTATIONALLOGIC>"
				+ "<vertex:VARIABLE rdf:ID='VARIABLE.x#3' vertex:VARIABLE_NAME='x'><edge:NEXT_IN_SEQUENCE rdf:resource='#VARIABLE.count#1'/></vertex:VARIABLE>"
				+ "<vertex:VARIABLE rdf:ID='VARIABLE.count#1' vertex:VARIABLE_NAME='count'><edge:NEXT_IN_SEQUENCE rdf:resource='#VARIABLE.LIMIT#1'/></vertex:VARIABLE>"
				+ "<vertex:VARIABLE rdf:ID='VARIABLE.LIMIT#1' vertex:VARIABLE_NAME='LIMIT'/>"
				+ "<vertex:VARIABLE rdf:ID='VARIABLE.zzz#1' vertex:VARIABLE_NAME='zzz'/>");
		// The catalog knows the class com.acme.Base and its field count, of type int.
		ClassCatalog catalog = GsonHelper.fromJson("{\"classes\": {\"com.acme.Base\": {}},"
				+ " \"fields\": {\"com.acme.Base.count\": {\"type\": \"int\"}}}", ClassCatalog.class);
		// The resolver writes its search steps here and its summary to standard output, which is
		// swapped for a buffer and restored in the finally block.
		StringWriter log = new StringWriter();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			new VariableTraceResolver(main, local, new ExternalLibraryResolver(catalog)).resolve(new PrintWriter(log));
		} finally {
			System.setOut(out);
		}
		// x#3 overwrites x#2, the nearer declaration before it in the NEXT_IN_SEQUENCE chain, not
		// x#1.
		assertSame(local.findVertex(OntClass.VARIABLE, "x#2"), local.findVertex(OntClass.VARIABLE, "x#3").getFirstVertex(OntProperty.OVERWRITES));
		// count is declared neither locally nor in main; since Foo extends Base and the catalog
		// holds Base.count, it resolves to a vertex with that full name.
		Vertex count = local.findVertex(OntClass.VARIABLE, "count#1").getFirstVertex(OntProperty.OVERWRITES);
		assertEquals("com.acme.Base.count", count.getBaseName());
		// The catalog's field type becomes the DATA_TYPE_DEFINED_BY edge of the field vertex.
		assertEquals("int", count.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY).getBaseName());
		// LIMIT resolves to a FIELD vertex named LIMIT, found in the local graph after resolving.
		assertSame(local.findVertex(OntClass.FIELD, "LIMIT"), local.findVertex(OntClass.VARIABLE, "LIMIT#1").getFirstVertex(OntProperty.OVERWRITES));
		// zzz matches nothing locally, in a super classifier or as a field, so it gets no
		// OVERWRITES edge.
		assertNull(local.findVertex(OntClass.VARIABLE, "zzz#1").getFirstVertex(OntProperty.OVERWRITES));
		// The local graph has six VARIABLE vertices, and the summary counts five of them resolved.
		assertTrue(buffer.toString("UTF-8").contains("Variable Trace Resolver : local : 5/6 resolved"));
		// The log records the search for zzz, the one name with no match.
		assertTrue(log.toString().contains("Starting Search for : zzz"));
		// Resolving leaves the logic-model description of the statement vertex unchanged.
		assertEquals("eq-assign", local.findVertex(OntClass.COMPUTATIONALLOGIC, "s1").getXMLDescription("logic-model").getName());
	}
}
