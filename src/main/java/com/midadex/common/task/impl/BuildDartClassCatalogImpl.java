/*
 * Builds a class catalog from Dart sources, one call per file, by adding class names, factory
 * methods and getters to the catalog inherited from the base model. The catalog is cleared only on
 * the first file and persists between calls, so the framework must run the files in order from
 * first to last. For each file, the package path comes from the supplemental "source-json"
 * ProcessedFiles data, and three passes run over the parsed element list: class identifiers, then
 * factories, then getters. On the last file the catalog's types are resolved, and both the catalog
 * and the resolution status are written as formatted JSON.
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.ssa.SSAGraphModelImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassCatalogStatus;
import com.midadex.framework.ast.MethodDeclaration;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.file.ProcessedFiles;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BuildDartClassCatalogImpl extends SSAGraphModelImpl implements IStandaloneTask, CoreConstants {

    /**
     * Collects status from resolveLanguageTypes; it is only written out once the last file has
     * been processed.
     */
    final ClassCatalogStatus ccs              = new ClassCatalogStatus();
    final TreeResolverConfig trc              = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {
        // Set the parameter-language
        setLanguage(support.getParameterValue("parameter-language"));

        // Clear Catalog on First File
        if (support.isFirstFile()) getClassCatalog().clear();

        // Fetch the File Name
        final String fileName     = support.getFileName();
        final String filePath     = support.getSource().getFullPath();

        // Source Name - get the Package Path from the ProcessedFiles JSON
        final ProcessedFiles processedFiles = support.getOrCreateSupplementalJsonSource("source-json", ProcessedFiles.class);
        // The processed-files record maps this file back to the path it was recorded under, and
        // the Dart package path is then derived from that path.
        final String originalPath = processedFiles.getFilePath(fileName, filePath);
        String packageName = getDartPackagePath(originalPath);

        // Parse the source into its element list
        final ASTJava ast = new ASTJava(support.getSource().getStream());
        ASTList initialList = ast.getElementList();

        // Holds the per-file count of factory and getter entries added; class-only entries from
        // the first pass are not counted.
        final ContentContainer<Integer> ccCount = new ContentContainer<>(0);

        // - retain the classes, get their first identifier child
        initialList.retain("class")
                .getFirstChild("identifier")
                .process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                String name = elem.getAttribute("text");
                List<MethodDeclaration> md = new ArrayList<>();
                // Registers the class with an empty method list, so a class with no factories or
                // getters still appears in the catalog.
                getClassCatalog().addPath(packageName, name, md, null, support);
            }
        });

        // - retain the factory, get the following method. If its body returns an executable-identifier
        // whose qualified-name ends with ._ then export. Type is before ._
        initialList.retain("factory")
                .getNext()
                .retain("method")
                .process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                String methodName = elem.getAttribute("text");
                // Only a factory whose body has a return is considered; the returned expression is
                // the element that follows the return marker.
                if (elem.hasChild("body") && elem.getFirstChild("body").hasChild("return")) {
                    // @returnMethod - executable-identifier
                    ASTElement returnMethod = elem.getFirstChild("body").getFirstChild("return").getNext();
                    if (returnMethod.testName("executable-identifier")) {
                        String type = returnMethod.getAttribute("qualified-name");
                        // Example: a qualified-name of "a.b.Foo._" gives returnType "a.b.Foo",
                        // which is split at the last dot into package "a.b" and class "Foo". With
                        // no dot, as in "Foo._", StringUtils gives package "Foo" and an empty
                        // class name.
                        if (!type.isEmpty() && type.endsWith("._")) {
                            String returnType = StringUtils.substringBeforeLast(type, "._");
                            // This line still sees the file's package; the packageName declared
                            // two lines below is local to this method and holds the return type's
                            // package instead.
                            String qualifiedName = packageName + "." + methodName;
                            // the return type is the class name (generally)
                            String packageName = StringUtils.substringBeforeLast(returnType, ".");
                            String clazzName   = StringUtils.substringAfterLast(returnType, ".");
                            // define the returns
                            List<MethodDeclaration> md = new ArrayList<>();
                            md.add(new MethodDeclaration(qualifiedName, returnType, null));
                            // add to the catalog
                            getClassCatalog().addPath(packageName, clazzName, md, null, support);
                            // increment count
                            ccCount.increment();
                        }
                    }
                }
            }
        });

        // - functions within the class
        initialList.retain("method").process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                // Methods that follow a factory were handled by the previous pass, so they are
                // skipped here.
                if (!elem.hasPrevious("factory"))  {
                    if (elem.hasPrevious()) {
                        ASTElement prv = elem.getPrevious();
                        switch(prv.getName()) {
                            // Where a methods starts with get
                            case "get":
                                // A getter reads as "Type get name", so the element two places
                                // before the method holds the return type; for "int get size" the
                                // return type is "int".
                                if (prv.hasPrevious()) {
                                    // Define qualified-name and return
                                    String qualifiedName = elem.getAttribute("qualified-name");
                                    String returnType    = prv.getPrevious().getAttribute("text");
                                    // once created, we can export
                                    List<MethodDeclaration> md = new ArrayList<>();
                                    md.add(new MethodDeclaration(qualifiedName, returnType, null));
                                    // - class name to export under
                                    ASTElement clazz = elem.getFirstAncestor("class");
                                    // A getter with no enclosing class, or whose class has no
                                    // identifier, is dropped and not counted.
                                    if (clazz!=null && clazz.hasChild("identifier")) {
                                        String clazzName = clazz.getFirstChild("identifier").getAttribute("text");
                                        // - add to the catalog
                                        getClassCatalog().addPath(packageName, clazzName, md, null, support);
                                        // increment count
                                        ccCount.increment();
                                    }
                                }
                                break;

                            default:
                                // ignore a constructor or other function
                                break;
                        }
                    }
                }
            }
        });

        // Print out for the catalog build
        System.out.println(ccCount.getCount() + "\t" + fileName);

        // Resolve the language types when the last file is processed
        if (support.isLastFile()) {
            // Deferred until the last file so that types can be resolved against every class
            // collected across all files.
            getClassCatalog().resolveLanguageTypes(pathSelectionFilter, ccs, support);
            // production of export - target-path
            PrintWriter out = support.getSupplementalPrintWriter("target-path");
            out.print(GsonHelper.toJsonFormatted(getClassCatalog()));
            support.flushAndClose(out);
            // production of export - target-json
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
