package com.midadex.common.ssa;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects the identifiers that may read the value named by one start element, by climbing from it
 * through enclosing expression and statement nodes.
 */
public class SSAForwardReferences implements CoreConstants {

  // fields
  private final ASTElement startElement;
  private final Set<ASTElement> dependents = new HashSet<>();
  private final String name;

  // methods
  public ASTElement getStartElement() {
    return this.startElement;
  }

  /** Identifiers with the same name, or that name and a dot, that follow the start element, in document order. */
  public ASTList getDependents() {
    // The set has no order and can get the same element from several levels; filtering the
    // document's element list puts the result in document order.
    return this.startElement.getOwnerDocument().getElementList().retainElements(this.dependents);
  }

  public String getName() {
    return this.name;
  }

  // constructors
  public SSAForwardReferences(ASTElement elem) {

    this.startElement = elem;

    // The start element must carry a text attribute; a null text fails on the first comparison
    // below.
    String text = elem.getAttribute("text");

    if (text.equals("encrypt__cipherText")) {
      @SuppressWarnings("unused")
      int i = 1;
    }

    // The tracked name is the identifier text, or for a dotted executable identifier the part
    // before the first dot ("a.b.c" gives "a"). Any other element gets a null name and no
    // dependents.
    if (elem.testName("identifier")) {
      this.name = text;
      walkAndBuildDependencies(elem);
    } else if (elem.testName("executable-identifier") && text.contains(".")) {
      this.name = StringUtils.substringBefore(text, ".");
      walkAndBuildDependencies(elem);
    } else {
      this.name = null;
    }

    if (!this.dependents.isEmpty()) {
      @SuppressWarnings("unused")
      int i = 1;
    }
  }

  // methods
  private void walkAndBuildDependencies(ASTElement elem) {

    if (elem == null)
      return;

    // The climb stops at a method or body, at any element kind not listed, or above the root.
    switch (elem.getName()) {

      case "method":
      case "body":
        break;

      case "eq-compare":
      case "le":
      case "lt":
      case "ge":
      case "gt":
      case "ne":
      case "modulus":
      case "multiply":
      case "divide":
      case "minus":
      case "plus":
      case "if":
      case "do-while":
      case "while":

      case "executable-identifier":
      case "condition":
      case "try":
      case "then":
      case "else":

      case "left-bracket":
      case "left-parens":

      case "parens":

      case "rhs":
      case "lhs":
      case "eq-assign":

      case "identifier":

        // Every listed kind falls through to here. Identifiers among the elements following this
        // node whose text is the name, or the name and a dot, become dependents, then the walk
        // moves to the parent.
        this.dependents.addAll(elem.getNextElements().getDescendants("identifier").retain((e, names) ->
            e.getAttribute("text").equals(this.name) || e.getAttribute("text").startsWith(this.name + ".")));

        walkAndBuildDependencies(elem.getParent());
        break;

      default:
        int i = 1;
    }
  }
}
