/*
 * Resolves types at two kinds of element. A left parenthesis whose parent is an identifier, super
 * or this marks a call: the parent is renamed executable-identifier and gets a transfer-target
 * path. An element followed by an assignment operator is a declared type: it is renamed data-type
 * and its text is replaced by a qualified path.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.log.CoreLogger;

public class JavaTypeResolver implements ASTCustomProcessor {

	private JavaImportProcessor javaImports;
	
	public JavaTypeResolver(JavaImportProcessor javaImports) {
		this.javaImports = javaImports;
	}

	@Override
	public void process(ASTElement elem) {
		if (elem.testName("left-parens")) {
			processParentheticalExpression(elem);
			
		} else if (elem.asList().getNext().testNames(JavaConstants._ASSIGNMENT_OPERATORS)) {
			processTypeDeclaration(elem);
			
		} else
			CoreLogger.error("Elemnt left-parens Expected : " + elem);
	}

	private void processTypeDeclaration(ASTElement elem) {
		elem.renameElement("data-type");
		String name = elem.getAttribute("text");

		String dataTypePath = javaImports.getDataTypePath(name);
			
		if (dataTypePath != null) {
			elem.setAttribute("text", dataTypePath);
		} else if (!name.contains("."))
			elem.setAttribute("text", (javaImports.getPackagePath() == null ? "" : javaImports.getPackagePath() + ".")
					+ javaImports.getClassName() + "." + name);
		else {
			CoreLogger.error("Unable to Resolve Type 4 : " + elem);
		}
	}

	private void processParentheticalExpression(ASTElement elem) {
		ASTElement parent = elem.getParent();

		if (parent.testName("identifier", "super", "this")) {
			parent.renameElement("executable-identifier");
			
			String dataType = parent.getAttribute("text");
			
			// When the called name is known, its path is stored as transfer-target. The first lhs
			// identifier of the next element gets that path and is marked as a declaration, so
			// JavaSSABuilder starts a new trace for it.
			if (javaImports.testClassPathExists(dataType)) {
				elem.setAttribute("original-text", dataType);
				String dataTypePath = javaImports.getDataTypePath(dataType);
				elem.setAttribute("transfer-target", dataTypePath);
				
				// Set the data type of the lhs -- to process procedure transition flow
				elem.asList().getNext()
					.getFirstChild("lhs")
					.getFirstChild("identifier")
					.setAttribute("data-type", dataTypePath)
					 .setAttribute("type-declaration", "true")
					;
			}
		} else if (parent.testName("for")) {
			// This is a KISS Case -- ignore
			
		} else if (parent.testName("annotation")) {
			// For an annotation, every child of the parenthesis is renamed parameter.
			elem.getChildren().renameElement("parameter");
		}
	}
}
