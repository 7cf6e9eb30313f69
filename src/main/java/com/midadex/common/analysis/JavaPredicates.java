/*
 * Supplies IPredicate factories that test an element against a list of names. They check the name
 * of its previous or next sibling, its own text attribute, or the names of its ancestors or
 * children. Each call returns a new anonymous predicate that holds no state.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.predicate.IPredicate;
import com.midadex.framework.constants.CoreConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class JavaPredicates implements CoreConstants {

	public IPredicate hasPreviousNamedElement() {
		return new IPredicate() {
			@Override
			public boolean apply(ASTElement elem, String... names) {
				// With no previous element the predicate is false.
				ASTElement prev = elem.getPrevious();
				
				if (prev == null)
					return false;
				
				return prev.testName(names);
			}
		};
	}
	
	public IPredicate hasNextNamedElement() {
		return new IPredicate() {
			@Override
			public boolean apply(ASTElement elem, String... names) {
				ASTElement next = elem.getNext();
				
				if (next == null)
					return false;
				
				return next.testName(names);
			}
		};
	}
	
	public IPredicate hasTextValue() {
		return new IPredicate() {
			@Override
			public boolean apply(ASTElement elem, String... names) {
				// The names are compared with the text attribute as exact strings. With no names
				// given the set is empty and the result is false.
				Set<String> set = new HashSet<>(Arrays.asList(names));
				return set.contains(elem.getAttribute("text"));
			}
		};
	}
	
	public IPredicate hasAncestor() {
		return new IPredicate() {
			@Override
			public boolean apply(ASTElement elem, String... names) {
				return elem.hasAncestor(names);
			}
		};
	}
	
	public IPredicate hasChild() {
		return new IPredicate() {
			@Override
			public boolean apply(ASTElement elem, String... names) {
				return elem.hasChild(names);
			}
		};
	}
}
