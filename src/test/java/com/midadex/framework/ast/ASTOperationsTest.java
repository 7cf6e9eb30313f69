package com.midadex.framework.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.common.analysis.ASTJava;
import com.midadex.framework.predicate.PredicateLibrary;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The AST operations that the token-XML analysis builds its trees with.
 */
class ASTOperationsTest {

	/** A document of the tokens, each given as name or name:text. */
	private static ASTJava doc(String tokens) {
		StringBuilder sb = new StringBuilder("<t>");
		for (String token : tokens.split(" ")) {
			String[] parts = token.split(":", 2);
			sb.append("<" + parts[0] + (parts.length > 1 ? " text=\"" + parts[1] + "\"" : "") + "/>");
		}
		return new ASTJava(new ByteArrayInputStream(sb.append("</t>").toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** The tree below the element: each element as its text (else its name), its children in brackets. */
	private static String tree(ASTElement elem) {
		String self = elem.hasAttribute("text") ? elem.getAttribute("text") : elem.getName();
		return elem.hasChild() ? self + "(" + elem.getChildren().stream().map(ASTOperationsTest::tree)
				.collect(Collectors.joining(" ")) + ")" : self;
	}

	@Test
	void bracketsPairInnermostFirstStatementsEndAtTerminatorsAndCommasSeparateItems() {
		ASTJava ast = doc("identifier:f left-parens identifier:a comma left-parens identifier:b right-parens comma identifier:c"
				+ " right-parens semicolon right-parens body identifier:x semicolon end-body identifier:y semicolon");
		ast.balanceInstruction("body", "end-body");
		ast.balanceInstruction("left-parens", "right-parens");
		ast.isolateStatements("semicolon");
		ast.isolateCommaSeparatedFields();
		// The unmatched ")" stays; a statement starts after the block before it.
		assertEquals("t(statement(f left-parens(item(a) item(left-parens(b)) item(c))) right-parens body(statement(x))"
				+ " statement(y))", tree(ast.getDocumentElement()));
	}

	@Test
	void dottedNamesCombineOnePairAPassAndTypeArgumentsGroupUnderTheirType() {
		ASTJava ast = doc("identifier:a dot:. identifier:b dot:. identifier:c identifier:Map lt identifier:K comma"
				+ " identifier:List lt identifier:V gt gt identifier:m identifier:x lt identifier:y");
		assertEquals("[a.b]", ast.defineCombinedTokens("identifier", "identifier", "dot", "identifier").getAttribute("text")
				.toString());
		assertEquals("[a.b.c]", ast.defineCombinedTokens("identifier", "identifier", "dot", "identifier").getAttribute("text")
				.toString());
		ASTList owners = ast.recursivelyGroup(PredicateLibrary.buildJavaGenericsPredicate(), "generic");
		owners.getFirstChild("generic").removeChildren("lt", "gt");
		// A "<" without its ">", as in a comparison, is left alone.
		assertEquals("t(a.b.c Map(generic(K comma List(generic(V)))) m x lt y)", tree(ast.getDocumentElement()));
		// captureGeneralizations ends a list at its own ">", so a later comparison leaves later lists to themselves.
		ASTJava generic = doc("identifier:List lt identifier:String gt identifier:b gt identifier:c identifier:Set lt identifier:T gt");
		generic.captureGeneralizations(null);
		assertEquals("t(List(generialization(String)) b gt c Set(generialization(T)))", tree(generic.getDocumentElement()));
	}

	@Test
	void assignmentsAdoptTheirSidesAndOperatorsTheirOperandsLeftToRight() {
		ASTJava ast = doc("identifier:a plus-equals:+= identifier:b plus:+ identifier:c minus:- identifier:d");
		ast.processAssignment(ast.getDescendantsOrSelf("plus-equals").get(0));
		ast.groupOperators("plus", "minus");
		assertEquals("t(+=(lhs(a) rhs(-(+(b c) d))))", tree(ast.getDocumentElement()));
		ast.processCompoundAssign("plus-eq-assign", "plus");
		assertEquals("t(+=(lhs(a) rhs(plus(a -(+(b c) d)))))", tree(ast.getDocumentElement()));
		// Another compound operator keeps its kind too.
		ASTJava minus = doc("identifier:a minus-equals:-= identifier:b");
		minus.processAssignment(minus.getDescendantsOrSelf("minus-equals").get(0));
		minus.processCompoundAssign("minus-eq-assign", "minus");
		assertEquals("t(-=(lhs(a) rhs(minus(a b))))", tree(minus.getDocumentElement()));
		// Arguments not yet in items are wrapped in one; an element without arguments gives none.
		ASTJava call = doc("left-parens left-parens");
		call.getDescendantsOrSelf("left-parens").get(0).appendChild(call.createElement("identifier").setAttribute("text", "x"));
		assertEquals(1, call.getDescendantsOrSelf("left-parens").ensureChildWrapping("item").size());
		assertEquals("t(left-parens(item(x)) left-parens)", tree(call.getDocumentElement()));
	}
}
