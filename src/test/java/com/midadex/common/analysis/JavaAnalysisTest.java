/*
 * Feeds small Java sources through a local tokenizer that writes token-XML, builds an ASTJava from
 * it, and checks the resulting tree and the typed call targets. Each test first builds the AST
 * with buildAst against an in-memory Graph that holds the classifiers counted as existing types,
 * and only then queries the tree. The second test also calls buildSSA after buildAst, before
 * reading the target attributes. The describe helper flattens elements to name:text strings so
 * whole sequences can be compared in one assertion.
 */
package com.midadex.common.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The Java analysis of a token-XML source: the AST that ASTJava.buildAst makes of it, and the call
 * targets that ASTJava.buildSSA types from the variables' declarations.
 */
class JavaAnalysisTest {

	/**
	 * Words that become their own element name instead of identifier; short and if are among them,
	 * which lets the second test expect short as a data type and an if with a condition.
	 */
	private static final Set<String> KEYWORDS = Set.of("package", "import", "public", "private", "class", "int", "short",
			"this", "return", "new", "if");
	/**
	 * Element names for single-character punctuation; sources fed to tokens may use only these
	 * symbols besides + and !=, the two named in the chain below.
	 */
	private static final Map<String, String> SYMBOLS = Map.of(";", "semicolon", ".", "dot", "{", "body", "}", "end-body",
			"(", "left-parens", ")", "right-parens", ",", "comma", "<", "lt", ">", "gt", "=", "eq");

	/** The source as token-XML, a token an element, as a tokenizer writes it (README "Token-XML"). */
	private static ASTJava tokens(String source) {
		StringBuilder sb = new StringBuilder("<tokens>");
		// Alternatives are tried left to right at each position, with != before the
		// single-character catch-all so it stays one token; for example x != null gives
		// identifier, white-space, not-equals, white-space, identifier.
		Matcher m = Pattern.compile("\n|[ ]+|[A-Za-z_]\\w*|\\d+|!=|\\S").matcher(source);
		// Ids count every match from 1, spaces and newlines included, so each token element gets a
		// distinct id in source order.
		for (int id = 1; m.find(); id++) {
			String t = m.group();
			String name = t.equals("\n") ? "eol" : t.isBlank() ? "white-space" : KEYWORDS.contains(t) ? t
					: Character.isLetter(t.charAt(0)) ? "identifier" : Character.isDigit(t.charAt(0)) ? "numeric-literal"
					: t.equals("+") ? "plus" : t.equals("!=") ? "not-equals" : SYMBOLS.get(t);
			// Blank tokens keep their text in the #0A# and #20# form, and < and > are escaped so
			// type arguments such as List<String> stay valid inside the attribute.
			sb.append("<" + name + " id=\"" + id + "\" text=\"" + (t.isBlank() ? t.replace("\n", "#0A#").replace(" ", "#20#")
					: t.replace("<", "&lt;").replace(">", "&gt;")) + "\"/>");
		}
		return new ASTJava(new ByteArrayInputStream(sb.append("</tokens>").toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * An element without text shows as its name and a bare colon, as in eq: or parameter:.
	 */
	private static List<String> describe(List<ASTElement> elements) {
		return elements.stream().map(e -> e.getName() + ":" + e.getAttribute("text")).toList();
	}

	@Test
	void buildAstRecognisesPackageImportsClassFieldsMethodsParametersAndCalls() {
		ASTJava ast = tokens("package com.acme;\nimport java.util.List;\npublic class Caller {\n"
				+ "  private Callee callee;\n  public Caller(Callee callee) { this.callee = callee; }\n"
				+ "  public int run(List<String> names, int times) {\n    int total = callee.count(times);\n"
				+ "    callee.greet(names, total + 1);\n    return total;\n  }\n}\n");
		// Only com.acme.Callee is registered as a classifier, which lets the type Callee resolve
		// to its full name below.
		Graph graph = new Graph(VertexPersistence.MEMORY_BASED_VERTEX, "g");
		graph.findOrCreateVertex(OntClass.CLASSIFIER, "com.acme.Callee");

		// buildAst returns the constructor, the method and the two calls in source order; the
		// field and the class are not in that list.
		assertEquals(List.of("constructor:Caller", "transfer-target:run", "executable-identifier:callee.count",
				"executable-identifier:callee.greet"), describe(ast.buildAst("Caller", graph)));
		assertEquals(List.of("package:com.acme", "import:java.util.List"), describe(ast.getDescendantsOrSelf("package", "import")));
		assertEquals(List.of("class:com.acme.Caller"), describe(ast.getDescendantsOrSelf("class")));
		// The field: its type, and its name as the lhs of a declaration without value.
		ASTElement field = ast.getDescendantsOrSelf("body").get(0).getFirstChild("statement");
		// The field statement holds its modifier, its type and an eq whose lhs names the field.
		assertEquals(List.of("modifier:", "data-type:Callee", "eq:"), describe(field.getChildren()));
		assertEquals("identifier:callee", describe(field.getFirstChild("eq").getFirstChild("lhs").getChildren()).get(0));
		// The parameters: a type, with its type arguments, and a name typed from it.
		ASTElement run = ast.getDescendantsOrSelf("transfer-target").get(0);
		// The return type is the element just before the method.
		assertEquals(List.of("data-type:int", "transfer-target:run"), describe(List.of(run.getPrevious(), run)));
		assertEquals(List.of("data-type:List", "generic:", "data-type:String", "identifier:names", "data-type:int",
				"identifier:times"), describe(run.getChildren("parameter").getDescendants("data-type", "generic", "identifier")));
		// List resolves through the import to java.util.List, while Callee in the constructor
		// resolves through the graph to com.acme.Callee.
		assertEquals("java.util.List", run.getFirstChild("parameter").getLastChild().getAttribute("data-type"));
		assertEquals("com.acme.Callee", ast.getDescendantsOrSelf("constructor").get(0).getFirstChild("parameter").getLastChild()
				.getAttribute("data-type"));
		// A call's arguments, an expression among them as a binary tree; an assignment as lhs and rhs.
		ASTElement greet = ast.getDescendantsOrSelf("executable-identifier").get(1);
		// total + 1 becomes a plus with its two operands as children, inside the second parameter.
		assertEquals(List.of("parameter:", "identifier:names", "parameter:", "plus:+", "identifier:total", "numeric-literal:1"),
				describe(greet.getDescendants()));
		// The third eq: the first is the field, the second this.callee = callee, the third int
		// total = callee.count(times).
		assertEquals(List.of("lhs:", "identifier:total", "rhs:", "executable-identifier:callee.count", "parameter:",
				"identifier:times"), describe(ast.getDescendantsOrSelf("eq").get(2).getDescendants()));
	}

	@Test
	void shortIsATypeNotEqualsComparesOnlyFoundTypesAreLookedUpAndEachMethodTracesItsParameter() {
		// Here short is a field type, != a comparison, and Widget a parameter type the graph
		// lacks.
		ASTJava ast = tokens("package com.acme;\npublic class Caller {\n  private short level;\n"
				+ "  public void a(Callee x) { if (x != null) { x.count(); } }\n  public void b(String y, Widget w) { y.trim(); }\n}\n");
		Graph graph = new Graph(VertexPersistence.MEMORY_BASED_VERTEX, "g");
		graph.findOrCreateVertex(OntClass.CLASSIFIER, "com.acme.Callee");
		ast.buildAst("Caller", graph);
		ast.buildSSA();

		ASTElement field = ast.getDescendantsOrSelf("body").get(0).getFirstChild("statement");
		assertEquals(List.of("modifier:", "data-type:short", "eq:"), describe(field.getChildren()));
		// The condition keeps x != null flat as three children.
		assertEquals(List.of("identifier:x", "not-equals:!=", "identifier:null"),
				describe(ast.getDescendantsOrSelf("condition").get(0).getChildren()));
		// The unknown Widget is not taken for a type that exists.
		assertEquals(List.of("void", "Callee", "void", "String"), ast.getDescendantsOrSelf("data-type").getAttribute("original-text"));
		// A call on each method's own parameter is typed from that parameter.
		assertEquals(List.of("com.acme.Callee.count", "java.lang.String.trim"),
				ast.getDescendantsOrSelf("executable-identifier").getAttribute("target"));
	}
}
