/*
 * Inserts SSA copy assignments ahead of the later uses of a name. For the element passed to
 * injectSSAInstance, SSAForwardReferences collects the identifiers after it whose text is the same
 * name, or that name and a dot. Each one gets an eq-assign marked as an injection. Its left side
 * carries a new SSA name from the shared SSAGenerator, and its right side is the plain name. The
 * injector remembers the elements it has handled, so repeated calls on one instance inject at most
 * once per element.
 */
package com.midadex.common.ssa;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.utils.ASTUtilities;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.ssa.SSAGenerator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SSAInjector implements CoreConstants {

  // fields
  private SSAGenerator ssaGenerator;

  /**
   * Elements that already got an injection, mapped to their SSA name; shared by every
   * injectSSAInstance call on this instance.
   */
  private Map<ASTElement, String> mapElem2SSA = new HashMap<>();

  // constructor
  public SSAInjector(SSAGenerator ssaGenerator) {
    super();
    this.ssaGenerator = ssaGenerator;
  }

  /**
   * With active false the dependents are still walked and their anchors chosen, but nothing is
   * inserted.
   */
  public void injectSSAInstance(final ASTElement elemInjection, final boolean active) {

    SSAForwardReferences sfr = new SSAForwardReferences(elemInjection);

    // process all later references to the same name
    sfr.getDependents().process(new ASTCustomProcessor() {

      @Override
      public void process(ASTElement elem) {

        // PROBLEM:
        // define = 1;
        // if(define & .) { // requires the define = 1;

        // BAD x 1, y=x+1
        // GOOD: x 1, x+1, y=x+1
        //
        ASTElement reference = null;

        // The anchor decides where the copy lands: before the whole enclosing assignment, or, for
        // a use outside any assignment, before the enclosing if statement, so the copy precedes
        // the entire statement rather than sitting inside it.
        if (elem.hasAncestor("eq-assign")) {
          reference = elem.getFirstAncestorOrSelf("eq-assign");
        } else

        if (elem.testName("executable-identifier")
            && !elem.hasAncestor("condition")) {
          reference = elem;
        }

        else if (elem.hasAncestor("if")) {
          reference = elem.getFirstAncestorOrSelf("if");
        } else

        {
          reference = elem;
        }

        // ***************************************************************************************************************************************
        // INJECT #1-N
        // ***************************************************************************************************************************************
        //

        // - x = 1
        // into

        // - x = 1
        // - x #1 = x

        if (active && !SSAInjector.this.mapElem2SSA.containsKey(elem)) { // prevent duplicated injection

          // For "rec.field" the copy assigns "rec"; text without a dot is used whole.
          String fullName = elem.getAttribute("text");
          String name;
          if (fullName.contains(".")) {
            name = StringUtils.substringBefore(fullName, ".");
          } else {
            name = fullName;
          }

          String ssaName = SSAInjector.this.ssaGenerator.incrementName(name);

          String message =
              "Injecting " + elem.getAttribute("line-count") + "\t:" + ssaName + "\t from "
                  + fullName;
          CoreLogger.showDebug(message, "");

          ASTElement assign = elem.createElement("eq-assign");
          assign.setAttribute("sub-type", "injection");

          assign.createAndAppend("lhs").createAndAppend("identifier").setAttribute("text", name)
              .setAttribute("ssa", ssaName);

          // Recorded before insertion so a later call that reaches this element again skips it.
          SSAInjector.this.mapElem2SSA.put(elem, ssaName);

          assign.createAndAppend("rhs").createAndAppend("identifier").setAttribute("text", name);

          if (reference != null) {
            assign.insertBefore(reference);
          } else {
            assign.insertAfter(elem);
          }

          // correcting line numbers
          //
          if (elem.hasAttribute("line-count"))
            assign.getDescendantsOrSelf().setAttribute("line-count",
                elem.getAttribute("line-count"));
          // The line-count is first set on every node of the new assignment, then the three
          // position attributes are copied recursively between it and the reference element.
          ASTUtilities.copyAttributeRecursive(assign, elem, "line-count");
          ASTUtilities.copyAttributeRecursive(assign, elem, "end-position");
          ASTUtilities.copyAttributeRecursive(assign, elem, "start-position");
        }
      }

    });
  }
}
