package com.midadex.framework.predicate;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.predicate.IPredicate;

import java.util.Set;

/**
 * Predicates shared by the language analyses.
 */
public class PredicateLibrary {

	/** The tokens that may stand between the "<" and ">" of a Java type argument list. */
	private static final Set<String> GENERIC_TOKENS = Set.of("identifier", "comma", "lt", "gt", "extends", "super",
			"left-bracket", "ampersand", "generic");

	/**
	 * True for a "<" that opens a type argument list: a name comes just before it, and the siblings
	 * after it up to its matching ">" are all type tokens ("List<String>", "Map<K, List<V>>"). A
	 * comparison such as "a < b)" has no matching ">" and is not one.
	 */
	public static IPredicate buildJavaGenericsPredicate() {
		return new IPredicate() {
			@Override
			public boolean apply(ASTElement elem, String... names) {
				if (!elem.testName("lt") || !elem.hasPrevious() || !elem.getPrevious().testName("identifier")) {
					return false;
				}
				int depth = 0;
				for (ASTElement next = elem; next != null; next = next.getNext()) {
					if (!GENERIC_TOKENS.contains(next.getName())) {
						return false;
					}
					depth += next.testName("lt") ? 1 : next.testName("gt") ? -1 : 0;
					if (depth == 0) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
