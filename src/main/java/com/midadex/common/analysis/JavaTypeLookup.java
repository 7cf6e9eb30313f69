/*
 * Marks the element after a type name as a declaration. When the type name resolves through the
 * import tables, the name is kept as original-text, and the next element gets the qualified
 * data-type and type-declaration set to true.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.vertex.Graph;

public class JavaTypeLookup implements ASTCustomProcessor {

	private final JavaImportProcessor javaImports;
	private final Graph behaviour;
	
	public JavaTypeLookup(JavaImportProcessor javaImports, Graph behaviour) {
		this.javaImports = javaImports;
		this.behaviour = behaviour;
	}
	
	@Override
	public void process(ASTElement elem) {
		String typeName = elem.getAttribute("text");
		
		ASTElement next = elem.getNext();
		
		if (next != null) {
			String dataTypePath = javaImports.getDataTypePath(typeName);

			if (dataTypePath != null) {
				setAttributes(elem, next, typeName, dataTypePath);

			} else if (behaviour != null) {
				if (javaImports.testClassPathExists(typeName)) {
					setAttributes(elem, next, typeName, javaImports.getDataTypePath(typeName));
				}
			} 

		} else {
			String dataTypePath = javaImports.getDataTypePath(typeName);
			
			if (dataTypePath != null) {
				setAttributes(elem, next, typeName, dataTypePath);
			}
		}
	}

	private void setAttributes(ASTElement elem, ASTElement next, String typeName, String dataTypePath) {
		elem.setAttribute("original-text", typeName);
		
		if (next != null && dataTypePath != null) {
			next.setAttribute("data-type", dataTypePath);
			next.setAttribute("type-declaration", "true");
		}
	}
}
