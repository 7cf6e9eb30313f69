/*
 * Builds a class catalog for one parsed source file and adds it to a catalog loaded from the
 * "source-json" input, after first seeding that catalog with classes and methods from the crypto
 * knowledge base. It parses the source and reads its class, interface and enum names and their
 * method signatures into a per-class map, then stores each type under the file's package path,
 * marked as having source. It also adds single-name imports as catalog entries. The catalog lives
 * in the inherited model, and only on the last file are it and its status written to
 * "target-json-1" and "target-json-2".
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.common.ssa.SSAGraphModelImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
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

import org.apache.commons.lang3.StringUtils;

public class BuildLocalClassCatalogImpl extends SSAGraphModelImpl implements IStandaloneTask {

    /**
     * Renders subtrees as program text; used to turn return types and parameter nodes back into
     * source strings.
     */
    final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    @Override
    public TaskStatus execute(final ITaskSupport support) throws Exception {

        // Must run before the catalog load and the knowledge-base queries, because both the
        // seeding loop and the Java-only class-name check read getLanguage().
        setLanguage(support.getParameterValue("parameter-language"));

        loadClassCatalog(support, "source-json");

        CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
        // Must be called before the knowledge base is queried for methods below.
        ckb.confirmLoad(support);

        // Seed the catalog with the classes and methods known to the knowledge base
        for (String name: ckb.getAllMethods(getLanguage(), support)) {
            // An assumed class is cataloged with an empty method list; path is the text before the
            // last dot, but clazz keeps the full name, so "a.b.C" gives path "a.b" and clazz
            // "a.b.C".
            if (ckb.isAssumedClass(getLanguage(), name)) {
                String clazz = name;
                String path = StringUtils.substringBeforeLast(name, ".");
                ClassProperties cp = new ClassProperties();
                List<MethodDeclaration> md = new ArrayList<>();
                getClassCatalog().addPath(path, clazz, md, cp, support);
            } else {
                String methodName = StringUtils.substringAfterLast(name, ".");
                String clazzPath = StringUtils.substringBeforeLast(name, ".");
                // Only a method name not yet in the catalog is added; "a.b.C.m" splits into
                // methodName "m", clazzPath "a.b.C", clazz "C" and path "a.b".
                if (getClassCatalog().getMethod(name, support).isEmpty()) {
                    String clazz = StringUtils.substringAfterLast(clazzPath, ".");
                    String path = StringUtils.substringBeforeLast(clazzPath, ".");
                    ClassProperties cp = new ClassProperties();
                    List<MethodDeclaration> md = new ArrayList<>();
                    md.add(new MethodDeclaration(methodName, path, null));
                    // For Java, a class segment starting in lower case is skipped, so "a.b.c.m" is
                    // never cataloged while "a.b.C.m" is.
                    if (getLanguage().equals("java") && (!Character.isUpperCase(clazz.charAt(0)))) {
                        continue;
                    }
                    getClassCatalog().addPath(path, clazz, md, cp, support);
                }
            }
        }

        ASTJava ast = new ASTJava(support.getSource().getStream());

        ASTList initialList = ast.getElementList();

        Map<String, List<MethodDeclaration>> mapMethods = new HashMap<String, List<MethodDeclaration>>();
        final Set<String> classifierNames = new HashSet<String>();

        // Keeps only type declarations; a file with none is cataloged under its file name instead.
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

                    // The first child's text is the type name; mdList gathers every method found
                    // below this type.
                    final String clazzName = elem.getFirstChildText();
                    classifierNames.add(clazzName);
                    final List<MethodDeclaration> mdList = new ArrayList<MethodDeclaration>();

                    elem.getDescendants("method").process(new ASTCustomProcessor() {

                        @Override
                        public void process(ASTElement elem) {

                            final String name = elem.getAttribute("text");
                            String returnType;
                            // The node just before the method name holds the return type; if there
                            // is none, an error is shown and "void" is assumed.
                            if (elem.hasPrevious()) {
                                returnType = elem.getPrevious().resolveBinaryTree(trc);
                            } else {
                                support.showError("Unprocessed Construct", elem.getElementLocator());
                                returnType = "void";

                            }

                            // Three cases follow: no parentheses child reports an error and adds
                            // no method; parentheses with children add a method with parameters;
                            // empty parentheses add a method with an empty parameter list.
                            final ASTList parameterList = elem.getChildren("left-parens");
                            if (parameterList.isEmpty()) {
                                support.showError("PARENS expected", elem.getElementLocator());
                            } else if (parameterList.hasFirstChild()) {

                                final List<ParameterDeclaration> parameters = new ArrayList<ParameterDeclaration>();

                                // When the parentheses hold "item" nodes, each item is one
                                // parameter; otherwise the method element's first child is taken
                                // as the single parameter.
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

                                // The same mdList is put again for every method, so after the last
                                // method the map holds the type's full list.
                                mapMethods.put(clazzName, mdList);

                            } else {
                                MethodDeclaration md = new MethodDeclaration(name, returnType, new ArrayList<ParameterDeclaration>());
                                mdList.add(md);
                                mapMethods.put(clazzName, mdList);
                            }
                        }

                        final void addParametertoCatalog(ASTElement elem, final MethodDeclaration md) {

                            // A parameter must have exactly two children once modifiers are
                            // dropped, read as type then name; for example "final String s" leaves
                            // [String, s] and records name "s" with type "String", while any other
                            // count shows an error and adds nothing.
                            if (elem.getChildren().removeElementFromList("modifier").size() == 2) {
                                String type = elem.getFirstChild().resolveBinaryTree(trc);
                                String name = elem.getLastChild().resolveBinaryTree(trc);
                                md.addParameter(new ParameterDeclaration(name, type));
                            } else {
                                support.showError("Two children expected (Local Catalog)", elem.getElementLocator());
                            }
                        }
                    });
                }
            });

        }

        // All types in the file share the package path read from the parsed element list.
        String packagePath = getPackagePath(initialList);

        for (String clazzName : classifierNames) {

            ClassProperties cp = new ClassProperties();
            cp.setSourceAvailable(true);
            cp.addFilePath(support.getSource().getFullPath());

            // A type with no method that has parentheses has no map entry, so null is passed as
            // its method list.
            List<MethodDeclaration> methodDeclarationList = mapMethods.get(clazzName);

            getClassCatalog().addPath(packagePath, clazzName, methodDeclarationList, cp, support);
        }

        // Add Imports

        initialList.retain(new String[]{"import"}).process(new ASTCustomProcessor() {

            @Override
            public void process(ASTElement elem) {
                // The import's name comes from its last identifier or quoted-string child; an
                // import with neither only reports an error.
                if (elem.hasChild("identifier", "single-quoted-string")) {

                    String name = elem.getLastChild("identifier", "single-quoted-string").getAttribute("text");

                    // Wildcard imports add nothing to the catalog.
                    if (name.contains("*")) {

                        // No wildcards

                    } else {

                        if (elem.getChildren("modifier").hasFirstChild("static")) {

                            support.showStatus("Static Import", name);

                            // For a static import the member name is dropped, so "a.b.C.m"
                            // catalogs class "C" under path "a.b" with no methods and null
                            // properties.
                            if (name.contains(".")) {
                                final String classPathbase = StringUtils.substringBeforeLast(name, ".");
                                final String clazzName = StringUtils.substringAfterLast(classPathbase, ".");
                                final String classPath = StringUtils.substringBeforeLast(classPathbase, ".");
                                getClassCatalog().addPath(classPath, clazzName, new ArrayList<MethodDeclaration>(), null, support);
                            } else {
                                support.showError("Dotted Expression Expected", name);
                            }

                        } else {

                            // A plain import "a.b.C" catalogs class "C" under "a.b" with one
                            // method named "a.b.C.C", whose second argument is the full import
                            // name; that method is also added to the catalog's method list.
                            if (name.contains(".")) {
                                final String clazzName = StringUtils.substringAfterLast(name, ".");
                                final String clazzPath = StringUtils.substringBeforeLast(name, ".");
                                List<MethodDeclaration> mdl = new ArrayList<MethodDeclaration>();
                                MethodDeclaration md = new MethodDeclaration(name + "." + clazzName, name, null);
                                mdl.add(md);
                                getClassCatalog().addPath(clazzPath, clazzName, mdl, null, support);
                                getClassCatalog().addToMethodList(md);
                            } else {
                                support.showError("Dotted Expression Expected", name);
                            }
                        }
                    }

                } else {
                    support.showError("Identifier Expected", elem.getElementLocator());
                }
            }
        });

        // Output is written once, on the last file, so it holds the catalog and status as built up
        // to that point.
        if (support.isLastFile()) {

            PrintWriter out = support.getSupplementalPrintWriter("target-json-1");
            out.print(GsonHelper.toJsonFormatted(getClassCatalog()));
            support.flushAndClose(out);

            PrintWriter outJson = support.getSupplementalPrintWriter("target-json-2");
            outJson.print(GsonHelper.toJsonFormatted(super.getClassCatalogStatus()));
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
