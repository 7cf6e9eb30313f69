/*
 * Builds the call graph for one Python source file. It sets up the base graph, records the file's
 * original path, and creates a classifier vertex named "default." plus the file name. An
 * identifier pass then treats each name found in the class catalog as a static call. Each such
 * call gets three vertices: a classifier for the catalogued type, a transfer target for the type
 * and name, and a transfer point in this file that calls it. Finally the imports are added to the
 * catalog with source marked available, and the shared base processing runs on the same AST and
 * graph.
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.ast.NumericIdGenerator;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.file.ProcessedFiles;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.populate.VertexRegister;

public class PythonBuildGraphModelImpl extends BuildGraphModelImpl implements IStandaloneTask {

    final NumericIdGenerator    idGenerator = new NumericIdGenerator();
    final TreeResolverConfig    trc         = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {

        super.initializeGraph(support);

        String fileName = support.getFileName();
        String filePath = support.getSource().getFullPath();
        String packagePath = "default";

        // Each file gets its own local graph, keyed by "call" plus the file name.
        Graph graph = support.getLocalGraph("call" + fileName);
        ProcessedFiles processedFiles = support.getOrCreateSupplementalJsonSource("source-json-2",
            ProcessedFiles.class);
        // The processed-files record maps the current file to the path used in the FILE property
        // of each transfer point.
        super.setOriginalFilePath(processedFiles.getFilePath(fileName, filePath));

        // Set after initializeGraph and before any catalog lookup, so the lookups below see
        // "python".
        super.setLanguage("python");


        VertexRegister vertexRegister = new VertexRegister(graph);

        ASTJava ast = new ASTJava(support.getSource().getStream());
        ASTList initialList = ast.getElementList();


        // Python sources have no package here, so every file's classifier is placed under
        // "default".
        Vertex vClazz = setGeneralProperties(graph.findOrCreateVertex(OntClass.CLASSIFIER, packagePath + "."
            + fileName));
        // The base name of the file's classifier becomes the class path of every transfer point
        // created below.
        String classPath = vClazz.getBaseName();
        
        // Treat identifiers that name a catalogued class as calls
        
        initialList.retain(new String[] { 
                "identifier"
        }).process(new ASTCustomProcessor() { 
            // Only identifiers whose text the catalog recognizes under pathSelectionFilter are
            // handled; all others are left untouched.
            public void process(ASTElement elem) {
                String name = elem.getAttribute("text");
                if(getClassCatalog().containsClassName(name, pathSelectionFilter)) { 
                    String type = getClassCatalog().getClassPath(name, pathSelectionFilter);
                    // The type attribute is written even when the lookup gives null or empty,
                    // before that case is checked.
                    elem.setAttribute("type",type);
                    if (type != null && ! type.isEmpty()) { 
                        Vertex vType = graph.findOrCreateVertex(OntClass.CLASSIFIER,type);
                        // assume static call and add edge to transfer target
                        String methodPath = type + "." + name;
                        // For an identifier "Foo" with catalog path "pkg.Foo", methodPath is
                        // "pkg.Foo.Foo", and the type's classifier contains that target.
                        Vertex vTT = getTransferTarget(graph,methodPath, elem, classPath);
                        vType.addEdge(OntProperty.CONTAINS, vTT);
                        
                         // get class path and create TransferPoint
                        String nameTP = getTransferPointName(elem,classPath, vTT.getBaseName());
                        Vertex vTP = graph.findOrCreateVertex(OntClass.TRANSFERPOINT, nameTP);
                        vTP.setProperty(VertexProperty.PATH,methodPath);
                        vTP.setProperty(VertexProperty.FILE, getOriginalFilePath());
                        vTP.addEdge(OntProperty.CALLS, vTT);
                        
                    } else { 
                        // A name the catalog knows but gives no path for is reported with its
                        // element locator, and no vertices are made for it.
                        support.showError("Type Expected",elem.getElementLocator());
                    }
                }
            }
        });




        // The identifier pass runs before this step, against the catalog as it stands at that
        // point.
        ClassProperties cp = new ClassProperties();
        cp.setSourceAvailable(true);
        super.addImportsToCatalog(initialList, cp);
        // The base processing runs on the same AST, graph and register that the identifier pass
        // already filled.
        super.process(support, graph, vertexRegister, ast);

        return new TaskStatus();
    }
    

    @Override
    void initialProcessing(ASTList elementList, Graph graph, CryptoKnowledgeBase ckb, ITaskSupport support) {
        // Do nothing!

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
