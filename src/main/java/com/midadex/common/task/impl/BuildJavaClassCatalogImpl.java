/*
 * Builds a class catalog from Java sources, one call per file, recording each class, interface and
 * enum together with its methods' names, return types and parameters. Unlike the Dart task it
 * never clears the catalog, so entries accumulate in the inherited catalog across files. Method
 * lists are gathered per class name in a local map, then every collected name is added under the
 * file's package path, marked as having no source available. On the last file the types are
 * resolved, the catalog is written to "source-json" and the resolution status to "target-json".
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.ssa.SSAGraphModelImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassCatalogStatus;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.ast.MethodDeclaration;
import com.midadex.framework.ast.ParameterDeclaration;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BuildJavaClassCatalogImpl extends SSAGraphModelImpl implements IStandaloneTask {

    final ClassCatalogStatus ccs              = new ClassCatalogStatus();
    final TreeResolverConfig trc              = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {

        // Set the parameter-language
        setLanguage(support.getParameterValue("parameter-language"));

        final ASTJava ast = new ASTJava(support.getSource().getStream());
        ASTList initialList = ast.getElementList();

        // - the List<MethodDeclaration> per class name
        final Map<String, List<MethodDeclaration>> mapMethods = new HashMap<>();

        // - Need to find all the class names and methods names for those classes
        final Set<String> classifierNames = new HashSet<>();

        ASTList classifiers = initialList.retain("class", "interface", "enum");

        // A file with no class, interface or enum is still catalogued, using its file name as the
        // class name.
        if (classifiers.isEmpty()) {
            classifierNames.add(support.getFileName());
        } else {
            classifierNames.addAll(classifiers.getFirstChild().getAttribute("text"));
        }

        if (classifiers.isEmpty()) {
            classifierNames.add(support.getFileName());
        } else {
            classifiers.process(new ASTCustomProcessor() {
                @Override
                public void process(ASTElement elem) {
                    // The classifier's name is its first child's text and serves as the key into
                    // mapMethods; if a name repeats, the later classifier's method list replaces
                    // the earlier one.
                    String clazzName = elem.getFirstChildText();
                    classifierNames.add(clazzName);

                    final List<MethodDeclaration> mdList = new ArrayList<>();

                    // PROCESS the methods in the classifiers
                    elem.getDescendants("method").process(new ASTCustomProcessor() {
                        @Override
                        public void process(ASTElement elem) {
                            // Method
                            String name = elem.getAttribute("text");
                            // Return is BINARY TREE
                            String returnType;
                            // The return type is the preceding element
                            if (elem.hasPrevious()) {
                                // The element just before the method is rendered as program text
                                // through trc, so a return type such as List<String> is kept
                                // whole.
                                returnType = elem.getPrevious().resolveBinaryTree(trc);
                            } else {
                                // A method with nothing before it is reported and recorded with
                                // the return type "void".
                                support.showError("Unprocessed Construct", elem.getElementLocator());
                                returnType = "void";
                            }
                            // Paren - - for arguments
                            // <left-parens/> - find the FIRST-ITEM of this list
                            ASTList parameterList = elem.getChildren("left-parens");

                            if (parameterList.isEmpty()) {
                                // Without a left-parens child the method is reported and left out
                                // of the list entirely.
                                support.showError("PARENS expected", elem.getElementLocator());
                            } else {
                                // METHOD ARGUMENTS
                                if (!parameterList.hasFirstChild()) {
                                    // Empty parentheses, as in "foo()", give a declaration with an
                                    // empty parameter list.
                                    MethodDeclaration md = new MethodDeclaration(name, returnType, new ArrayList<>());
                                    mdList.add(md);
                                    mapMethods.put(clazzName, mdList);
                                } else {
                                    final List<ParameterDeclaration> parameters = new ArrayList<>();
                                    // Several parameters appear as item children, and each one is
                                    // added in turn; otherwise the method element's first child is
                                    // treated as the single parameter.
                                    if (parameterList.hasFirstChild("item")) {
                                        final MethodDeclaration md = new MethodDeclaration(name, returnType, parameters);
                                        mdList.add(md);
                                        parameterList.getChildren("item").process(new ASTCustomProcessor() {
                                            @Override
                                            public void process(ASTElement elem) {
                                                addParametertoCatalog(elem, md);
                                            }
                                        });
                                    } else {
                                        final MethodDeclaration md = new MethodDeclaration(name, returnType, parameters);
                                        mdList.add(md);
                                        addParametertoCatalog(elem.getFirstChild(), md);
                                    }
                                    // Once completed, put to the classMethods
                                    mapMethods.put(clazzName, mdList);
                                }
                            }
                        }
                        final void addParametertoCatalog(ASTElement elem, MethodDeclaration md) {
                            // Process the Children
                            if (elem.getChildren().removeElementFromList("modifier").size() == 2) {
                                // type identifier = get the Binary Tree
                                String type = elem.getFirstChild().resolveBinaryTree(trc);
                                String name = elem.getLastChild().resolveBinaryTree(trc);
                                // Add the param to the method declaration
                                md.addParameter(new ParameterDeclaration(name, type));
                            } else {
                                ASTElement parent = elem.getParent();
                                support.showError("Two children expected (Catalog)", parent.getElementLocator());
                            }
                        }
                    });
                }
            });
        }

        // Package Path of the source
        String packagePath = getPackagePath(initialList);

        // Creation of the Class Catalog
        for (String clazzName : classifierNames) {
            // A class whose methods were never put into the map, including the file-name fallback,
            // is added with a null method list.
            List<MethodDeclaration> methodDeclarationList = mapMethods.get(clazzName);
            ClassProperties cp = new ClassProperties();
            // Every class recorded by this task is marked as having no source available.
            cp.setSourceAvailable(false);
            getClassCatalog().addPath(packagePath, clazzName, methodDeclarationList, cp, support);
        }

        // Export at the end
        if (support.isLastFile()) {

            // - resolve the language types
            getClassCatalog().resolveLanguageTypes(pathSelectionFilter, ccs, support);

            // - production of export
            PrintWriter out = support.getSupplementalPrintWriter("source-json");
            out.print(GsonHelper.toJsonFormatted(getClassCatalog()));
            support.flushAndClose(out);

            // - production of export
            PrintWriter outJson = support.getSupplementalPrintWriter("target-json");
            outJson.print(GsonHelper.toJsonFormatted(ccs));
            support.flushAndClose(outJson);
        }

        return new TaskStatus();
    }

    @Override
    public boolean isRunOnce()              { return false; }

    @Override
    public boolean isAlwaysExecute()        { return false; }
}
