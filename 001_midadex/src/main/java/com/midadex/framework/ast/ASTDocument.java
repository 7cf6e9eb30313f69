package com.midadex.framework.ast;

import com.midadex.framework.vertex.exception.TaskException;

import java.io.InputStream;
import java.io.StringWriter;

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
}
