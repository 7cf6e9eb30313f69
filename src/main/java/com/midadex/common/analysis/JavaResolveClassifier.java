package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;

public class JavaResolveClassifier implements ASTCustomProcessor {

	private final JavaImportProcessor javaImports;
	
	public JavaResolveClassifier(JavaImportProcessor javaImports) {
		this.javaImports = javaImports;
	}

	// Adopts the following identifier and comma siblings, tags each identifier
	// with its resolved data type, then drops the commas.
	@Override
	public void process(ASTElement elem) {
		elem.adoptFollowingSiblings("identifier", "comma")
			.retain("identifier")
			.process(new ASTCustomProcessor() {
				@Override
				public void process(ASTElement elem) {
					String name = elem.getAttribute("text");
					
					String type = javaImports.getDataTypePath(name);
					
					// Unresolved names keep their text and get neither original-text nor
					// data-type.
					if (type != null) {
						elem.setAttribute("original-text", name);
						elem.setAttribute("data-type", type);
					}
				}});
		
		// Commas are dropped only after every identifier has been tagged.
		elem.removeChildElements("comma");
	}
}
