package com.midadex.framework.ast;

import com.midadex.framework.ast.predicate.IPredicate;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.vertex.exception.TaskException;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML document (a token stream, an AST, an XHTML page, a workflow) whose elements are read and
 * changed as ASTElements and ASTLists. Names are read as written; namespaces are not resolved.
 */
public class ASTDocument {

	private static final String KEY = ASTDocument.class.getName();

	private final Document document;
	/** The elements as updateElementList last listed them. */
	private ASTList elementList;

	/** Parses the stream, and closes it. No DTD or external entity is loaded. */
	public ASTDocument(InputStream stream) {
		try (InputStream in = stream) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(in);
			document.setUserData(KEY, this, null);
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/** An empty document whose root element has the name. */
	public ASTDocument(String rootName) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new TaskException(e);
		}
		document.setUserData(KEY, this, null);
		document.appendChild(document.createElement(rootName));
	}

	/** A view of the other's document: changes through either are changes to the same tree. */
	public ASTDocument(ASTDocument other) {
		document = other.document;
	}

	public ASTElement getDocumentElement() {
		return ASTElement.wrap(document.getDocumentElement());
	}

	/**
	 * Every element of the document, the root first, in document order, as updateElementList last
	 * listed them: elements added or moved since are listed after the next update.
	 */
	public ASTList getElementList() {
		if (elementList == null) {
			updateElementList();
		}
		return elementList;
	}

	/** Lists the document's elements anew, for getElementList. */
	public void updateElementList() {
		elementList = getDocumentElement().getDescendantsOrSelf();
	}

	/** The ASTDocument of the DOM document. */
	static ASTDocument of(Document document) {
		return (ASTDocument) document.getUserData(KEY);
	}

	public ASTList getDescendantsOrSelf(String... names) {
		return getDocumentElement().getDescendantsOrSelf(names);
	}

	/** The document as XML text; indented when asked, its whitespace-only text left out. */
	public String serialize(boolean indent) {
		return serialize(document, indent);
	}

	static String serialize(Node node, boolean indent) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (indent) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				node = removeBlankText(node.cloneNode(true));
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private static Node removeBlankText(Node node) {
		for (Node child = node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()) {
				node.removeChild(child);
			} else {
				removeBlankText(child);
			}
			child = next;
		}
		return node;
	}

	/** A copy of an element of any document, with all it holds when deep, made in this one and not yet in its tree. */
	public ASTElement importElement(ASTElement elem, boolean deep) {
		return ASTElement.importInto(document, elem, deep);
	}

	// ---- for the token-XML analysis

	/** Creates an element in the document, not yet in the tree. */
	public ASTElement createElement(String name) {
		return getDocumentElement().createElement(name);
	}

	/** A copy of the document. */
	public ASTDocument copy() {
		ASTDocument result = new ASTDocument(getDocumentElement().getName());
		walkAndCopy(getDocumentElement(), result.getDocumentElement());
		return result;
	}

	/** Gives the target the source's attributes, and copies of its children, each in the target's document. */
	protected void walkAndCopy(ASTElement source, ASTElement target) {
		source.getAttributes().forEach(target::setAttribute);
		for (ASTElement child : source.getChildren()) {
			walkAndCopy(child, target.createAndAppend(child.getName()));
		}
	}

	/** Writes the text of the tokens, decoded, in document order: the source the tokens were read from. */
	public void tokenStream2Text(PrintWriter out) {
		for (ASTElement elem : getDescendantsOrSelf()) {
			if (elem.hasAttribute("text") && !elem.testName("trace-id")) {
				out.print(StringUtilities.internalDecode(elem.getAttribute("text")));
			}
		}
	}

	/** Detaches every element with one of the names. */
	public void removeAllElementsOfType(String... names) {
		getDocumentElement().getDescendants(names).detachFromParent();
	}

	/** A list of renamings, each a new name for the elements of some names, done by renameAll. */
	public RenameList openList() {
		return new RenameList();
	}

	public class RenameList {
		private final Map<String[], String> renamings = new LinkedHashMap<>();

		public RenameList add(String name, String... names) {
			renamings.put(names, name);
			return this;
		}

		public void renameAll() {
			renamings.forEach((names, name) -> getDescendantsOrSelf(names).renameElement(name));
		}
	}

	/**
	 * Each run of siblings that has the names in order becomes one element with the name: the first
	 * of them, renamed, with their texts joined as its text; the others are detached. A run starts
	 * after the end of the run before, so "a.b.c" gives "a.b" and "." and "c" in one pass. Gives the
	 * joined elements.
	 */
	public ASTList defineCombinedTokens(String name, String... sequence) {
		ASTList result = new ASTList();
		for (ASTElement elem : getDescendantsOrSelf(sequence[0])) {
			ASTList run = new ASTList();
			for (ASTElement next = elem; next != null && run.size() < sequence.length
					&& next.testName(sequence[run.size()]); next = next.getNext()) {
				run.add(next);
			}
			if (run.size() == sequence.length && elem.getParent() != null) {
				StringBuilder text = new StringBuilder();
				for (ASTElement token : run) {
					text.append(token.getAttribute("text"));
				}
				run.subList(1, run.size()).forEach(ASTElement::detachFromParent);
				result.add(elem.renameElement(name).setAttribute("text", text.toString()));
			}
		}
		return result;
	}

	/**
	 * Pairs each open element with its close element among the same siblings, the innermost
	 * first: the siblings between them move under the open element, and the close element is
	 * dropped. An element without its pair is left as it is.
	 */
	public void balanceInstruction(String open, String close) {
		for (ASTElement parent : getDescendantsOrSelf(close).getParent()) {
			Deque<ASTElement> opened = new ArrayDeque<>();
			for (ASTElement child : parent.getChildren()) {
				if (child.testName(open)) {
					opened.push(child);
				} else if (child.testName(close) && !opened.isEmpty()) {
					ASTElement start = opened.pop();
					while (start.getNext() != child) {
						start.adoptFollowingSibling();
					}
					child.detachFromParent();
				}
			}
		}
	}

	/**
	 * Each terminator ends a statement: the siblings before it, back to the statement or block
	 * ("body") before, are put together in a new element "statement" in its place, and the
	 * terminator is dropped.
	 */
	public void isolateStatements(String terminator) {
		for (ASTElement elem : getDescendantsOrSelf(terminator)) {
			ASTElement statement = elem.getParent().insertBefore(createElement("statement"), elem);
			elem.detachFromParent();
			while (statement.hasPrevious() && !statement.getPrevious().testName("statement", "body")) {
				statement.adoptPreviousSibling();
			}
		}
	}

	/** Each element with one of the names becomes the last child of its previous sibling. */
	public void adoptByPreviousSibling(String... names) {
		getDescendantsOrSelf(names).adoptByPreviousSibling();
	}

	/** Each element with one of the names takes its previous sibling as its first child. */
	public void adoptPreviousSibling(String... names) {
		for (ASTElement elem : getDescendantsOrSelf(names)) {
			elem.adoptPreviousSibling();
		}
	}

	/** Each element with the name adopts its following siblings as far as they have one of the names. */
	public void adoptFollowingNamedSiblings(String name, String... names) {
		getDescendantsOrSelf(name).adoptFollowingSiblings(names);
	}

	/**
	 * Groups each "<" for which the predicate holds, with the siblings up to its matching ">", in
	 * a new element with the name, the outer first; the "<" inside are grouped in turn, inside
	 * the group. The sibling before each
	 * group adopts it ("List<String>" ends up under "List"). Gives those adopting siblings.
	 */
	public ASTList recursivelyGroup(IPredicate predicate, String name) {
		ASTList result = new ASTList();
		for (ASTElement lt : getDescendantsOrSelf("lt").retain(predicate)) {
			ASTElement group = lt.wrap(name);
			for (int depth = 1; depth > 0; ) {
				ASTElement next = group.adoptFollowingSibling();
				depth += next.testName("lt") ? 1 : next.testName("gt") ? -1 : 0;
			}
			result.add(group.asList().adoptByPreviousSibling().getFirstElement());
		}
		return result;
	}

	/**
	 * In each parenthesis and bracket group that holds commas, the runs of children between the
	 * commas are each put together in a new element "item", and the commas are dropped.
	 */
	public void isolateCommaSeparatedFields() {
		for (ASTElement group : getDescendantsOrSelf("left-parens", "left-bracket")) {
			if (group.hasChild("comma")) {
				ASTElement item = group.createElement("item");
				for (ASTElement child : group.getChildren()) {
					if (child.testName("comma")) {
						group.insertBefore(item, child);
						child.detachFromParent();
						item = group.createElement("item");
					} else {
						item.appendChild(child);
					}
				}
				group.appendChild(item);
			}
		}
	}

	/**
	 * Each operator with one of the names, not yet holding operands and standing between two
	 * siblings, takes them as its operands, left to right: "a + b + c" gives plus(plus(a, b), c).
	 */
	public void groupOperators(String... names) {
		for (ASTElement elem : getDescendantsOrSelf(names)) {
			if (!elem.hasChild() && elem.hasPrevious() && elem.hasNextElement()) {
				elem.adoptPreviousSibling();
				elem.adoptFollowingSibling();
			}
		}
	}

	// ---- for the graph-model builders

	/**
	 * Gives ids as the behaviour asks: with GENERATE_NEW_ID, each element without an id (such as
	 * one added by the analysis) gets a new one, "N" and a number, that no element of the document
	 * has yet.
	 */
	public void generateNewIds(ASTDocumentBehaviour behaviour) {
		updateElementList();
		if (behaviour == ASTDocumentBehaviour.GENERATE_NEW_ID) {
			Set<String> ids = new HashSet<>(getElementList().getAttribute("id"));
			int count = 0;
			for (ASTElement elem : getElementList()) {
				if (!elem.hasAttribute("id")) {
					String id;
					do {
						id = "N" + ++count;
					} while (!ids.add(id));
					elem.setAttribute("id", id);
				}
			}
		}
	}
}
