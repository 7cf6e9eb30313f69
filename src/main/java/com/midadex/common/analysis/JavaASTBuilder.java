/*
 * Turns the token document of one Java source file into a structured tree through a fixed sequence
 * of passes. A JavaImportProcessor and a JavaTypeLookup, built from the graph and the file name,
 * resolve names to types. The passes drop layout and comment tokens, normalise keywords to
 * identifiers, join dotted names, nest bracket pairs, split statements, and then recognise
 * generics, modifiers, imports, declarations, calls, constructors, conditions, operators,
 * assignments and string literals. Order matters because later passes match the element names that
 * earlier ones produce. Elapsed times are printed after the main stages.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.predicate.PredicateLibrary;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Graph;

import org.apache.commons.lang3.StringUtils;

public class JavaASTBuilder extends ASTDocument implements JavaConstants {
   private final JavaPredicates predicates = new JavaPredicates();
   private final Graph graph;
   private TimingUtilities tu = new TimingUtilities(true);

   public JavaASTBuilder(ASTJava ast, Graph graph){
      super(ast);
      this.graph = graph;
   }

   public ASTList build(String fileName) {
      tu.printElapsedTime("Start : " + this.getClass().getName());
      JavaImportProcessor javaImports = new JavaImportProcessor(graph, fileName);
      tu.printElapsedTime("javaImports");
      JavaTypeLookup javaTypeLookup = new JavaTypeLookup(javaImports, graph);
      tu.printElapsedTime("javaTypeLookup");
      // Layout and comment tokens are removed first so that sibling navigation such as getNext and
      // getPrevious sees only meaningful tokens.
      removeAllElementsOfType(new String[]{ "eol",
                                                   "tab",
                                                   "blank-character",
                                                   "comment",
                                                   "block-comment",
                                                   "white-space" });
      tu.printElapsedTime("removeAllElementsOfType");

      // Primitive type names, null, this, void and question become plain identifiers so they take
      // part in name joining and type matching like any other name.
      openList().add("identifier", new String[]{ "question" })
                .add("identifier", new String[]{"null"})
                .add("identifier", new String[]{"boolean" })
                .add("identifier", new String[]{"byte" })
                .add("identifier", new String[]{ "char"})
                .add("identifier", new String[]{"double" })
                .add("identifier", new String[]{"float" })
                .add("identifier", new String[]{"int" })
                .add("identifier", new String[]{"long" })
                .add("identifier", new String[]{"short" })
                .add("identifier", new String[]{"this" })
                .add("identifier", new String[]{"void" }).renameAll();

      // A class keyword right after a dot, as in Foo.class, becomes an identifier so it is not
      // taken for a class declaration later.
      getDescendantsOrSelf(new String[] { "dot" })
                .getNext()
                .retain(new String[] { "class" })
                .renameElement("identifier");

      tu.printElapsedTime("openList");
      // Joining repeats until a round combines nothing, so a dotted chain of any length ends up as
      // one identifier.
      while (!defineCombinedTokens("identifier",
                                   new String[]{ "identifier", "dot", "identifier" })
                                   .removeWhitespace()
                                   .isEmpty()){
         //Do Nothing
      }
      tu.printElapsedTime("while defineCombinedTokens");

      defineCombinedTokens("identifier",
                           new String[]{ "identifier", "dot",  "class" }).removeWhitespace();
      balanceInstruction("body", "end-body");
      balanceInstruction("left-bracket", "right-bracket");
      balanceInstruction("left-parens", "right-parens");
      // The statement elements created here are what JavaBuildAssignments processes below.
      isolateStatements("semicolon");
      adoptByPreviousSibling("ellipsis");
      adoptByPreviousSibling("left-bracket");
      adoptPreviousSibling("decrement");
      adoptPreviousSibling("increment");

      ASTList generics = recursivelyGroup(PredicateLibrary.buildJavaGenericsPredicate(),
                                          "generic");
      tu.printElapsedTime("recursivelyGroup");
      generics.getFirstChild("generic").removeChildren(new String[] { "lt","gt" });
      getDescendantsOrSelf(new String[] { "identifier", "class", "interface", "enum" })
              .groupPreviousContigousElements(new String[] { "private", "protected", "public",
                                                             "final", "static", "default",
                                                             "abstract", "transient",
                                                             "synchronized", "volatile" })
              .renameElement("modifier");
      tu.printElapsedTime("groupPreviousContigousElements");
      // Imports and the package are fed to javaImports before any resolver runs, because every
      // later JavaTypeResolver, JavaResolveClassifier and lookup depends on them.
      getDescendantsOrSelf(new String[] { "import", "package" }).process(javaImports);
      getDescendantsOrSelf(new String[] { "implements", "extends", "throws" }).process(new JavaResolveClassifier(
              javaImports));
      getDescendantsOrSelf(new String[] { "statement" }).process(new JavaBuildAssignments());
      isolateCommaSeparatedFields();
      tu.printElapsedTime("isolateCommaSeparatedFields");


      // Any identifier or keyword followed by parentheses adopts them, gets its types resolved,
      // and then has the parentheses unwrapped with each argument wrapped as an item and renamed
      // parameter. getParent returns the list to the candidates themselves.
      ASTList methodCandidates = getDescendantsOrSelf(new String[] { "identifier",
                                                                     "super", "this",
                                                                     "catch", "for",
                                                                     "annotation" })
              .retain(predicates.hasNextNamedElement(), new String[] { "left-parens" })
              .adoptFollowingSibling(new String[] { "left-parens" })
              .process(new JavaTypeResolver(javaImports))
              .removeElementPreserveChildren()
              .ensureChildWrapping("item")
              .renameElement("parameter")
              .getParent();
      // A candidate whose text equals fileName is taken as a constructor declaration, so this
      // matches only when fileName holds the bare class name.
      methodCandidates.retain(predicates.hasTextValue(), new String[]{ fileName }).renameElement("constructor");
      methodCandidates.retain(predicates.hasPreviousNamedElement(), new String[] { "new" }).renameElement("constructor").adoptByPreviousSibling();
      methodCandidates.retain(new String[] { "super" }).renameElement("super-constructor");
      // A candidate preceded by an identifier, such as a return type, is a method declaration and
      // becomes a transfer-target.
      methodCandidates.retain(predicates.hasPreviousNamedElement(),
                              new String[] { "identifier" }).removeElement(new String[]{"dot"}).renameElement("transfer-target");
      tu.printElapsedTime("methodCandidates");

      getDescendantsOrSelf(new String[] { "if", "while" })
                                  .retain(predicates.hasNextNamedElement(), new String[] { "left-parens" })
                                  .adoptFollowingSibling(new String[] { "left-parens" }).renameElement("condition");
      groupOperators(new String[]{"dot"});
      groupOperators(new String[] { "plus", "minus", "divide", "mult" });
      getDescendantsOrSelf(new String[]{"left-parens"}).process(new JavaResolveCast());
      getDescendantsOrSelf(new String[]{"new"}).adoptFollowingSibling();
      // For each assignment operator that has not yet been given children, the identifier before
      // it is wrapped as lhs and the following element as rhs, and both are adopted by the
      // operator. Any identifier before the lhs, the declared type, is then resolved.
      getDescendantsOrSelf(_ASSIGNMENT_OPERATORS).exclude(predicates.hasChild())
                                                         .getFirstPrevious()
                                                         .retain("identifier")
                                                         .wrapElement("lhs")
                                                         .adoptByNextSibling()
                                                         .getNext()
                                                         .wrapElement("rhs").adoptByPreviousSibling()
                                                         .getFirstPrevious()
                                                         .retain("identifier")
                                                         .process(new JavaTypeResolver(javaImports));
      // The first identifier inside each parameter is its type, so it is renamed data-type and
      // looked up.
      getDescendantsOrSelf(new String[] { "transfer-target",
                                          "constructor", "catch", "for" }).getChildren(
              "parameter").getFirstChild("identifier").renameElement("data-type").process(javaTypeLookup);
      // Declarations adopt their throws clause and body. The identifier before a declaration is
      // its return type.
      getDescendantsOrSelf(new String[] { "transfer-target",
                                          "constructor" }).adoptFollowingSiblings(
              new String[] { "throws", "body" }).getParent().getFirstPrevious().retain("identifier")
                                                                      .renameElement("data-type").process(javaTypeLookup);
      getDescendantsOrSelf(new String[] { "instanceof" }).getNext().retain("identifier")
                                                                      .renameElement("data-type").process(javaTypeLookup);


      // Each classifier adopts every following sibling up to the next classifier keyword, so
      // members nest under their type.
      getDescendantsOrSelf(new String[] { "class", "enum", "interface" })
              .adoptFollowingSiblingsToStopper(new String[] { "class", "enum", "interface" })
              .process(new JavaResolveClassifiers(javaImports));
      getDescendantsOrSelf(new String[] { "enum" }).getNext().retain("body").adoptByPreviousSibling();
      getDescendantsOrSelf(new String[] { "generic" }).getChildren("identifier")
                                                            .renameElement("data-type").process(javaTypeLookup);
      getDescendantsOrSelf(new String[]{"plus-plus", "minus-minus", "increment", "decrement"}).process(new JavaIncrementDecrementPattern());

      getDescendantsOrSelf(new String[]{"double-quoted-string"}).process(new ASTCustomProcessor() {
         @Override
         public void process(ASTElement elem){
            String text = StringUtilities.internalDecode(elem.getAttribute("text"));
            // Text is decoded first, then cut between the first and the last double quote, so "hi"
            // becomes hi. Text without any quote yields an empty string.
            String name = StringUtils.substringBeforeLast(StringUtils.substringAfter(text,"\""),"\"");
            elem.setAttribute("text", name);
            elem.renameElement("string");
         }
      });

      return methodCandidates;
   }
}
