/*
 * Builds a class catalog from parsed source files, storing each class, interface or enum with its
 * method signatures under the file's package path and marking it as having no source available.
 * Method return types and parameters are read the same way as in the local catalog task, but no
 * knowledge base is consulted and imports are not processed. Types accumulate in the inherited
 * catalog until the last file. The catalog's language types are then resolved into ccs, and the
 * catalog goes to "source-json", the same name the local catalog task reads, with the status going
 * to "target-json".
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

public class BuildPythonClassCatalogImpl extends SSAGraphModelImpl implements IStandaloneTask {

    /**
     * Filled only by resolveLanguageTypes on the last file and then written as the "target-json"
     * output.
     */
    final ClassCatalogStatus ccs = new ClassCatalogStatus();

    final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    @Override
    public TaskStatus execute(final ITaskSupport support) throws Exception {

        setLanguage(support.getParameterValue("parameter-language"));

        ASTJava ast = new ASTJava(support.getSource().getStream());

        ASTList initialList = ast.getElementList();

        Map<String, List<MethodDeclaration>> mapMethods = new HashMap<String, List<MethodDeclaration>>();
        final Set<String> classifierNames = new HashSet<String>();

        // Keeps only type declarations; a file with none is cataloged under its file name.
        ASTList classifiers = initialList.retain(new String[]{"class", "interface", "enum"});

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

                    // mdList collects every method of this type, and the map entry is overwritten
                    // with the same list for each method found.
                    final String clazzName = elem.getFirstChildText();
                    classifierNames.add(clazzName);
                    final List<MethodDeclaration> mdList = new ArrayList<MethodDeclaration>();

                    elem.getDescendants("method").process(new ASTCustomProcessor() {

                        @Override
                        public void process(ASTElement elem) {

                            final String name = elem.getAttribute("text");
                            String returnType;
                            // The return type is the rendered node preceding the method name, with
                            // "void" and an error as the fallback.
                            if (elem.hasPrevious()) {
                                returnType = elem.getPrevious().resolveBinaryTree(trc);
                            } else {
                                support.showError("Unprocessed Construct", elem.getElementLocator());
                                returnType = "void";

                            }

                            // No parentheses child means an error and no method, and empty
                            // parentheses give a method without parameters.
                            final ASTList parameterList = elem.getChildren("left-parens");
                            if (parameterList.isEmpty()) {
                                support.showError("PARENS expected", elem.getElementLocator());
                            } else if (parameterList.hasFirstChild()) {

                                final List<ParameterDeclaration> parameters = new ArrayList<ParameterDeclaration>();

                                // "item" children are parameters one by one; otherwise the method
                                // element's first child is read as the only parameter.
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

                                mapMethods.put(clazzName, mdList);

                            } else {
                                MethodDeclaration md = new MethodDeclaration(name, returnType, new ArrayList<ParameterDeclaration>());
                                mdList.add(md);
                                mapMethods.put(clazzName, mdList);
                            }
                        }

                        final void addParametertoCatalog(ASTElement elem, final MethodDeclaration md) {

                            // After modifiers are removed exactly two children, type then name,
                            // are expected; for example "final int n" records name "n" with type
                            // "int", and any other count reports at the parent's location.
                            if (elem.getChildren().removeElementFromList("modifier").size() == 2) {
                                String type = elem.getFirstChild().resolveBinaryTree(trc);
                                String name = elem.getLastChild().resolveBinaryTree(trc);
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

        String packagePath = getPackagePath(initialList);

        for (String clazzName : classifierNames) {

            // Null for a type without any method that has parentheses; the source-available flag
            // is false here, unlike in the local catalog task.
            List<MethodDeclaration> methodDeclarationList = mapMethods.get(clazzName);
            ClassProperties cp = new ClassProperties();
            cp.setSourceAvailable(false);

            getClassCatalog().addPath(packagePath, clazzName, methodDeclarationList, cp, support);
        }

        if (support.isLastFile()) {

            // Resolution runs only once, over all accumulated types, using the inherited path
            // selection filter, and must come before the catalog is written so that the output
            // includes its results.
            getClassCatalog().resolveLanguageTypes(pathSelectionFilter, ccs, support);

            PrintWriter out = support.getSupplementalPrintWriter("source-json");

            out.print(GsonHelper.toJsonFormatted(getClassCatalog()));
            support.flushAndClose(out);

            PrintWriter outJson = support.getSupplementalPrintWriter("target-json");
            outJson.print(GsonHelper.toJsonFormatted(ccs));
            support.flushAndClose(outJson);

        }

        return new TaskStatus();
    }

    @Override
    public boolean isRunOnce() {
        return false;
    }

    @Override
    public boolean isAlwaysExecute() {
        return false;
    }
}
