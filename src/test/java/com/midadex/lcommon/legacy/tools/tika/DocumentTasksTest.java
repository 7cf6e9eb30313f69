/*
 * Runs each document task from a one- or two-batch workflow on small XHTML, text or JSON inputs,
 * and checks its JSON, GraphML, HTML or workbook output. It also checks
 * GraphUtils.collapseGraphToBranchPoints directly on an in-memory graph. JSON results are parsed
 * and reprinted by Gson before comparing, so the spacing in the files does not matter.
 */
package com.midadex.lcommon.legacy.tools.tika;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.readXlsx;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.utilities.graphml.GraphUtils;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document tasks, each run from a workflow on XHTML, text or JSON, and the graph rule they
 * rest on.
 */
class DocumentTasksTest {

	/**
	 * Package prefix shared by the task class names passed to batch.
	 */
	private static final String TIKA = "com.midadex.lcommon.legacy.tools.tika.task.impl.";

	@TempDir
	Path dir;

	private static String xhtml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head>\n<body>"
				+ body + "</body></html>";
	}

	/** A table row as JSON: lev, dec, hex, label, b, byteLength, bit, mpu, nameNDesc. */
	private static String row(String... cells) {
		// Cells map to these nine names by position. Fewer than nine cells throws
		// ArrayIndexOutOfBoundsException, and any extra cells are ignored.
		String[] names = { "lev", "dec", "hex", "label", "b", "byteLength", "bit", "mpu", "nameNDesc" };
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			fields.add("\"" + names[i] + "\": \"" + cells[i] + "\"");
		}
		return "{" + String.join(", ", fields) + "}";
	}

	private static String json(Path dir, String path) throws Exception {
		// Gson prints the parsed JSON compactly, with no spaces between tokens; later replace
		// calls either strip spaces or add them to match.
		return JsonParser.parseString(read(dir, path)).toString();
	}

	@Test
	void documentLinksJoinEachDocumentToTheIdsItsParagraphsName() throws Exception {
		// The file name A_01_X1_v2 yields the id A-01-X1: underscores become hyphens and the _v2
		// suffix is left out. Ids in the first and third paragraphs are collected with hyphens,
		// but A_03_Z3 in the second paragraph is expected to be left out.
		write(dir, "in/A_01_X1_v2.xhtml", xhtml("<p>See A-02-Y2 (screens).</p>\n<p>Not A_03_Z3.</p>\n<p>Also A-04-W4 and A_05_V5.</p>\n"));
		write(dir, "in/A_02_Y2.xhtml", xhtml("<p>From A-01-X1.</p>"));
		run(dir, batch("com.midadex.common.task.VertexEnvironmentMemory", null, null, "vertex-field", "calls")
				+ batch(TIKA + "CaptureDocumentLinksImpl", "in:xhtml", "out:xml", "target-json-1", "out/links.json",
						"target-graphml", "out/links.graphml"));
		// Each document maps to the ids it names, in the order they appear. A-02-Y2 names A-01-X1
		// back, so the link goes both ways.
		assertEquals("{\"map\":{\"A-01-X1\":[\"A-02-Y2\",\"A-04-W4\",\"A-05-V5\"],\"A-02-Y2\":[\"A-01-X1\"]}}", json(dir, "out/links.json"));
		String graphml = read(dir, "out/links.graphml");
		// Each id becomes a PACKAGE vertex and each link a CALLS edge.
		assertTrue(graphml.contains("source=\"PACKAGE.A-01-X1\" target=\"PACKAGE.A-02-Y2\"><data key=\"relation\">CALLS"));
		assertTrue(graphml.contains("source=\"PACKAGE.A-02-Y2\" target=\"PACKAGE.A-01-X1\""));
		// Each source is also written under out with extension xml, with its body unchanged.
		assertTrue(read(dir, "out/A_02_Y2.xml").contains("<p>From A-01-X1.</p>"));
	}

	@Test
	void dataDictionarySplitsDescriptionsIntoTermsAtTheirBranchPoints() throws Exception {
		// Each entry is a name, a type such as NUMBER(8), short text ending in a period, then the
		// description. ZIP CODE is spread over three paragraphs, and the FILLER entry is expected
		// to be left out.
		write(dir, "in/dict.xhtml", xhtml("<p>CUST_ID NUMBER(8) Key. CUSTOMER ACCOUNT NUMBER</p>"
				+ "<p>CUST_NAME VARCHAR(40) Text. CUSTOMER ACCOUNT NAME</p><p>ZIP CODE</p><p>CHAR(5)</p><p>POSTAL CODE N</p>"
				+ "<p>FILLER CHAR(2) Pad. FILLER SPACE</p>"));
		// fix.json adds ORD_DT, which no paragraph has. keep.txt names "postal code" as one term
		// despite its extra spaces.
		write(dir, "fix.json", "{\"list\": [{\"name\": \"ORD_DT\", \"value\": \"CUSTOMER ORDER DATE\"}]}");
		write(dir, "keep.txt", "postal   code\n\n");
		run(dir, batch(TIKA + "ExtractDataDictionaryImpl", "in:xhtml", null, "source-json", "fix.json", "source-text", "keep.txt",
				"target-graphml-1", "out/terms.graphml", "target-graphml-2", "out/short.graphml", "target-json-1", "out/terms.json",
				"target-xlsx-1", "out/dictionary.xlsx", "target-xlsx-2", "out/terms.xlsx"));
		// ZIP CODE becomes ZIPCODE and the kept phrase is joined with an underscore. ORD_DT has no
		// frequency because it comes only from fix.json.
		assertEquals(List.of("Variable Name|Description|Frequency", "CUST_ID|CUSTOMER ACCOUNT NUMBER|#1",
				"CUST_NAME|CUSTOMER ACCOUNT NAME|#1", "ORD_DT|CUSTOMER ORDER DATE|", "ZIPCODE|POSTAL_CODE|#1"),
				readXlsx(dir, "out/dictionary.xlsx"));
		// Terms are title-cased, and the sheet always has ten term columns whatever the number of
		// terms.
		assertEquals(List.of("Variable Name|Term 1|Term 2|Term 3|Term 4|Term 5|Term 6|Term 7|Term 8|Term 9|Term 10",
				"CUST_NAME|Customer|Account|Name|||||||", "CUST_ID|Customer|Account|Number|||||||",
				"ORD_DT|Customer|Order Date||||||||", "ZIPCODE|Postal Code|||||||||"), readXlsx(dir, "out/terms.xlsx"));
		// Words stay separate where the word tree branches: CUSTOMER leads to ACCOUNT and ORDER,
		// and ACCOUNT leads to NUMBER and NAME. ORDER has only DATE after it, so the two merge
		// into ORDER.DATE.
		assertEquals("{\"entries\":{\"CUST_ID\":[\"CUSTOMER\",\"ACCOUNT\",\"NUMBER\"],\"CUST_NAME\":[\"CUSTOMER\",\"ACCOUNT\",\"NAME\"],"
				+ "\"ORD_DT\":[\"CUSTOMER\",\"ORDER.DATE\"],\"ZIPCODE\":[\"POSTAL_CODE\"]}}", json(dir, "out/terms.json"));
		// The ORDER.DATE vertex hangs straight off CUSTOMER, with no ORDER vertex between them.
		assertTrue(read(dir, "out/terms.graphml").contains("source=\"FIELD.CUSTOMER\" target=\"FIELD.CUSTOMER.ORDER.DATE\""));
		// The short graph keys each node by its full path plus its label.
		assertTrue(read(dir, "out/short.graphml").contains("<node id=\"FIELD.CUSTOMER.ORDER.DATE.Order Date\"><data key=\"label\">Order Date<"));
	}

	@Test
	void dataDictionaryNamesAVariableLengthBinaryColumnByTheWordBeforeItsType() throws Exception {
		// PHOTO comes just before VARBINARY(200), so it becomes the variable name.
		write(dir, "in/dict.xhtml", xhtml("<p>PHOTO VARBINARY(200) Img. CUSTOMER PHOTO</p>"));
		run(dir, batch(TIKA + "ExtractDataDictionaryImpl", "in:xhtml", null, "target-graphml-1", "out/terms.graphml",
				"target-graphml-2", "out/short.graphml", "target-json-1", "out/terms.json", "target-xlsx-1", "out/dictionary.xlsx",
				"target-xlsx-2", "out/terms.xlsx"));
		assertEquals(List.of("Variable Name|Description|Frequency", "PHOTO|CUSTOMER PHOTO|#1"), readXlsx(dir, "out/dictionary.xlsx"));
	}

	@Test
	void tableDetailsTakeTheRowsAfterTheLayoutHeading() throws Exception {
		// The EARLY row comes before the heading and is expected to be skipped, as are the dash
		// line and the two-cell row; only REC remains.
		write(dir, "in/m.txt", "|1|0|00|EARLY|1|4||X|Before the heading|\nDATA RECORD DETAILED LAYOUT\n|----|----|\n"
				+ "|1|0|00|REC|1|4||X|Record|\n|short|row|\n");
		run(dir, batch(TIKA + "ExtractTableDetailsImpl", "in:txt", null, "target-json-1", "out/rows.json"));
		// Spaces are removed on both sides, so only the content is compared.
		assertEquals("[" + row("1", "0", "00", "REC", "1", "4", "", "X", "Record").replace(" ", "") + "]",
				json(dir, "out/rows.json").replace(" ", ""));
	}

	@Test
	void tableContentsJoinDescriptionOnlyRowsToTheRowBefore() throws Exception {
		// The second and fourth rows have a description and nothing else.
		write(dir, "rows.json", "[" + row("1", "0", "00", "A", "1", "4", "", "X", "a") + "," + row("", "", "", "", "", "", "", "", "b") + ","
				+ row("2", "4", "04", "C", "1", "1", "", "Y", "c") + "," + row("", "", "", "", "", "", "", "", "d") + "]");
		run(dir, batch(TIKA + "MergeTableContentsImpl", null, null, "source-path", "rows.json", "target-json-1", "out/merged.json"));
		// Each joined description starts with a space, so a and b give " a b". The replace calls
		// add the spaces that row() puts after colons and commas.
		assertEquals("[" + row("1", "0", "00", "A", "1", "4", "", "X", " a b") + "," + row("2", "4", "04", "C", "1", "1", "", "Y", " c d") + "]",
				json(dir, "out/merged.json").replace("\":\"", "\": \"").replace("\",\"", "\", \""));
	}

	@Test
	void bitQualifiersJoinTheRowsOfBitsZeroToSevenIntoOne() throws Exception {
		// An empty bit gives the key "@", and a single bit "3" gives one key. F's ranges 0-5 and
		// 6-7 together cover bits 0 to 7.
		write(dir, "rows.json", "[" + row("1", "0", "00", "A", "1", "4", "", "X", "whole") + "," + row("2", "5", "05", "G", "1", "1", "3", "R", "alone")
				+ "," + row("2", "4", "04", "F", "1", "1", "0-5", "P", "low") + "," + row("2", "4", "04", "F", "1", "1", "6-7", "Q", "high") + "]");
		run(dir, batch(TIKA + "MergeBitsQualiifiers", null, null, "source-path", "rows.json", "target-json-2", "out/bits.json"));
		String bits = json(dir, "out/bits.json");
		assertTrue(bits.startsWith("[{\"lev\":\"1\",\"dec\":\"0\",\"hex\":\"00\",\"label\":\"A\",\"b\":\"1\",\"byteLength\":\"4\","
				+ "\"bitDescMap\":{\"@\":{\"mpu\":\"X\",\"nameNDesc\":\"whole\"}}},{\"lev\":\"2\",\"dec\":\"5\""), bits);
		assertTrue(bits.contains("\"bitDescMap\":{\"3\":{\"mpu\":\"R\",\"nameNDesc\":\"alone\"}}},{\"lev\":\"2\",\"dec\":\"4\""), bits);
		for (int bit = 0; bit < 8; bit++) {
			assertTrue(bits.contains("\"" + bit + "\":{\"mpu\":\"" + (bit < 6 ? "P\",\"nameNDesc\":\"low" : "Q\",\"nameNDesc\":\"high") + "\"}"));
		}
		// F's two rows become one, so four inputs give three rows.
		assertEquals(3, JsonParser.parseString(bits).getAsJsonArray().size());
	}

	@Test
	void bitQualifiersListAWholeByteRowAndEachRowAfterAClosedGroup() throws Exception {
		// F covers bits 0-7 in one row, while H needs two rows to do so. K and L each cover one
		// bit and are listed on their own, and rows with no bit get "@".
		write(dir, "rows.json", "[" + row("2", "4", "04", "F", "1", "1", "0-7", "P", "flags") + "," + row("2", "5", "05", "G", "1", "1", "", "X", "plain")
				+ "," + row("2", "6", "06", "H", "1", "1", "0-3", "A", "low") + "," + row("2", "6", "06", "H", "1", "1", "4-7", "B", "high") + ","
				+ row("2", "7", "07", "K", "1", "1", "3", "C", "mid") + "," + row("2", "8", "08", "L", "1", "1", "7", "D", "top") + ","
				+ row("2", "9", "09", "M", "1", "1", "", "E", "last") + "]");
		run(dir, batch(TIKA + "MergeBitsQualiifiers", null, null, "source-path", "rows.json", "target-json-2", "out/bits.json"));
		List<String> rows = new ArrayList<>();
		for (var entry : JsonParser.parseString(read(dir, "out/bits.json")).getAsJsonArray()) {
			var row = entry.getAsJsonObject();
			// Keys are sorted through a TreeSet so the check does not depend on key order in the
			// JSON.
			rows.add(row.get("label").getAsString() + new TreeSet<>(row.getAsJsonObject("bitDescMap").keySet()));
		}
		assertEquals(List.of("F[0, 1, 2, 3, 4, 5, 6, 7]", "G[@]", "H[0, 1, 2, 3, 4, 5, 6, 7]", "K[3]", "L[7]", "M[@]"), rows);
	}

	@Test
	void unwantedTableContentsDropRowsWhoseLevelIsNoNumber() throws Exception {
		// The first row's lev "LEV" is not a number, so it is dropped; the second row has two
		// bits.
		write(dir, "bits.json", "[{\"lev\":\"LEV\",\"bitDescMap\":{\"BIT\":{\"mpu\":\"MPU\",\"nameNDesc\":\"NAME\"}}},"
				+ "{\"lev\":\"2\",\"label\":\"F\",\"byteLength\":\"1\",\"bitDescMap\":{\"0\":{\"mpu\":\"P\",\"nameNDesc\":\"low\"},"
				+ "\"1\":{\"mpu\":\"Q\",\"nameNDesc\":\"high\"}}}]");
		run(dir, batch(TIKA + "RemoveUnwantedTableContentsImpl", null, null, "source-path", "bits.json", "target-json-3", "out/kept.json",
				"target-html-1", "out/kept.html"));
		assertEquals("[{\"lev\":\"2\",\"label\":\"F\",\"byteLength\":\"1\",\"bitDescMap\":{\"0\":{\"mpu\":\"P\",\"nameNDesc\":\"low\"},"
				+ "\"1\":{\"mpu\":\"Q\",\"nameNDesc\":\"high\"}}}]", json(dir, "out/kept.json"));
		String html = read(dir, "out/kept.html");
		// The row's leading cells span its two bit rows, and each bit then gets its own table row.
		assertTrue(html.contains("<tr><td rowspan=\"2\">1</td>\n<td rowspan=\"2\">2</td>"), html);
		assertTrue(html.contains("<td>0</td>\n<td>P</td>\n<td>low</td>\n</tr>\n<tr><td>1</td>\n<td>Q</td>\n<td>high</td>"), html);
	}

	@Test
	void collapsingKeepsBranchPointsKeptVerticesAndEnds() {
		Graph graph = new Graph(VertexPersistence.MEMORY_BASED_VERTEX, "g");
		Vertex a = graph.findOrCreateVertex(OntClass.FIELD, "A");
		Vertex ab = graph.findOrCreateVertex(OntClass.FIELD, "A.B");
		Vertex abc = graph.findOrCreateVertex(OntClass.FIELD, "A.B.C");
		Vertex abcd = graph.findOrCreateVertex(OntClass.FIELD, "A.B.C.D");
		Vertex abce = graph.findOrCreateVertex(OntClass.FIELD, "A.B.C.E");
		Vertex x = graph.findOrCreateVertex(OntClass.FIELD, "X");
		Vertex xy = graph.findOrCreateVertex(OntClass.FIELD, "X.Y");
		// Builds a chain A, A.B, A.B.C that branches to D and E, plus a separate chain X to X.Y.
		a.addEdge(OntProperty.CONTAINS, ab);
		ab.addEdge(OntProperty.CONTAINS, abc);
		abc.addEdge(OntProperty.CONTAINS, abcd);
		abc.addEdge(OntProperty.CONTAINS, abce);
		x.addEdge(OntProperty.CONTAINS, xy);
		GraphUtils.collapseGraphToBranchPoints(graph, Set.of(a));
		// A.B and X each have one child and are not kept, so both go. A.B.C stays as a branch
		// point, and D, E and X.Y stay as ends.
		assertEquals(List.of(a, abc, abcd, abce, xy), graph.getVertices());
		// A now contains A.B.C directly, and A.B.C points back to A.
		assertEquals(abc, a.getFirstVertex(OntProperty.CONTAINS));
		assertEquals(a, abc.getFirstVertex(OntProperty.CONTAINED_BY));
		// X.Y loses its only edge when X is removed.
		assertEquals(List.of(), xy.getEdges());
		assertEquals(1, a.getEdges().size());
	}
}
