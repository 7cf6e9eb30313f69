package com.midadex.framework.ast;

import com.midadex.framework.metrics.ITaskSupport;

/**
 * Where a name was found defined: the defining element (when there is one), the path of its type,
 * and how it was defined.
 */
public class TypeDeclaration {

	private final ASTElement elem;
	private final String path;
	private final TypeDefinition type;

	public TypeDeclaration(String path, TypeDefinition type) {
		this(null, path, type);
	}

	public TypeDeclaration(ASTElement elem, String path, TypeDefinition type) {
		this.elem = elem;
		this.path = path;
		this.type = type;
	}

	/**
	 * The definition by the element, whose path is its "type" attribute; a simple class name there
	 * is qualified through the catalog.
	 */
	public TypeDeclaration(ASTElement elem, TypeDefinition type, ClassCatalog classCatalog,
			PathSelectionFilter filter, ITaskSupport support) {
		this(elem, qualify(elem.getAttribute("type"), classCatalog, filter), type);
	}

	private static String qualify(String type, ClassCatalog classCatalog, PathSelectionFilter filter) {
		String path = type.contains(".") ? null : classCatalog.getClassPath(type, filter);
		return path != null ? path : type;
	}

	public ASTElement getElem() {
		return elem;
	}

	public String getPath() {
		return path;
	}

	public TypeDefinition getType() {
		return type;
	}

	/** The attribute of the defining element; "" when there is none. */
	public String getAttribute(String name) {
		return elem == null ? "" : elem.getAttribute(name);
	}
}
