package com.midadex.framework.ast;

import com.midadex.framework.ast.predicate.IPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * A list of elements with chained operations. Each operation returns a new list and leaves this
 * one as it is; the elements it maps to are kept in order, each once. Names are matched as in
 * ASTElement.
 */
public class ASTList extends ArrayList<ASTElement> {

	private static final long serialVersionUID = 1L;

	public ASTList() {
	}

	private ASTList(Collection<ASTElement> elements) {
		super(elements);
	}

	public ASTElement getFirstElement() {
		return isEmpty() ? null : get(0);
	}

	public ASTElement getLastElement() {
		return isEmpty() ? null : get(size() - 1);
	}

	/** Runs the processor on each element, in order. */
	public ASTList process(ASTCustomProcessor processor) {
		for (ASTElement elem : this) {
			processor.process(elem);
		}
		return this;
	}

	/** The elements with one of the names. */
	public ASTList retain(String... names) {
		return map(elem -> elem.testName(names) ? List.of(elem) : List.of());
	}

	/** The elements with none of the names. */
	public ASTList removeElement(String... names) {
		return map(elem -> elem.testName(names) ? List.of() : List.of(elem));
	}

	/** The elements whose attribute has one of the values; with no values, those that have the attribute. */
	public ASTList retainWithAttributes(String attribute, String... values) {
		if (values.length == 0) {
			return retainWithAttribute(attribute);
		}
		return retainWithAttributes(attribute, new LinkedHashSet<>(Arrays.asList(values)));
	}

	public ASTList retainWithAttributes(String attribute, Collection<String> values) {
		return map(elem -> elem.hasAttribute(attribute) && values.contains(elem.getAttribute(attribute)) ? List.of(elem) : List.of());
	}

	/** The elements whose attribute contains one of the values. */
	public ASTList retainWithAttributesContaining(String attribute, String... values) {
		return retainWithAttributesContaining(attribute, Arrays.asList(values));
	}

	public ASTList retainWithAttributesContaining(String attribute, Collection<String> values) {
		return map(elem -> values.stream().anyMatch(elem.getAttribute(attribute)::contains) ? List.of(elem) : List.of());
	}

	/** The elements whose text is one of the texts. */
	public ASTList retain(Collection<String> texts) {
		return retainWithAttributes("text", texts);
	}

	/** The attribute's values, in order, of the elements that have it. */
	public List<String> getAttribute(String name) {
		List<String> result = new ArrayList<>();
		for (ASTElement elem : this) {
			if (elem.hasAttribute(name)) {
				result.add(elem.getAttribute(name));
			}
		}
		return result;
	}

	public ASTList getParent(String... names) {
		return map(elem -> listOf(elem.getParent(names)));
	}

	public ASTList getAncestors(String... names) {
		return map(elem -> elem.getAncestors(names));
	}

	public ASTList getChildren(String... names) {
		return map(elem -> elem.getChildren(names));
	}

	public ASTList getFirstChild(String... names) {
		return map(elem -> listOf(elem.getFirstChild(names)));
	}

	public ASTList getLastChild(String... names) {
		return map(elem -> listOf(elem.getLastChild(names)));
	}

	public ASTList getDescendants(String... names) {
		return map(elem -> elem.getDescendants(names));
	}

	public ASTList getDescendantsOrSelf(String... names) {
		return map(elem -> elem.getDescendantsOrSelf(names));
	}

	/** Detaches each element from its parent. */
	public ASTList detachFromParent() {
		for (ASTElement elem : this) {
			elem.detachFromParent();
		}
		return this;
	}

	private ASTList map(Function<ASTElement, List<ASTElement>> function) {
		Set<ASTElement> result = new LinkedHashSet<>();
		for (ASTElement elem : this) {
			result.addAll(function.apply(elem));
		}
		return new ASTList(result);
	}

	private static List<ASTElement> listOf(ASTElement elem) {
		return elem == null ? List.of() : List.of(elem);
	}

	// ---- for the SSA model

	/** The elements that have the attribute. */
	public ASTList retainWithAttribute(String attribute) {
		return map(elem -> elem.hasAttribute(attribute) ? List.of(elem) : List.of());
	}

	/** The elements that are among the given ones. */
	public ASTList retainElements(Collection<ASTElement> elements) {
		return map(elem -> elements.contains(elem) ? List.of(elem) : List.of());
	}

	public ASTList getFirstAncestor(String... names) {
		return map(elem -> listOf(elem.getFirstAncestor(names)));
	}

	/** Sets the attribute on each element. */
	public ASTList setAttribute(String name, String value) {
		for (ASTElement elem : this) {
			elem.setAttribute(name, value);
		}
		return this;
	}

	/** Removes the attributes with the names from each element. */
	public ASTList removeAttribute(String... names) {
		for (ASTElement elem : this) {
			elem.removeAttributes(names);
		}
		return this;
	}

	// ---- for the analytics graph

	/** The list without the element. */
	public ASTList removeElement(ASTElement element) {
		return map(elem -> elem == element ? List.of() : List.of(elem));
	}

	// ---- for the token-XML analysis

	/** The elements for which the predicate, given the names, holds. */
	public ASTList retain(IPredicate predicate, String... names) {
		return map(elem -> predicate.apply(elem, names) ? List.of(elem) : List.of());
	}

	/** The elements for which the predicate, given the names, does not hold. */
	public ASTList exclude(IPredicate predicate, String... names) {
		return map(elem -> predicate.apply(elem, names) ? List.of() : List.of(elem));
	}

	/** Detaches the elements that have one of the names from the tree; gives the others. */
	public ASTList removeElementFromList(String... names) {
		retain(names).detachFromParent();
		return removeElement(names);
	}

	/** True when the list is not empty and each element has one of the names. */
	public boolean testNames(String... names) {
		return !isEmpty() && stream().allMatch(elem -> elem.testName(names));
	}

	/** True when an element has a first child with one of the names. */
	public boolean hasFirstChild(String... names) {
		return !getFirstChild(names).isEmpty();
	}

	/** The first following sibling of each element with one of the names (with no names, the next sibling). */
	public ASTList getNext(String... names) {
		return map(elem -> listOf(elem.getNext(names)));
	}

	/** The previous sibling of each element. */
	public ASTList getFirstPrevious() {
		return map(elem -> listOf(elem.getPrevious()));
	}

	/** The next sibling of each element, when it has one of the names. */
	public ASTList findNamedFollowingSibling(String... names) {
		return getNext().retain(names);
	}

	/** The elements in reverse order. */
	public ASTList reverseOrder() {
		ASTList result = new ASTList(this);
		Collections.reverse(result);
		return result;
	}

	/** Renames each element. */
	public ASTList renameElement(String name) {
		for (ASTElement elem : this) {
			elem.renameElement(name);
		}
		return this;
	}

	/** Wraps each element in a new element with the name; gives the wrappers. */
	public ASTList wrapElement(String name) {
		return map(elem -> List.of(elem.wrap(name)));
	}

	/** Puts the element, from wherever it is, just before the first element of the list. */
	public ASTList insertBeforeElement(ASTElement elem) {
		if (!isEmpty()) {
			elem.insertBefore(get(0));
		}
		return this;
	}

	/** Detaches the children of each element that have one of the names. */
	public ASTList removeChildren(String... names) {
		for (ASTElement elem : this) {
			elem.removeChildElements(names);
		}
		return this;
	}

	/** Puts the children of each element in its place; gives the elements' parents. */
	public ASTList removeElementPreserveChildren() {
		ASTList parents = getParent();
		for (ASTElement elem : this) {
			elem.removeElementPreserveChildren();
		}
		return parents;
	}

	/** Takes the whitespace out of each element's text attribute. */
	public ASTList removeWhitespace() {
		for (ASTElement elem : this) {
			if (elem.hasAttribute("text")) {
				elem.setAttribute("text", StringUtils.deleteWhitespace(elem.getAttribute("text")));
			}
		}
		return this;
	}

	/** Each element adopts its next sibling when that has one of the names; gives the adopted. */
	public ASTList adoptFollowingSibling(String... names) {
		return map(elem -> elem.hasNextElement() && elem.getNext().testName(names)
				? List.of(elem.adoptFollowingSibling()) : List.of());
	}

	/** Each element adopts its following siblings as far as they have one of the names; gives the adopted. */
	public ASTList adoptFollowingSiblings(String... names) {
		return map(elem -> elem.adoptFollowingSiblings(names));
	}

	/** As adoptFollowingSiblings. */
	public ASTList adoptNamedFollowingSiblings(String... names) {
		return adoptFollowingSiblings(names);
	}

	/** Each element adopts its following siblings up to the first that has one of the names. */
	public ASTList adoptFollowingSiblingsToStopper(String... names) {
		for (ASTElement elem : this) {
			for (ASTElement next = elem.getNext(); next != null && !next.testName(names); next = elem.getNext()) {
				elem.appendChild(next);
			}
		}
		return this;
	}

	/** Each element becomes the last child of its previous sibling; gives those siblings. */
	public ASTList adoptByPreviousSibling() {
		return map(elem -> {
			ASTElement previous = elem.getPrevious();
			return previous == null ? List.of() : List.of(previous.appendChild(elem).getParent());
		});
	}

	/** Each element becomes the first child of its next sibling; gives those siblings. */
	public ASTList adoptByNextSibling() {
		return map(elem -> {
			ASTElement next = elem.getNext();
			return next == null ? List.of() : List.of(next.appendAsFirstChild(elem).getParent());
		});
	}

	/**
	 * For each element, its previous siblings, as far as they have one of the names, are put
	 * together in a new element "group" before it; gives the groups.
	 */
	public ASTList groupPreviousContigousElements(String... names) {
		return map(elem -> {
			if (!elem.hasPrevious() || !elem.getPrevious().testName(names)) {
				return List.of();
			}
			ASTElement group = elem.getParent().insertBefore(elem.createElement("group"), elem);
			group.adoptPreviousSiblings(names);
			return List.of(group);
		});
	}

	/**
	 * The children with the name of each element; an element that has children but none with the
	 * name first gets them all put in one new child of the name.
	 */
	public ASTList ensureChildWrapping(String name) {
		for (ASTElement elem : this) {
			ASTList children = elem.getChildren();
			if (!children.isEmpty() && !elem.hasChild(name)) {
				ASTElement wrapper = children.get(0).wrap(name);
				for (ASTElement child : children.subList(1, children.size())) {
					wrapper.detachAndAppendAsChild(child);
				}
			}
		}
		return getChildren(name);
	}

	// ---- for the logic abstraction

	/** The elements whose name contains the text. */
	public ASTList tagContains(String text) {
		return map(elem -> elem.getName().contains(text) ? List.of(elem) : List.of());
	}

	/** The elements with none of the names, as removeElement. */
	public ASTList excludeTag(String... names) {
		return removeElement(names);
	}

	// ---- for the graph-model builders

	/** The elements that have one of the attributes. */
	public ASTList retainWithAttributeNames(String... attributes) {
		return map(elem -> Arrays.stream(attributes).anyMatch(elem::hasAttribute) ? List.of(elem) : List.of());
	}
}
