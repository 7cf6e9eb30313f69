/*
 * Rewrites the element tree of a tokenised Java source into a more structured tree through a set
 * of in-place passes. Each pass selects elements by name with getDescendantsOrSelf, then wraps,
 * renames, detaches or regroups them. Initial building is handed to JavaASTBuilder and
 * JavaSSABuilder. The other passes share only the document tree, so the names one pass leaves
 * behind are what later passes search for: captureCondition makes the condition elements that
 * processConditons unwraps, and processAssignment makes the lhs, rhs and "-eq-assign" elements
 * used by processFor and processCompoundAssign.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Graph;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class ASTJava extends ASTDocument {
   public ASTJava(InputStream stream){
	   super(stream);
   }

   public ASTJava(String name){
	   super(name);
   }

   /**
    * The returned list is the set of method candidates that JavaASTBuilder.build collects from
    * this document and the graph.
    */
   public ASTList buildAst(String fileName, Graph graph){
      JavaASTBuilder builder = new JavaASTBuilder(this, graph);
      return builder.build(fileName);
   }

   public void buildSSA(){
      JavaSSABuilder javaSSABuilder = new JavaSSABuilder(this);
      javaSSABuilder.build();
   }


   /**
    * The first loop gives each modifier keyword its own modifier wrapper. The second loop merges
    * neighbouring wrappers: when the previous sibling is also a modifier, this wrapper's children
    * move into it and the empty wrapper is detached, so "public static" ends up as one modifier
    * holding two keywords.
    */
   public void captureModifiers(){
	      for (ASTElement elem : getDescendantsOrSelf(
	              new String[]{ "abstract", "final", "synchronized", "static", "private", "public", "protected"})) {
	         elem.wrap("modifier");
	      }
	      for (ASTElement elem : getDescendantsOrSelf(new String[] {"modifier"})){
	         ASTElement prev = elem.getPrevious();
	         if (null != prev && prev.testName(new String[] {"modifier"})){
	            for ( ASTElement child : elem.getChildren()){
	               prev.detachAndAppendAsChild(child);
	            }
	            elem.detachFromParent();
	         }
	      }
	   }


   /**
    * Treats a "<" that sits between two identifiers as the opening of a type argument list and
    * nests everything up to its matching ">" under it, using a stack so that nested lists close
    * innermost first. For List < Map < K , V > > the first ">" pops the inner "<" and takes K,
    * comma and V. The second ">" pops the outer one and takes Map together with the inner list,
    * which is now a generialization element. The stack is then empty and the scan stops.
    */
   public void captureGeneralizations(ITaskSupport support) {
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "lt" })) {
         elem.getParent();
         if (elem.hasPrevious()) {
            // A "<" that has one of these control keywords before it is left alone as a
            // comparison.
            if (!elem.hasPrevious(new String[] { "if", "else-if", "while", "for", "until" })) {
               ASTElement identifier = elem.getPrevious();
               if (identifier.testName(new String[] { "identifier" })) {
                  ASTElement identifier2 = elem.getNext();
                  if ((null != identifier2)
                          && identifier2.testName(new String[] { "identifier" })) {
                     Stack<ASTElement> openStack = new Stack<ASTElement>();
                     openStack.push(elem);
                     for (ASTElement next : elem.getNextElements()) {
                        if (next.testName(new String[] { "comma" })) {
                           // commas between type arguments are skipped
                        } else if (next.testName(new String[] { "lt" })) {
                           openStack.push(next);
                        } else if (next.testName(new String[] { "gt" })) {
                           if (openStack.isEmpty()) {
                              CoreLogger.showError("captureGeneralizations/Empty Stack",
                                      support.getFileName());
                              return;
                           }
                           ASTElement lt = openStack.pop();
                           ASTElement generalization = lt.getNext();
                           // The following sibling is read before each detach because detaching
                           // drops the element's link to its neighbours.
                           while (!generalization.equals(next)) {
                              ASTElement next2 = generalization.getNext();
                              generalization.detachFromParent();
                              lt.appendChild(generalization);
                              generalization = next2;
                           }
                           next.detachFromParent();
                           lt.renameElement("generialization");
                           lt.removeAttributes();
                           // The list is closed once its own "<" is matched; later siblings are
                           // left to their own "<".
                           if (openStack.isEmpty()) {
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // Once all lists are built, each identifier adopts the generialization siblings that follow
      // it, so the type owns its arguments.
      adoptFollowingNamedSiblings("identifier", new String[] { "generialization" });
   }

   /**
    * Relies on the parenthesised test being the first child of the statement element; elements
    * with no children are skipped.
    */
   public void captureCondition(){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "while", "if", "else-if" })) {
         if (elem.hasChild()) {
            elem.getFirstChild().wrap("condition");
         }
      }
   }

   /**
    * An identifier whose only child is a left-parens is treated as a call. Existing item children
    * are renamed to parameter and any other child is wrapped in one. The parentheses element is
    * then removed while its children are kept, so for f(a) the result is an executable-identifier
    * holding one parameter that holds a.
    */
   public void processFunctionCalls(){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "identifier" })){
         if ((elem.getChildren().size() == 1) && elem.hasChild(new String[] {"left-parens"})){
            for (ASTElement item : elem.getFirstChild().getChildren()){
               if (item.testName(new String[]{"item"})){
                  item.renameElement("parameter");
               }
               else {
                  item.wrap("parameter");
               }
            }
            elem.renameElement("executable-identifier");
            elem.getFirstChild().removeElementPreserveChildren();
         }
      }
   }

   /**
    * Inserts a semicolon element before a var, if, function or while that directly follows one of
    * these tokens, marking a statement boundary that had no terminator. Because both are siblings,
    * the parent of the previous element is also the parent of var.
    */
   public void injectTerminator2(){
      for (ASTElement var : getDescendantsOrSelf(new String[] {"var", "if", "function", "while"})) {
         ASTElement prevElement = var.getPrevious();
         if (null != prevElement){
            if (prevElement.testName(new String[]{"left-parens", "body", "left-bracket", "identifier"})){
               ASTElement target = prevElement.getParent();
               target.insertBefore(createElement("semicolon"), var);
            }
         }
      }
   }

   /**
    * Does the same as injectTerminator2 for an identifier or dot that comes right after an
    * end-body, such as a statement following a closing brace.
    */
   public void injectTerminators1(){
      for (ASTElement var : getDescendantsOrSelf(new String[] {"identifier", "dot"})) {
         ASTElement prevElement = var.getPrevious();
         if (null != prevElement){
            if (prevElement.testName(new String[]{"end-body"})){
               ASTElement target = prevElement.getParent();
               target.insertBefore(createElement("semicolon"), var);
            }
         }
      }
   }

   /**
    * An operator is split into an assignment when the token before it is a name or dot, or when
    * the token two places back is var.
    */
   public void processAssigns(){
      for (ASTElement elem : getDescendantsOrSelf(new String[] {"eq", "modula-equals", "minus-equals", "multiply-equals", "divide-equals", "and-equals",
                                                                "or-equals", "plus-equals"})) {
         ASTElement nameElem = elem.getPrevious();
         if (null != nameElem){
            if (nameElem.testName(new String[] {"dot", "identifier"})){
               processAssignment(elem);
            }
            else {
                 ASTElement varElem = nameElem.getPrevious();
                 if (null != varElem){
                    if (varElem.testName(new String[]{"var"})){
                       processAssignment(elem);
                    }
                 }
            }
         }
      }
   }

   /**
    * Unwrapping leaves the condition holding the test expression directly, but only when the
    * parentheses are its sole child.
    */
   public void processConditons(){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "condition" })) {
         if (elem.getChildren().size() == 1) {
            if (elem.getFirstChild(new String[] { "left-parens" }) != null) {
               elem.getFirstChild(new String[] { "left-parens" }).removeElementPreserveChildren();
            }
         }
      }

      // The body of an if or else-if becomes its then branch.
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "if", "else-if" })) {
         if (elem.getFirstChild(new String[] { "body" }) != null) {
            elem.getFirstChild(new String[] { "body" }).renameElement("then");
         }
      }
   }


   /**
    * Inside the for parentheses, the sibling right after the eq-assign made by processAssignment
    * is taken as the condition, and the sibling after that as the iterator. The condition variable
    * is reassigned to the wrapper returned by wrap so that getNext steps past the new wrapper
    * rather than from inside it.
    */
   public void processFor(){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "for" })) {
         ASTElement block = elem.getFirstChild(new String[] { "left-parens" });
         if (null != block) {
            ASTElement assign = block.getFirstChild(new String[] { "eq-assign" });
            if (null != assign) {
               ASTElement condition = assign.getNext();
               if (null != condition) {
                  condition = condition.wrap("condition");
                  ASTElement increment = condition.getNext();
                  if (null != increment) { increment.wrap("iterator"); }
               }
            }
         }
      }
   }


   /**
    * The function's name is copied from its first identifier onto the function's own text
    * attribute before that identifier is unwrapped. Each child of the parentheses becomes a
    * parameter of the function directly.
    */
   public void processFunctions(){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { "function" })) {
         if (elem.hasChild(new String[] { "identifier" })) {
            ASTElement identifier = elem.getFirstChild(new String[] { "identifier" });
            elem.setAttribute("text", identifier.getAttribute("text"));
            identifier.removeElementPreserveChildren();
         }
         if (elem.hasChild(new String[] { "left-parens" })) {
            ASTElement parens = elem.getFirstChild(new String[] { "left-parens" });
            parens.wrapEachChild("parameter");
            parens.removeElementPreserveChildren();
         }
         elem.renameElement("transfer-target");
      }

   }


   /**
    * Rewrites a compound assignment, for example tag "plus-eq-assign" with operation "plus", so
    * that a += b becomes eq-assign(lhs a, rhs plus(a, b)). A clone of the lhs target is used as
    * the first operand so the original stays under lhs. Every tagged element is expected to have
    * both lhs and rhs children, as processAssignment builds them.
    */
   public void processCompoundAssign(String tag, String operation){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { tag })) {
         ASTElement rhs = elem.getFirstChild(new String[] {"rhs"});
         ASTElement lhs = elem.getFirstChild(new String[] {"lhs"});
         if (lhs.hasChild() && rhs.hasChild()){
            ASTElement operationElem = rhs.wrapAllChildren(operation);
            operationElem.appendAsFirstChild(lhs.getLastChild().clone(true));
            elem.renameElement("eq-assign");
         }
      }

   }


   /**
    * A body that holds item children is handled as an object literal. Each colon inside an item
    * becomes a property whose first child is its name. The items are unwrapped and the body
    * becomes a property-list.
    */
   public void processPropertySet(){
      for (ASTElement elem: getDescendantsOrSelf(new String[]{"body"})){
         if (elem.hasChild(new String[]{"item"})){
            for (ASTElement item: elem.getChildren(new String[]{"item"})){
               for (ASTElement prop: item.getChildren(new String[]{"colon"})){
                  prop.renameElement("property");
                  prop.removeAttribute("text");
                  if (prop.hasChild()) {
                     prop.getFirstChild().renameElement("name");
                  }
               }
               item.removeElementPreserveChildren();
            }
            elem.renameElement("property-list");
            elem.removeAttribute("text");
         }
      }
   }

   /**
    * Unwraps the items of a bracketed list so its values sit directly under an array-list element.
    */
   public void processPropertiyArrays(){
      for (ASTElement elem: getDescendantsOrSelf(new String[]{"left-bracket"})){
         if (elem.hasChild(new String[]{"item"})){
            for (ASTElement item: elem.getChildren(new String[]{"item"})){
               item.removeElementPreserveChildren();
            }
            elem.renameElement("array-list");
            elem.removeAttribute("text");
         }
      }

   }


   /**
    * substringAfter removes everything up to the first delimiter and substringBeforeLast removes
    * from the last one, so with del "'" the text 'ab' becomes ab. A single lone delimiter becomes
    * empty. The element is renamed to string even when its text is not wrapped in the delimiter.
    */
   public void processStrings(String del, String tag){
      for (ASTElement elem : getDescendantsOrSelf(new String[] { tag })) {
         String text = elem.getAttribute("text");
         if (text.startsWith(del) && text.endsWith(del)) {
            text = StringUtils.substringAfter(text, del);
            text = StringUtils.substringBeforeLast(text, del);
            elem.setAttribute("text", text);
         }
         elem.renameElement("string");
      }

   }


   /**
    * Converts a flat operator sequence into a subtree: x = a + b becomes eq-assign(lhs(x), rhs(a,
    * +, b)). Empty lhs and rhs are inserted on each side of the operator first, so that adopting
    * all previous and all following siblings gathers exactly the two sides.
    */
   public void processAssignment(ASTElement elem){
      ASTElement lhs = elem.createElement("lhs");
      ASTElement rhs = elem.createElement("rhs");
      elem.getParent().insertBefore(lhs, elem);
      elem.getParent().insertBefore(rhs, elem.getNext());
      lhs.adoptPreviousSiblings();
      rhs.adoptFollowingSiblings();
      // eq becomes eq-assign; a compound operator keeps its kind, so minus-equals becomes
      // minus-eq-assign for processCompoundAssign.
      if (elem.testName(new String[]{"eq" })){
         elem.renameElement("eq-assign");
      }
      else {
         elem.renameElement(StringUtils.substringBefore(elem.getName(), "-equals") + "-eq-assign");
      }
      // The renamed operator finally adopts its neighbouring lhs and rhs, which become its two
      // children.
      elem.adoptPreviousSibling();
      elem.adoptFollowingSibling();
   }

   @Override
   public ASTJava copy(){
      // Builds a new ASTJava named after the root element and copies the tree into it, so the copy
      // keeps the Java-specific passes.
      ASTJava result = new ASTJava(getDocumentElement().getName());
      walkAndCopy(getDocumentElement(), result.getDocumentElement());
      return result;
   }


   /**
    * Each throws first adopts its following run of identifiers and commas. Each class, interface
    * or enum keyword then adopts its name. From there it finds extends, implements or throws,
    * which adopts its own identifier and comma list, and then the next implements or throws does
    * the same, covering forms such as class A extends B implements C, D.
    */
   public ASTList processClassification(){
      getDescendantsOrSelf(new String[] {"throws" }).adoptNamedFollowingSiblings(
              new String[] { "identifier", "comma" });
      ASTList result = getDescendantsOrSelf(new String[] { "class", "interface",
                                                                           "enum" });
      for (ASTElement classifier : result) {
         ASTList listDeclaration = new ASTList();
         listDeclaration.add(classifier);
         ASTList list = listDeclaration.adoptFollowingSibling();
         list.getParent().findNamedFollowingSibling(new String[] { "extends", "implements", "throws" }).adoptNamedFollowingSiblings(
                 new String[] { "identifier", "comma" }).getParent().findNamedFollowingSibling(
                 new String[] { "implements", "throws" }).adoptNamedFollowingSiblings(
                 new String[] { "identifier", "comma" }).getParent();
      }
      return result;

   }


   public String reconstructTokenSource(){
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      tokenStream2Text(pw);
      // Flushing the PrintWriter makes sure all token text has reached the StringWriter before it
      // is read.
      pw.flush();
      sw.flush();
      return sw.toString();
   }
}
