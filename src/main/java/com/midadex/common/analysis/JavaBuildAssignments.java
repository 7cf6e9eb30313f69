/*
 * Rewrites a declaration statement made only of identifiers, commas, modifiers and annotations,
 * such as int a, b, into assignment form. The first identifier becomes the data-type, the commas
 * are removed, and each remaining name is wrapped in lhs and then in eq.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;

public class JavaBuildAssignments implements ASTCustomProcessor {

   @Override
   public void process(ASTElement elem){
      if (elem.hasChild() && elem.getChildren().size() ==
              elem.getChildren(new String[]{"identifier", "comma", "modifier", "annotation"}).size()){
         ASTElement type = elem.asList()
                               .getFirstChild(new String[]{"identifier"})
                               .renameElement("data-type")
                               .detachFromParent()
                               .getFirstElement();
         elem.removeChildElements(new String[]{"comma"});
         // The detached type element is inserted before each wrapped name.
         elem.getChildren(new String[]{"identifier"}).wrapElement("lhs").wrapElement("eq").insertBeforeElement(type);

     }
   }
}
