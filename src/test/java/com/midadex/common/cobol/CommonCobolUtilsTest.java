/*
 * Calls the static CommonCobolUtils helpers directly on AST documents parsed from inline XML and
 * on one data division model read by Gson from JSON. The rewriting helpers change the document's
 * element list in place, so each test serialises the same document afterwards and compares it with
 * the expected XML. The range helpers work on plain string lists. extractCallParameterDependencies
 * also needs a TaskSupportImpl over a temporary folder, and the test reads back the file it writes
 * under target-json-3.
 */
package com.midadex.common.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.core.FileAdapterInput;
import com.midadex.framework.core.FileAdapterOutput;
import com.midadex.framework.data.DataDivisionModelList;
import com.midadex.framework.metrics.TaskSupportImpl;
import com.midadex.framework.standalone.ParameterSettings;
import com.midadex.framework.standalone.SortedName2ParameterSettings;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each purpose of the COBOL library, on an AST and a data division model built here.
 */
class CommonCobolUtilsTest {

	/** WS-FLAG holds the condition FLAG-ON (VALUE 'Y'); WS-MODE holds MODE-BLANK (VALUE SPACES); two constants. */
	private static final DataDivisionModelList DDML = new Gson().fromJson("{'records': ["
			+ "{'level': 1, 'name': 'WS-REC', 'children': ["
			+ "  {'level': 5, 'name': 'WS-FLAG', 'byteLength': 1, 'children': [{'level': 88, 'name': 'FLAG-ON', 'values': ['Y']}]},"
			+ "  {'level': 5, 'name': 'WS-MODE', 'byteLength': 3, 'children': [{'level': 88, 'name': 'MODE-BLANK', 'values': ['SPACES']}]}]},"
			+ "{'level': 77, 'name': 'WS-NAME', 'values': ['ABC']},"
			+ "{'level': 77, 'name': 'WS-MAX', 'values': ['10']},"
			+ "{'level': 77, 'name': 'WS-SET', 'values': ['1']}]}", DataDivisionModelList.class);

	/**
	 * A fresh folder per test for the source file and the JSON output.
	 */
	@TempDir
	Path dir;

	private static ASTDocument ast(String xml) {
		return new ASTDocument(StreamUtilities.stringToInputStream(xml));
	}

	/**
	 * Drops the XML declaration so expected strings can start at the root; callers also swap
	 * double quotes for single ones to match the literals.
	 */
	private static String xml(ASTDocument doc) {
		return doc.serialize(false).replaceFirst("<\\?xml[^>]*>", "");
	}

	@Test
	void processLevel88RewritesConditionNamesAsTheParentFieldAndItsValue() {
		// Four uses of condition names: set to TRUE, tested bare, compared with TRUE, and used in
		// a gt.
		ASTDocument doc = ast("<p>"
				+ "<eq-assign><lhs><identifier text='MODE-BLANK'/></lhs><rhs><true text='TRUE'/></rhs></eq-assign>"
				+ "<if><condition><identifier text='FLAG-ON'/></condition></if>"
				+ "<if><condition><eq-compare><identifier text='FLAG-ON'/><true/></eq-compare></condition></if>"
				+ "<if><condition><gt><identifier text='FLAG-ON'/></gt></condition></if></p>");
		CommonCobolUtils.processLevel88(DDML, doc.getElementList());
		// Expected: the condition name is replaced by its parent field and TRUE by the condition's
		// value, SPACES becoming three spaces to fill the three-byte WS-MODE; a bare test becomes
		// an eq-compare; the gt is left as it was.
		assertEquals("<p>"
				+ "<eq-assign><lhs><identifier original-text='MODE-BLANK' original-type='level88' text='WS-MODE'/></lhs>"
				+ "<rhs><single-quoted-string original-text='TRUE' original-type='level88' text='   '/></rhs></eq-assign>"
				+ "<if><condition><eq-compare><identifier original-text='FLAG-ON' original-type='level88' text='WS-FLAG'/>"
				+ "<single-quoted-string original-type='level88' text='Y'/></eq-compare></condition></if>"
				+ "<if><condition><eq-compare><identifier original-text='FLAG-ON' original-type='level88' text='WS-FLAG'/>"
				+ "<single-quoted-string original-type='level88' text='Y'/></eq-compare></condition></if>"
				+ "<if><condition><gt><identifier text='FLAG-ON'/></gt></condition></if></p>", xml(doc).replace('"', '\''));
	}

	@Test
	void processLiteralsInlinesConstantsThatAreNeverAssigned() {
		// WS-NAME and WS-MAX are only read, while WS-SET is also the lhs of an assignment.
		ASTDocument doc = ast("<p><identifier text='WS-NAME'/><identifier text='WS-MAX'/><identifier text='WS-SET'/>"
				+ "<eq-assign><lhs><identifier text='WS-SET'/></lhs></eq-assign></p>");
		CommonCobolUtils.processLiterals(DDML, doc.getElementList());
		// Constants become literals of their kind, ABC a quoted string and 10 a number, keeping
		// the old name and text; WS-SET, being assigned, stays an identifier everywhere.
		assertEquals("<p><single-quoted-string original-name='identifier' original-text='WS-NAME' text='ABC'/>"
				+ "<number original-name='identifier' original-text='WS-MAX' text='10'/><identifier text='WS-SET'/>"
				+ "<eq-assign><lhs><identifier text='WS-SET'/></lhs></eq-assign></p>", xml(doc).replace('"', '\''));
	}

	@Test
	void groupSetsFoldsAnOrChainOfLiteralsIntoOneLogicGroup() {
		// Three literals joined by OR, then OR X with an identifier.
		ASTDocument doc = ast("<c><single-quoted-string text='A'/><or text='OR'/><single-quoted-string text='B'/>"
				+ "<or text='OR'/><space text='SPACE'/><or text='OR'/><identifier text='X'/></c>");
		CommonCobolUtils.groupSets(doc.getElementList());
		// The run of literals folds into one logic-group with an item each; the chain ends at the
		// identifier, which keeps its OR outside the group.
		assertEquals("<c><logic-group><item><single-quoted-string text='A'/></item><item><single-quoted-string text='B'/></item>"
				+ "<item><space text='SPACE'/></item></logic-group><or text='OR'/><identifier text='X'/></c>", xml(doc).replace('"', '\''));
	}

	@Test
	void thruRangesAreJoinedExpandedAndCollapsed() {
		// THRU between 1 and 5 joins them as 1-5; a THRU with no value on one side, at the start
		// or the end, is dropped.
		assertEquals(List.of("1-5", "7"), CommonCobolUtils.resolveThru(new ArrayList<>(List.of("THRU", "1", "THRU", "5", "7", "THRU"))));

		List<String> numbers = new ArrayList<>(List.of("8", "12"));
		// Fills the values between 8 and 12 into the list; the assertion compares exact strings,
		// so the padded 9 must match as written.
		CommonCobolUtils.processPureNumber(numbers, List.of(), 1, "8", "12");
		assertEquals(List.of("8", "9 ", "10", "11", "12"), numbers);

		List<String> prefixed = new ArrayList<>(List.of("A01X", "A04X"));
		// A two-digit number between a fixed prefix and suffix is counted up with its width kept:
		// A01X to A04X.
		CommonCobolUtils.processPrefixedSuffixedValues(prefixed, List.of(), 1, "A01X", "A04X");
		assertEquals(List.of("A01X", "A02X", "A03X", "A04X"), prefixed);

		List<String> letters = new ArrayList<>(List.of("A", "D"));
		// With single letters the letter itself is stepped, A to D.
		CommonCobolUtils.processPrefixedSuffixedValues(letters, List.of(), 1, "A", "D");
		assertEquals(List.of("A", "B", "C", "D"), letters);

		// Values are sorted numerically, not as text, before runs of consecutive values collapse:
		// 1, 2, 3 to 1-3 and 10, 11 to 10-11, while 5 stays alone.
		assertEquals("1-3,5,10-11", CommonCobolUtils.collapseThru(new ArrayList<>(Arrays.asList("10", "3", "1", "11", "2", "5"))));
		// Letters collapse the same way: A, B, C to A-C, then X.
		assertEquals("A-C,X", CommonCobolUtils.collapseThru(new ArrayList<>(Arrays.asList("B", "X", "A", "C"))));
	}

	@Test
	void extractCallParameterDependenciesMapsEachNameInACallParameterToIt() throws Exception {
		SortedName2ParameterSettings parameters = new SortedName2ParameterSettings();
		// The output key the dependency map is written under.
		parameters.put("target-json-3", new ParameterSettings("deps.json", null));
		// An empty source file so the input adapter has one to point at.
		File source = Files.writeString(dir.resolve("PGM1.cbl"), "").toFile();
		FileAdapterOutput output = new FileAdapterOutput("", dir.toFile(), "", null);
		TaskSupportImpl support = new TaskSupportImpl(new FileAdapterInput(dir.toString(), dir.toFile(), source, parameters,
				new SortedName2ParameterSettings()), output);
		// Only the call-marked executable-identifier counts: WS-REC is in the model, WS-NOPE is
		// not, and WS-NAME sits in a plain call element.
		ASTDocument doc = ast("<p><executable-identifier original-name='call'><parameter><identifier text='WS-REC'/></parameter>"
				+ "<parameter><identifier text='WS-NOPE'/></parameter></executable-identifier>"
				+ "<call><parameter><identifier text='WS-NAME'/></parameter></call></p>");

		Map<String, Set<String>> map = CommonCobolUtils.extractCallParameterDependencies(support, DDML, doc.getElementList());
		// The output is closed, ending the task's writing, before deps.json is read below.
		output.close();

		Set<String> rec = Set.of("WS-REC");
		// Every name under WS-REC, its fields and their condition names, maps back to the record;
		// WS-NOPE and WS-NAME have no entry.
		Map<String, Set<String>> expected = Map.of("WS-REC", rec, "WS-FLAG", rec, "FLAG-ON", rec, "WS-MODE", rec, "MODE-BLANK", rec);
		assertEquals(expected, map);
		// The file holds the same keys as the returned map.
		assertEquals(expected.keySet(), new Gson().fromJson(Files.readString(dir.resolve("deps.json")), Map.class).keySet());
	}
}
