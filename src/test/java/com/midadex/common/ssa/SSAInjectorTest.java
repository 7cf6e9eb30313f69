/*
 * Checks two things. First, that SSAInjector, asked to inject for an identifier, adds one
 * assignment that copies the variable under its next SSA name before the later use, and that a
 * repeated request adds no second copy. Second, that an AST resolves back to compact program text
 * with operators between their operands and bracket and argument groups closed.
 */
package com.midadex.common.ssa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.ssa.SSAGenerator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * SSA names and the copies that SSAInjector puts before the later uses of a variable, and the
 * source text that an AST resolves back to.
 */
class SSAInjectorTest {

	/**
	 * Reads the XML through a UTF-8 byte stream, the form the ASTDocument constructor takes.
	 */
	private static ASTDocument parse(String xml) {
		return new ASTDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void aCopyWithTheNextSsaNameGoesBeforeTheLaterUseOnceOnly() {
		ASTDocument ast = parse("<body>"
				+ "<eq-assign text=\"=\"><lhs><identifier text=\"x\" line-count=\"1\"/></lhs><rhs><number text=\"1\"/></rhs></eq-assign>"
				+ "<eq-assign text=\"=\"><lhs><identifier text=\"y\"/></lhs><rhs><plus text=\"+\"><identifier text=\"x\" line-count=\"2\"/>"
				+ "<number text=\"1\"/></plus></rhs></eq-assign></body>");
		SSAGenerator generator = new SSAGenerator();
		// The generator starts x at x_0, so the copy injected below takes x_1 and the next request
		// afterwards gives x_2.
		assertEquals("x_0", generator.getName("x"));
		SSAInjector injector = new SSAInjector(generator);
		ASTElement x = ast.getDescendantsOrSelf("identifier").getFirstElement();
		// With false nothing is added, and the body keeps its two assignments.
		injector.injectSSAInstance(x, false);
		assertEquals(2, ast.getDocumentElement().getChildren().size());
		// With true a copy goes in, but the second call for the same element adds nothing, so the
		// body ends with three children, not four.
		injector.injectSSAInstance(x, true);
		injector.injectSSAInstance(x, true);

		// Index 1 lies between the assignment of x and the assignment of y that reads x, so the
		// copy stands just before that later use.
		ASTElement injected = ast.getDocumentElement().getChildren().get(1);
		assertEquals(3, ast.getDocumentElement().getChildren().size());
		// The XML declaration is stripped before comparing. The copy takes line-count 2 from the
		// later use, its left side bears the new SSA name x_1, and its right side stays the plain
		// x.
		assertEquals("<eq-assign line-count=\"2\" sub-type=\"injection\"><lhs line-count=\"2\"><identifier line-count=\"2\" ssa=\"x_1\" text=\"x\"/>"
				+ "</lhs><rhs line-count=\"2\"><identifier line-count=\"2\" text=\"x\"/></rhs></eq-assign>",
				injected.serialize(false).replaceAll("<\\?xml[^>]*>", ""));
		assertEquals("x_2", generator.incrementName("x"));
	}

	@Test
	void operatorsStandBetweenTheirOperandsAndGroupsAreClosed() {
		ASTDocument ast = parse("<eq-assign text=\"=\"><lhs><identifier text=\"byte\"><left-bracket text=\"[\"/>"
				+ "<left-bracket text=\"[\"/></identifier><identifier text=\"y\"/></lhs><rhs><executable-identifier text=\"foo\">"
				+ "<left-parens text=\"(\"><item><identifier text=\"a#20#\"/></item><item><plus text=\"+\"><identifier text=\"b\"/>"
				+ "<number text=\"1\"/></plus></item></left-parens></executable-identifier></rhs></eq-assign>");
		// Tokens are joined without spaces, + stands between b and 1, each left bracket gets its
		// closing one, the argument list is closed, and the identifier a#20# comes out as "a" and
		// a space before the comma.
		assertEquals("byte[][]y=foo(a ,b+1)", ast.getDocumentElement().resolveBinaryTree(new TreeResolverConfig(DisplayType.PROGRAM_TEXT)));
	}
}
