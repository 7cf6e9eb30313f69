package com.midadex.framework.ast;

import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.utilities.StringUtilities;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element of an ASTDocument. Each DOM element has one ASTElement, so elements compare by
 * identity. Where a member takes names, an element matches when its name is one of them; with no
 * names, any element matches. Navigation by name searches: getNext("p") is the first following
 * sibling named p, getFirstChild("p") the first child named p.
 */
public class ASTElement {

	private static final String KEY = ASTElement.class.getName();

	private Element element;

	private ASTElement(Element element) {
		this.element = element;
		element.setUserData(KEY, this, null);
	}

	static ASTElement wrap(Node node) {
		if (!(node instanceof Element)) {
			return null;
		}
		ASTElement elem = (ASTElement) node.getUserData(KEY);
		return elem != null ? elem : new ASTElement((Element) node);
	}

	public String getName() {
		return element.getTagName();
	}

	public boolean testName(String... names) {
		return names.length == 0 || Arrays.asList(names).contains(getName());
	}

	/** Renames the element in place; it keeps its attributes, children and identity. */
	public ASTElement renameElement(String name) {
		Node renamed = element.getOwnerDocument().renameNode(element, null, name);
		if (renamed != element) {
			element.setUserData(KEY, null, null);
			element = (Element) renamed;
			element.setUserData(KEY, this, null);
		}
		return this;
	}

	// ---- attributes

	/** The attribute's value, or "" when the element has no such attribute. */
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	/** The attributes by name, in name order. */
	public Map<String, String> getAttributes() {
		Map<String, String> result = new TreeMap<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return result;
	}

	public boolean hasAttribute(String name) {
		return element.hasAttribute(name);
	}

	/** True when the attribute has one of the values (with no values, when the element has it). */
	public boolean testAttribute(String name, String... values) {
		return hasAttribute(name) && (values.length == 0 || Arrays.asList(values).contains(getAttribute(name)));
	}

	public ASTElement setAttribute(String name, String value) {
		element.setAttribute(name, value);
		return this;
	}

	/** Copies the value of the attribute from to the attribute to. */
	public ASTElement copyAttributes(String from, String to) {
		return setAttribute(to, getAttribute(from));
	}

	/** Removes the attributes with the names; with no names, all attributes. */
	public ASTElement removeAttributes(String... names) {
		if (names.length == 0) {
			names = getAttributes().keySet().toArray(new String[0]);
		}
		for (String name : names) {
			element.removeAttribute(name);
		}
		return this;
	}

	/** The element's text content, or null when it holds no text. */
	public String getTextValue() {
		String text = element.getTextContent();
		return text.isEmpty() ? null : text;
	}

	/** The path of the element from the root, as name[n] steps, n counting same-named siblings. */
	public String getElementLocator() {
		StringBuilder sb = new StringBuilder();
		for (ASTElement elem = this; elem != null; elem = elem.getParent()) {
			int position = 1;
			for (ASTElement prev = elem.getPrevious(); prev != null; prev = prev.getPrevious()) {
				position += prev.testName(elem.getName()) ? 1 : 0;
			}
			sb.insert(0, "/" + elem.getName() + "[" + position + "]");
		}
		return sb.toString();
	}

	/** The element and all it holds as XML text; indented when asked. */
	public String serialize(boolean indent) {
		return ASTDocument.serialize(element, indent);
	}

	// ---- navigation

	public ASTElement getParent() {
		return wrap(element.getParentNode());
	}

	/** The parent when it has one of the names, otherwise null. */
	public ASTElement getParent(String... names) {
		ASTElement parent = getParent();
		return parent != null && parent.testName(names) ? parent : null;
	}

	public boolean hasParent(String... names) {
		return getParent(names) != null;
	}

	/** The ancestors with one of the names, the nearest first. */
	public ASTList getAncestors(String... names) {
		ASTList result = new ASTList();
		for (ASTElement elem = getParent(); elem != null; elem = elem.getParent()) {
			if (elem.testName(names)) {
				result.add(elem);
			}
		}
		return result;
	}

	public ASTElement getFirstAncestor(String... names) {
		return getAncestors(names).getFirstElement();
	}

	public ASTList getChildren(String... names) {
		ASTList result = new ASTList();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			ASTElement child = wrap(node);
			if (child != null && child.testName(names)) {
				result.add(child);
			}
		}
		return result;
	}

	public ASTElement getFirstChild(String... names) {
		return getChildren(names).getFirstElement();
	}

	public ASTElement getLastChild(String... names) {
		return getChildren(names).getLastElement();
	}

	public boolean hasChild(String... names) {
		return getFirstChild(names) != null;
	}

	/** The text attribute of the first child, or null when there is no child. */
	public String getFirstChildText() {
		ASTElement child = getFirstChild();
		return child == null ? null : child.getAttribute("text");
	}

	/** The elements below this one with one of the names, in document order. */
	public ASTList getDescendants(String... names) {
		ASTList result = new ASTList();
		for (ASTElement child : getChildren()) {
			result.addAll(child.getDescendantsOrSelf(names));
		}
		return result;
	}

	public ASTList getDescendantsOrSelf(String... names) {
		ASTList result = new ASTList();
		if (testName(names)) {
			result.add(this);
		}
		result.addAll(getDescendants(names));
		return result;
	}

	/** The first following sibling with one of the names (with no names, the next sibling). */
	public ASTElement getNext(String... names) {
		for (Node node = element.getNextSibling(); node != null; node = node.getNextSibling()) {
			ASTElement next = wrap(node);
			if (next != null && next.testName(names)) {
				return next;
			}
		}
		return null;
	}

	/** The previous sibling, when it has one of the names (with no names, the previous sibling). */
	public ASTElement getPrevious(String... names) {
		for (Node node = element.getPreviousSibling(); node != null; node = node.getPreviousSibling()) {
			ASTElement previous = wrap(node);
			if (previous != null) {
				return previous.testName(names) ? previous : null;
			}
		}
		return null;
	}

	// ---- changes

	/** Creates an element in this element's document, not yet in the tree. */
	public ASTElement createElement(String name) {
		return wrap(element.getOwnerDocument().createElement(name));
	}

	public ASTElement createAndAppend(String name) {
		return appendChild(createElement(name));
	}

	/** Moves the element, from wherever it is, to the end of this element's children. */
	public ASTElement detachAndAppendAsChild(ASTElement child) {
		appendChild(child);
		return this;
	}

	public ASTElement detachFromParent() {
		if (element.getParentNode() != null) {
			element.getParentNode().removeChild(element);
		}
		return this;
	}

	/** Puts a new element with the name in this element's place, with this element as its child. */
	public ASTElement wrap(String name) {
		ASTElement wrapper = createElement(name);
		element.getParentNode().replaceChild(wrapper.element, element);
		wrapper.element.appendChild(element);
		return wrapper;
	}

	/** Puts the element's children in its place, and detaches it. */
	public void removeElementPreserveChildren() {
		Node parent = element.getParentNode();
		while (element.getFirstChild() != null) {
			parent.insertBefore(element.getFirstChild(), element);
		}
		parent.removeChild(element);
	}

	// ---- for the SSA model

	/** The list of this element alone. */
	public ASTList asList() {
		ASTList list = new ASTList();
		list.add(this);
		return list;
	}

	/** The ASTDocument that the element belongs to. */
	public ASTDocument getOwnerDocument() {
		return ASTDocument.of(element.getOwnerDocument());
	}

	/** The number of the element's ancestors: 0 for the root. */
	public int getDepth() {
		return getAncestors().size();
	}

	public boolean hasAncestor(String... names) {
		return getFirstAncestor(names) != null;
	}

	/** The element itself when it has one of the names, else its nearest ancestor that has. */
	public ASTElement getFirstAncestorOrSelf(String... names) {
		return testName(names) ? this : getFirstAncestor(names);
	}

	public boolean hasDescendantOrSelf(String... names) {
		return !getDescendantsOrSelf(names).isEmpty();
	}

	/** True when a following sibling has one of the names (with no names, when there is a next sibling). */
	public boolean hasNextElement(String... names) {
		return getNext(names) != null;
	}

	/** True when the previous sibling has one of the names (with no names, when there is a previous sibling). */
	public boolean hasPrevious(String... names) {
		return getPrevious(names) != null;
	}

	/** The following siblings, in document order. */
	public ASTList getNextElements() {
		ASTList result = new ASTList();
		for (ASTElement next = getNext(); next != null; next = next.getNext()) {
			result.add(next);
		}
		return result;
	}

	/** The preceding siblings with one of the names, in document order. */
	public ASTList getPreviousElements(String... names) {
		ASTList result = new ASTList();
		for (ASTElement previous = getPrevious(); previous != null; previous = previous.getPrevious()) {
			if (previous.testName(names)) {
				result.add(0, previous);
			}
		}
		return result;
	}

	public ASTElement removeAttribute(String name) {
		return removeAttributes(name);
	}

	/** Puts the element, from wherever it is, just before the reference element. */
	public ASTElement insertBefore(ASTElement reference) {
		reference.element.getParentNode().insertBefore(element, reference.element);
		return this;
	}

	/** Puts the element, from wherever it is, just after the reference element. */
	public ASTElement insertAfter(ASTElement reference) {
		reference.element.getParentNode().insertBefore(element, reference.element.getNextSibling());
		return this;
	}

	/**
	 * The source text of the element and all it holds, its tokens' texts decoded (see
	 * StringUtilities.internalDecode) and put back in source order: an operator with two operands
	 * (such as plus, dot, eq-assign) stands between them, any other element before its children.
	 * Parentheses and brackets are closed after their content, whose items are separated by
	 * commas: "foo(a, b)" resolves as "foo(a,b)".
	 */
	public String resolveBinaryTree(TreeResolverConfig trc) {
		ASTList children = getChildren();
		String text = StringUtilities.internalDecode(getAttribute("text"));
		if (children.size() == 2 && !text.isEmpty() && !testName("identifier", "executable-identifier")
				&& !getName().startsWith("left-")) {
			return children.get(0).resolveBinaryTree(trc) + text + children.get(1).resolveBinaryTree(trc);
		}
		StringBuilder sb = new StringBuilder(text);
		for (ASTElement child : children) {
			if (child.testName("item") && !child.getPreviousElements("item").isEmpty()) {
				sb.append(",");
			}
			sb.append(child.resolveBinaryTree(trc));
		}
		if (testName("left-parens")) {
			sb.append(")");
		} else if (testName("left-bracket")) {
			sb.append("]");
		}
		return sb.toString();
	}

	public boolean hasAncestorOrSelf(String... names) {
		return getFirstAncestorOrSelf(names) != null;
	}

	// ---- for the token-XML analysis

	/** Moves the child, from wherever it is, to the end of this element's children; gives the child. */
	public ASTElement appendChild(ASTElement child) {
		element.appendChild(child.element);
		return child;
	}

	/** Moves the child, from wherever it is, to the start of this element's children; gives the child. */
	public ASTElement appendAsFirstChild(ASTElement child) {
		element.insertBefore(child.element, element.getFirstChild());
		return child;
	}

	/** Moves the child, from wherever it is, to this element's children just before the reference
	 * child (at the end when the reference is null); gives the child. */
	public ASTElement insertBefore(ASTElement child, ASTElement reference) {
		element.insertBefore(child.element, reference == null ? null : reference.element);
		return child;
	}

	/** A copy of the element, with all it holds when deep, in the same document but not in the tree. */
	public ASTElement clone(boolean deep) {
		return wrap(element.cloneNode(deep));
	}

	/** Creates an element with the name as this element's first child. */
	public ASTElement createAndAppendAsFirstChild(String name) {
		return appendAsFirstChild(createElement(name));
	}

	/** The next sibling becomes this element's last child; gives it, or null when there is none. */
	public ASTElement adoptFollowingSibling() {
		ASTElement next = getNext();
		return next == null ? null : appendChild(next);
	}

	/** The previous sibling becomes this element's first child; gives it, or null when there is none. */
	public ASTElement adoptPreviousSibling() {
		ASTElement previous = getPrevious();
		return previous == null ? null : appendAsFirstChild(previous);
	}

	/**
	 * The following siblings, as far as they have one of the names, become this element's last
	 * children, in order; gives them. With no names, all following siblings.
	 */
	public ASTList adoptFollowingSiblings(String... names) {
		ASTList adopted = new ASTList();
		for (ASTElement next = getNext(); next != null && next.testName(names); next = getNext()) {
			adopted.add(appendChild(next));
		}
		return adopted;
	}

	/**
	 * The previous siblings, as far as they have one of the names, become this element's first
	 * children, in order; gives them. With no names, all previous siblings.
	 */
	public ASTList adoptPreviousSiblings(String... names) {
		ASTList adopted = new ASTList();
		for (ASTElement previous = getPrevious(); previous != null && previous.testName(names); previous = getPrevious()) {
			adopted.add(0, appendAsFirstChild(previous));
		}
		return adopted;
	}

	/** Puts a new element with the name under this one, holding all its children; gives it. */
	public ASTElement wrapAllChildren(String name) {
		ASTElement wrapper = createElement(name);
		while (element.getFirstChild() != null) {
			wrapper.element.appendChild(element.getFirstChild());
		}
		return appendChild(wrapper);
	}

	/** Wraps each child in its own new element with the name; gives the wrappers. */
	public ASTList wrapEachChild(String name) {
		ASTList wrappers = new ASTList();
		for (ASTElement child : getChildren()) {
			wrappers.add(child.wrap(name));
		}
		return wrappers;
	}

	/** Detaches the children with one of the names. */
	public ASTElement removeChildElements(String... names) {
		getChildren(names).detachFromParent();
		return this;
	}

	/** The element, when it has one of the names, and its ancestors that have, the nearest first. */
	public ASTList getAncestorsOrSelf(String... names) {
		ASTList result = new ASTList();
		if (testName(names)) {
			result.add(this);
		}
		result.addAll(getAncestors(names));
		return result;
	}

	/** The name and the id attribute, for messages: "identifier[12]". */
	public String getNameAndId() {
		return getName() + "[" + getAttribute("id") + "]";
	}

	/** The element and all it holds as XML text, not indented. */
	public String serialize() {
		return serialize(false);
	}

	/** A copy of the element, with all it holds when deep, made in the document. */
	static ASTElement importInto(Document document, ASTElement elem, boolean deep) {
		return wrap(document.importNode(elem.element, deep));
	}

	// ---- for the graph-model builders

	/** The attribute's value as a number, or null when the element has no such attribute. */
	public Integer getIntegerAttribute(String name) {
		return hasAttribute(name) ? Integer.valueOf(getAttribute(name).trim()) : null;
	}
}
