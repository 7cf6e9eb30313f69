/*
 * Gives a type declaration element its fully qualified name, built from the package path and every
 * enclosing class, enum and interface. The name from the first child identifier is kept as
 * original-text, and that identifier is renamed detatch-on-completion. For an enum, the body
 * identifiers are renamed enumeration, which JavaSSABuilder reads as the enum's constants.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.log.CoreLogger;

import org.apache.commons.lang3.StringUtils;

public class JavaResolveClassifiers implements ASTCustomProcessor {

	private final JavaImportProcessor javaImports;
	
	public JavaResolveClassifiers(JavaImportProcessor javaImports) {
		this.javaImports = javaImports;
	}


	// 
	// @formatter:off
	//   <classifier text="java.util.concurrent.ConcurrentSkipListMap"> 
	//   </classifier> 
  	//   <classifier text="java.util.concurrent.ConcurrentSkipListMap">
    //      <identifier text="java.util.concurrent.ConcurrentSkipListMap" >
    //      </identifier>
  	//   </classifier>
  	//   <classifier text="java.util.concurrent.ConcurrentSkipListMap">
    //      <identifier text="java.util.concurrent.ConcurrentSkipListMap" >
    //      </identifier>
  	//   </classifier>
  	//
  	// @formatter:on

	@Override
	public void process(ASTElement elem) {
		// Only a first child that is an identifier counts; any other first child is logged as an
		// error.
		ASTList child = elem.asList().getFirstChild()
			.retain("identifier");
		
		ASTElement identifier = child.getFirstElement();
		
		if (identifier != null) {
			String name = identifier.getAttribute("text");
			elem.setAttribute("original-text", name);
			
			String packagePath;
			
			if (javaImports.getPackagePath() != null)
				packagePath = javaImports.getPackagePath();
			else
				packagePath = "default";

			// Without a package path the name starts with default. Ancestors come innermost first
			// and are reversed, so package com.acme with class Outer holding enum Color gives
			// com.acme.Outer.Color. An ancestor name that is already dotted adds only its last
			// segment.
			StringBuffer sb = new StringBuffer(packagePath);
			
			ASTList list = elem.getAncestorsOrSelf("class", "enum", "interface");
			for (ASTElement item : list.reverseOrder()) {
				sb.append(".");
				String value = item.getFirstChildText();
				
				if (value.contains(".")) {
					sb.append(StringUtils.substringAfterLast(value, "."));
				} else
					sb.append(value);
			}
			
			elem.setAttribute("text", sb.toString());
			identifier.renameElement("detatch-on-completion");
			
			if (elem.testName("enum")) {
				elem.getChildren("body").getChildren("identifier").renameElement("enumeration");
			}
		} else {
			CoreLogger.error("Identifier Expected : " + elem);
		}
	}

}
