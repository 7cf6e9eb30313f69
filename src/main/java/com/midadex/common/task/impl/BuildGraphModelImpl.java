/*
 * Turns one parsed source file into graph vertices and an annotated AST, working once per
 * classifier (class, interface or enum) found in it, with a concrete subclass supplying
 * initialProcessing and the language-specific getters. For each classifier, process rewrites the
 * tree through modifyAst, adds computational-logic vertices for conditions, normalises and types
 * the tree, optionally runs graphAnalysis, builds the simple name match graph and then reworks
 * transfer targets, variables, payloads, phi fan flows and values. The graph, the shared
 * simple-name-match graph, mapTransferTarget, mapFilesByFrequency, typeStatistics and
 * pathSelectionFilter are all held outside the method and written to here. After the classifier
 * loop the annotated AST is written once and type counts are added, with a CSV saved when the file
 * is the last one.
 */
package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.common.ssa.BuildAnalyticsGraphModel;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTDocumentBehaviour;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.ast.FieldDeclaration;
import com.midadex.framework.ast.MethodDeclaration;
import com.midadex.framework.ast.ParameterDeclaration;
import com.midadex.framework.ast.TypeDeclaration;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.ProcessingMode;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.singleton.SingletonGraphMap;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.populate.VertexRegister;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * The one abstract method a concrete subclass must implement is initialProcessing; process drives
 * every other step, and the private helpers below are only reached from it.
 */
public abstract class BuildGraphModelImpl extends BuildAnalyticsGraphModel
{
    // ------------------------------------------------------------------------+
    // Common constants
    // ------------------------------------------------------------------------+

    private static final String PROCESSED = "processed";

    // ------------------------------------------------------------------------+
    // Methods
    // ------------------------------------------------------------------------+

    protected void process(final ITaskSupport iTaskSupport, final Graph graph, final VertexRegister vertexRegister, final ASTJava ast) throws Exception
    {
        // Define mode of execution
        final String executionMode = iTaskSupport.getParameterValue("parameter-execution-mode");
        // Only this one parameter value turns on the analytics branch, which gates graphAnalysis,
        // the before/after AST snapshots, the annotated text report and the rdf-3 and rdf-5
        // outputs.
        final boolean analyticsActive = executionMode.equals(BUILD_DATA_FOR_CRYPTO_ANALYSIS);

        // Knowledge base for identifying crypto API use
        final CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();

        // Simple Name Match Graph
        final Graph graphSimpleNameMatch = SingletonGraphMap.getInstance().getOrCreateGraph("simple-name-match-graph", iTaskSupport);

        // Initial processing
        initialProcessing(ast.getElementList(), graphSimpleNameMatch, ckb, iTaskSupport);

        // Find all class, interface, or enums
        // The file name is used as default name
        final Set<String> classifierNames = new HashSet<String>();
        // Each class, interface or enum element's first child carries the classifier name in its
        // text attribute; a set is used so a name declared twice is processed once.
        classifierNames.addAll(ast.getElementList().retain("class", "interface", "enum").getFirstChild().getAttribute("text"));
        // If no classifier is declared, the file name is used as the only name, so the
        // per-classifier loop still runs once over the whole tree.
        String fileName = iTaskSupport.getFileName();
        if (classifierNames.isEmpty())
        {
            classifierNames.add(fileName);
        }

        // Capture Modifiers
        ast.captureModifiers();

        // The names are gathered again after captureModifiers; classifierNamesOrig keeps only
        // names really found in the tree and later decides whether a classifier subtree can be
        // sliced out.
        final ASTList classifierList = ast.getElementList().retain("class", "interface", "enum");
        final Set<String> classifierNamesOrig = new HashSet<String>(classifierList.getFirstChild().getAttribute("text"));
        // The union keeps the loop set non-empty; for a file with no classifier, classifierNames
        // holds just the file name while classifierNamesOrig stays empty.
        classifierNames.addAll(classifierNamesOrig);
        if (classifierNames.isEmpty())
        {
            classifierNames.add(fileName);
        }

        // Package path of the file
        final String packagePath = getPackagePathName(ast.getElementList());

        // Process each classifier
        for (final String clazzName : classifierNames)
        {
            // classPath is the same for every classifier of the file: package path a.b and file
            // name X give a.b.X, which is later used to build global SSA names, transfer point
            // names and the rdf-5 file name.
            final String classPath = packagePath + "." + fileName;
            // modifyAst runs on the whole tree on every pass of the loop, not just the current
            // classifier, and returns the left-hand sides of class-level field assignments for
            // graphAnalysis.
            final ASTList lhsFields = modifyAst(iTaskSupport, ast, analyticsActive, classPath);

            // ------------------------------------------------------------------------+
            // Generate Elem List
            // ------------------------------------------------------------------------+
            ASTList elemList;
            // With no declared classifier there is no subtree to select, so the full element list
            // is analysed.
            if (classifierNamesOrig.isEmpty())
            {
                elemList = ast.getElementList();
            }
            else
            {
                // Among the classifier name elements, the one whose text equals clazzName is
                // taken; its parent is the classifier element itself.
                final ASTElement firstElement = classifierList.getFirstChild().retainWithAttributes("text", clazzName).getFirstElement();
                if (firstElement != null)
                {
                    final ASTElement root = firstElement.getParent();
                    if (root != null)
                    {
                        // For dart the whole element list is always used, whatever the classifier
                        // structure.
                        if (getLanguage().equals("dart"))
                        {
                            elemList = ast.getElementList();
                        }
                        else
                        {
                            // A classifier with fewer than two descendants falls back to the whole
                            // list; otherwise the classifier and everything under it become the
                            // scope passed to graphAnalysis.
                            if (root.getDescendants().size() < 2)
                            {
                                elemList = ast.getElementList();
                            }
                            else
                            {
                                elemList = root.getDescendantsOrSelf();
                            }
                        }
                    }
                    else
                    {
                        // Both lookup failures are reported but do not stop the pass; analysis
                        // continues over the whole element list.
                        iTaskSupport.showError("Unable to find Classifier 1", clazzName);
                        elemList = ast.getElementList();
                    }
                }
                else
                {
                    iTaskSupport.showError("Unable to find Classifier 2", clazzName);
                    elemList = ast.getElementList();
                }
            }

            // ------------------------------------------------------------------------+
            // Create computational logic vertices for conditions
            // ------------------------------------------------------------------------+
            ast.updateElementList();
            // Each condition element gets a COMPUTATIONALLOGIC vertex named by getLogicName;
            // findOrCreateVertex means two conditions with the same logic name share one vertex.
            elemList.retain("condition").process(new ASTCustomProcessor()
            {
                @Override
                public void process(final ASTElement elemCondition)
                {
                    // Create computational logic vertex
                    final Vertex vCL = setGeneralProperties(graph.findOrCreateVertex(OntClass.COMPUTATIONALLOGIC, getLogicName(elemCondition)));
                    // The vertex is registered against the condition's parent element, so later
                    // lookups through vertexRegister find it from the statement that owns the
                    // condition.
                    vertexRegister.register(elemCondition.getParent(), vCL);
                    addLocationData(elemCondition, vCL);

                    // Process the body of the logic control
                    elemCondition.getDescendants("identifier", "executable-identifier").process(new ASTCustomProcessor()
                    {

                        @Override
                        public void process(final ASTElement elem)
                        {
                            // Each identifier and executable identifier inside the condition is
                            // examined; its text is the name to resolve.
                            final String nameRhs = elem.getAttribute("text");

                            // Reference the transfer target
                            if (elem.hasAttribute("qualified-name"))
                            {
                                // A qualified name links the logic vertex to a TRANSFERTARGET
                                // vertex of that name through a REFERENCES edge, creating the
                                // target if it is new.
                                final Vertex vTT = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, elem.getAttribute("qualified-name"));
                                if (vTT != null)
                                {
                                    vCL.addEdge(OntProperty.REFERENCES, vTT);
                                }
                            }

                            if (nameRhs.contains("."))
                            {
                                final String nameRhsBase = StringUtils.substringBeforeLast(nameRhs, ".");
                                final String nameRhsRefd = StringUtils.substringAfterLast(nameRhs, ".");
                            }
                            else
                            {
                                // Undotted names are resolved by searching back from the condition
                                // for their declaration; the declaration kind then decides what,
                                // if anything, is linked.
                                final TypeDeclaration typeDef = reverseFindDefinition(elemCondition, nameRhs, elem, iTaskSupport);
                                if (typeDef != null)
                                {
                                    switch (typeDef.getType())
                                    {
                                        // For an instantiation the element takes its type from the
                                        // declaration, or failing that from the element just
                                        // before the declaration, then gets a variable vertex
                                        // built from the declaration's ssa attribute and
                                        // classPath.
                                        case INSTANTIATION:
                                            final ASTElement def = typeDef.getElem();
                                            final ASTElement previous = def.getPrevious();
                                            if (def.hasAttribute("type"))
                                            {
                                                setType(elem, def.getAttribute("type"));
                                            }
                                            else if (def.hasPrevious() && previous.hasAttribute("type"))
                                            {
                                                setType(elem, def.getPrevious().getAttribute("type"));
                                            }
                                            final String ssaLocalName = def.getAttribute("ssa");
                                            // The vertex name comes from getGlobalSsaName applied
                                            // to the declaration's local SSA name and classPath,
                                            // and location data ties it back to the identifier in
                                            // the condition.
                                            final Vertex vRhs = buildVariableVertex(graph, getGlobalSsaName(ssaLocalName, classPath), elem, iTaskSupport);
                                            addLocationData(elem, vRhs);
                                            // Identifiers under an eq-assign are definitions, so
                                            // they get a vertex but no REFERENCES edge from the
                                            // logic vertex.
                                            if (!elem.hasAncestor("eq-assign"))
                                            {
                                                // Do not add referencing declaration for definitions
                                                vCL.addEdge(OntProperty.REFERENCES, vRhs);
                                            }
                                            break;

                                        // Literal declarations add nothing to the graph.
                                        case LITERAL:
                                            break;

                                        // Static methods, unknown kinds and any other kind are
                                        // only reported; no vertex or edge is made for them.
                                        case STATIC_METHOD:
                                            iTaskSupport.showError("Unprocessed type declaration 3", typeDef.getType());
                                            break;

                                        case UNKNOWN:
                                            iTaskSupport.showError("Unknown type declaration", typeDef.getType());
                                            break;

                                        default:
                                            iTaskSupport.showError("Unprocessed type declaration 22", typeDef.getType());
                                            break;
                                    }
                                }
                                else
                                {
                                    // A name with no declaration found is reported and the
                                    // remaining identifiers are still processed.
                                    iTaskSupport.showError("Unable to resolve type", nameRhs);
                                }
                            }
                        }

                    });
                }
            });

            // ----------------------------------------------------
            // Remove processing flags
            // ----------------------------------------------------
            ast.getElementList().removeAttribute(PROCESSED);

            // ------------------------------------------
            // Remove type definitions from functions
            // ------------------------------------------
            ast.getElementList().retain("executable-identifier").removeAttribute("type");

            // ----------------------------------------------------
            // Wrap method arguments in item elements
            // ----------------------------------------------------
            final ASTList arguments = ast.getElementList().retain("method").getFirstChild("left-parens");
            // Each method's first left-parens child holds its arguments; its children are wrapped
            // in item elements.
            arguments.process(new ASTCustomProcessor()
            {

                @Override
                public void process(final ASTElement elem)
                {
                    // The item check makes this step repeat-safe, since it runs again for every
                    // classifier of the file over the same tree.
                    if (elem.hasChild() && !elem.hasChild("item"))
                    {
                        elem.wrapAllChildren("item");
                    }
                }
            });

            // ----------------------------------------------------
            // Ensure every element has a line number
            // ----------------------------------------------------
            ast.updateElementList();
            // The element list is refreshed just before, so elements inserted by earlier steps
            // also get a line number.
            ast.getElementList().process(new ASTCustomProcessor()
            {

                @Override
                public void process(final ASTElement elem)
                {
                    ensureLineNumberIsSet(elem);
                }
            });
            ast.getElementList().process(new ASTCustomProcessor()
            {

                @Override
                public void process(final ASTElement elem)
                {
                    // Trim whitespace from element text
                    elem.setAttribute("text", elem.getAttribute("text").trim());
                }
            });

            // ------------------------------------------------------------------------+
            // Resolve variable types
            // ------------------------------------------------------------------------+

            typeVariables(iTaskSupport, ast, classPath, ProcessingMode.DEFAULT);

            // ------------------------------------------------------------------------+
            // Perform intermediate analysis
            // ------------------------------------------------------------------------+

            if (analyticsActive)
            {

                // The tree is sanitised before each snapshot so transient attributes do not make
                // the two serialisations differ; only changes made by graphAnalysis show up.
                ast.updateElementList();
                sanitizeAST(ast);
                final String astBefore = ast.serialize(true).trim();

                // graphAnalysis receives the classifier-scoped elemList, the package path and the
                // field left-hand sides returned by modifyAst.
                graphAnalysis(graph, iTaskSupport, clazzName, elemList, packagePath, vertexRegister, lhsFields, analyticsActive);

                // Save both ASTs if the analysis changed it
                ast.updateElementList();
                sanitizeAST(ast);
                final String astAfter = ast.serialize(true).trim();

                // Both snapshots are saved only when they differ, under a path of the language
                // name, a slash and the file name.
                if (!astBefore.equals(astAfter))
                {
                    final String path = getLanguage() + "/" + iTaskSupport.getFileName();
                    iTaskSupport.saveStringTo(astBefore, "target-ast-1", path);
                    iTaskSupport.saveStringTo(astAfter, "target-ast-2", path);
                }
            }

            // Types are resolved again after the optional analysis, since the comparison above
            // shows the tree can change there.
            typeVariables(iTaskSupport, ast, classPath, ProcessingMode.DEFAULT);

            // --------------------------------------------------------------------
            // Generate Simple Name Match Graph (SNMG)
            // --------------------------------------------------------------------

            buildSimpleNameMatch(iTaskSupport, ast, ckb, graphSimpleNameMatch, packagePath, classPath);

            // --------------------------------------------------------------------
            // Add payloads and register transfer targets
            // --------------------------------------------------------------------
            for (final Vertex v : graph.getVertexList(OntClass.TRANSFERTARGET))
            {
                // The base name keys mapTransferTarget, which collects per target the short paths
                // of the files reaching it; a TreeSet keeps them sorted and drops repeats from
                // later classifiers of the same file.
                final String name = v.getBaseName();

                // --------------------------------------------------------------------
                // If a transfer target does not have a payload, generate one
                // --------------------------------------------------------------------
                if (!v.hasEdge(OntProperty.CONTAINS, OntClass.PAYLOAD))
                {
                    // Payloads are generated only for targets lacking one; see addPayload for how
                    // caller payload counts are matched to method parameters.
                    addPayload(v, iTaskSupport);
                }

                if (!mapTransferTarget.containsKey(name))
                {
                    mapTransferTarget.put(name, new TreeSet<String>());
                }
                mapTransferTarget.get(name).add(iTaskSupport.getShortFilePath());
            }

            iTaskSupport.removeGraph(graph);

            // --------------------------------------------------------------------
            // Perform Advanced API Analytics
            // --------------------------------------------------------------------

            // -----------------------------------------------------
            // Mark immutable transfer targets
            // -----------------------------------------------------

            for (final Vertex v : graph.getVertexList(OntClass.TRANSFERTARGET))
            {
                // The class path is the target's base name without its last segment, for example
                // a.b.C.m gives a.b.C, whose methods are looked up in the class catalog.
                final String targetClassPath = StringUtils.substringBeforeLast(v.getBaseName(), ".");
                final List<MethodDeclaration> methods = getClassCatalog().getMethods(targetClassPath);
                if (methods != null)
                {
                    for (final MethodDeclaration md : methods)
                    {
                        // A single immutable method in the class is enough to mark the transfer
                        // target IMMUTABLE; a null method list leaves it unmarked.
                        if (md.isImutable())
                        {
                            v.setProperty(VertexProperty.IMMUTABLE, "true");
                        }
                    }
                }
            }

            // --------------------------------------------------------------------
            // Attach field values and types to variables without forward edges
            // --------------------------------------------------------------------

            for (final Vertex v : graph.getVertexList(OntClass.VARIABLE))
            {
                // Only variables with no forward edge are filled from the class catalog, whose
                // field lookup is keyed by the variable's base name.
                if (!v.hasForwardEdge())
                {
                    final String path = v.getBaseName();
                    final FieldDeclaration field = getClassCatalog().getField(path);
                    if (field != null)
                    {
                        // -----------------------------------------------------
                        // Restore Value of field to global vertex
                        // -----------------------------------------------------
                        final String value = field.getValue();
                        // The value vertex is named by the field's value text, so fields sharing a
                        // value share one VALUE vertex.
                        final Vertex vValue = graph.findOrCreateVertex(OntClass.VALUE, value);

                        // -----------------------------------------------------
                        // Set Type
                        // -----------------------------------------------------
                        final Vertex vType = graph.findOrCreateVertex(OntClass.CLASSIFIER, field.getType());

                        // The value is also stored as a property, which the value typing loop
                        // below reads before falling back to the base name.
                        vValue.setProperty(VertexProperty.VALUE, value);
                        // The field's type classifier DEFINES both the variable and its value, and
                        // the variable CALCULATES the value.
                        vType.addEdge(OntProperty.DEFINES, v);
                        vType.addEdge(OntProperty.DEFINES, vValue);
                        v.addEdge(OntProperty.CALCULATES, vValue);
                    }
                }
            }

            // --------------------------------------------------------------------
            // Copy the file property from the containing vertex to payloads
            // --------------------------------------------------------------------

            for (final Vertex v : graph.getVertexList(OntClass.PAYLOAD))
            {
                // Payloads without a FILE property take it from the first vertex they are
                // CONTAINED_BY, if that vertex has one; payloads already holding FILE are left
                // alone.
                if (!v.hasProperty(VertexProperty.FILE))
                {
                    final Vertex vT = v.getFirstVertex(OntProperty.CONTAINED_BY);
                    if (vT != null && vT.hasProperty(VertexProperty.FILE))
                    {
                        v.setProperty(VertexProperty.FILE, vT.getProperty(VertexProperty.FILE));
                    }
                }
            }

            // --------------------------------------------------------------------
            // Set current path with the local method names
            // --------------------------------------------------------------------

            final ASTList methods = ast.getElementList().retain("method");
            // The names of all methods in the tree are handed with classPath to
            // pathSelectionFilter, which modifyAst consults through containsClassName on the next
            // classifier's pass.
            final List<String> localMethods = methods.getAttribute("text");
            pathSelectionFilter.setCurrentPath(classPath, localMethods);

            // --------------------------------------------------------------------
            // Fix Fan Flows
            // --------------------------------------------------------------------

            for (final Vertex vTP : graph.getVertexList(OntClass.TRANSFERPOINT))
            {
                // For a transfer point called by a directive that references a phi vertex: if a
                // variable used by the phi calls that transfer point, the call is moved from the
                // variable to the phi.
                for (final Edge eCD : vTP.getEdges(OntProperty.CALLED_BY, OntClass.COMPUTATIONALDIRECTIVE))
                {
                    final Vertex vCD = eCD.getTargetVertex();
                    for (final Edge eRef : vCD.getEdgeList(OntProperty.REFERENCES))
                    {
                        final Vertex vPhi = eRef.getTargetVertex();
                        // Phi vertices are recognised only by their base name containing this
                        // text.
                        if (vPhi.getBaseName().contains("PHI-Function"))
                        {
                            for (final Edge eUses : vPhi.getEdgeList(OntProperty.USES))
                            {
                                final Vertex vVar = eUses.getTargetVertex();
                                for (final Edge eCalls : vVar.getEdges(OntProperty.CALLS))
                                {
                                    final Vertex vTarget = eCalls.getTargetVertex();
                                    // Example: directive D references phi P, P uses variable V,
                                    // and V calls transfer point T; the result is P calls T and V
                                    // no longer calls T.
                                    if (vTarget.equals(vTP))
                                    {
                                        // Change to direct connection
                                        vPhi.addEdge(OntProperty.CALLS, vTP);
                                        // Both the edge and its inverse are removed, so T no
                                        // longer shows V as a caller.
                                        vVar.deleteEdgeAndInverse(eCalls);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // --------------------------------------------------------------------
            // Provide a type for values
            // --------------------------------------------------------------------

            for (final Vertex v : graph.getVertexList(OntClass.VALUE))
            {
                // The value text comes from the VALUE property when set, else from the vertex base
                // name.
                final String value;
                if (v.hasProperty(VertexProperty.VALUE))
                {
                    value = v.getProperty(VertexProperty.VALUE);
                }
                else
                {
                    value = v.getBaseName();
                }

                final String name;
                // The text null maps to the null class path and true or false to the boolean class
                // path.
                if (value.equals("null"))
                {
                    name = getNullClassPath();
                }
                else if (value.equals("true") || value.equals("false"))
                {
                    name = getBooleanClassPath();
                }
                else if (StringUtils.isNumeric(StringUtils.replaceOnce(value, ".", "")))
                {
                    if (value.contains("."))
                    {
                        name = getFloatClassPath();
                    }
                    else
                    {
                        name = getIntegerClassPath();
                    }
                }
                else
                {
                    name = getStringClassPath();
                }
                // One classifier vertex per class path DEFINES every value of that kind.
                final Vertex vType = graph.findOrCreateVertex(OntClass.CLASSIFIER, name);
                vType.addEdge(OntProperty.DEFINES, v);
            }

            // ------------------------------------------------------------------------+
            // Return Type Elements
            // ------------------------------------------------------------------------+
            ast.getElementList().retain("eq-assign", "return", "executable-identifier").removeAttribute("type");

            // ------------------------------------------------------------------------+
            // Import Type Elements
            // ------------------------------------------------------------------------+
            ast.getElementList().retain("import", "package").getFirstChild("identifier").removeAttribute("type");

            // --------------------------------------------------------------------
            // Create Text Report for Debugging and Language Neutral Array
            // Named: target-text-1
            // --------------------------------------------------------------------
            if (analyticsActive)
            {
                // Writes the marked-up text report only when target-text-1 is set; it also
                // refreshes the per-line frequency JSON.
                generateAnnotatedHtml(iTaskSupport, ast, ckb);

                // --------------------------------------------------------------------
                // Save intermediate to target-rdf-3
                // --------------------------------------------------------------------
                iTaskSupport.saveToGraphmlAndRdf("target-graphml-3", "target-rdf-3", graph, ViewMode.FULL_NAME);

                // When target-rdf-5 is set, each classifier pass writes the graph to a file named
                // from the package path and file name with dots turned into underscores, a.b.X
                // giving a_b_X.
                if (iTaskSupport.hasParameter("target-rdf-5"))
                {
                    final String path = packagePath + "." + fileName;
                    final PrintWriter outRdf = iTaskSupport.getNamedSupplementalPrintWriter("target-rdf-5", path.replace(".", "_"));
                    graph.toRDF(outRdf);
                    iTaskSupport.flushAndClose(outRdf);
                }
            }

        }

        // --------------------------------------------------------------------
        // Save to Annotated Text AST
        // --------------------------------------------------------------------
        PrintWriter out = iTaskSupport.getPrintWriter();
        // The full annotated AST is written once, after all classifier passes have changed it.
        out.print(ast.serialize(true));
        iTaskSupport.flushAndClose(out);

        // --------------------------------------------------------------------
        // Save Type Statistics
        // --------------------------------------------------------------------
        final ASTList typeList = ast.getElementList().retainWithAttribute("type");
        // Of all elements carrying a type, those whose type is unresolved.type are counted
        // separately, and both counts are recorded under the file name.
        final ASTList undefTypeList = typeList.retainWithAttributes("type", "unresolved.type");
        typeStatistics.addEntry(fileName, typeList.size(), undefTypeList.size());
        // The statistics CSV is written only when the current file is the last one, named by the
        // current time in the given pattern.
        if (iTaskSupport.isLastFile())
        {
            final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            final String name = formatter.format(new Date());
            final PrintWriter outCsv = iTaskSupport.getNamedSupplementalPrintWriter("target-csv", name);
            typeStatistics.saveAsCsv(outCsv);
            iTaskSupport.flushAndClose(outCsv);
        }

    }

    /**
     * Normalises the tree so two serialisations compare on meaningful content: it drops
     * executable-identifier types and processed flags, trims text, re-marks unresolved types, and
     * strips type and option from return and eq-assign and text attributes from lhs and rhs.
     */
    private void sanitizeAST(final ASTJava ast)
    {
        ast.getElementList().retain("executable-identifier").removeAttribute("type");
        ast.getElementList().removeAttribute(PROCESSED);

        // -----------------------------------------------------------------------------
        // Remove extra blanks
        // -----------------------------------------------------------------------------
        ast.getElementList().process(new ASTCustomProcessor()
        {

            @Override
            public void process(final ASTElement elem)
            {
                // Text is trimmed on every element so spacing differences do not change the
                // serialised form.
                elem.setAttribute("text", elem.getAttribute("text").trim());
                // An element whose text is unresolved.type also gets that as its type attribute,
                // so it is counted as an unresolved type.
                if (elem.testAttribute("text", "unresolved.type"))
                {
                    elem.setAttribute("type", "unresolved.type");
                }

            }
        });

        ast.getElementList().retain("return", "eq-assign").removeAttribute("type", "option");

        // The original-text attribute set when this. is stripped is removed here from lhs and rhs
        // elements.
        ast.getElementList().retain("lhs", "rhs").removeAttribute("text", "original-text", "original-name");
    }

    /**
     * Matches each typed or qualified element against the knowledge base and, for each match, adds
     * a transfer point in the package's cluster that calls a transfer target named by the matched
     * path; the local graph is saved to graphml-4 and rdf-4 after every call.
     */
    private void buildSimpleNameMatch(final ITaskSupport iTaskSupport, final ASTJava ast, final CryptoKnowledgeBase ckb, final Graph graphLocal, final String packagePath, final String classPath) throws IOException
    {
        // One cluster vertex per package path contains all transfer points made for that package.
        final Vertex vCluster = graphLocal.findOrCreateVertex(OntClass.CLUSTER, packagePath);
        ast.getElementList().retainWithAttributeNames("type", "qualified-name").process(new ASTCustomProcessor()
        {

            @Override
            public void process(final ASTElement elem)
            {
                // The qualified name is preferred over the type when an element carries both.
                final String name;
                if (elem.hasAttribute("qualified-name"))
                {
                    name = elem.getAttribute("qualified-name");
                }
                else
                {
                    name = elem.getAttribute("type");
                }

                if (name.equals("cryptography.cryptography.Chacha20.poly1305Aead.newSecretKey"))
                {
                    int i = 1;
                }

                // An empty name is reported and never matched.
                if (name.isEmpty())
                {
                    iTaskSupport.showError("Empty Type/Qualified Name", name);
                }
                else if (ckb.containsClassName(name, getLanguage()))
                {
                    addSimpleNameMatchEntry(name, elem, classPath);
                }
                else if (ckb.containsMethodName(name, getLanguage()))
                {
                    addSimpleNameMatchEntry(name, elem, classPath);
                }
                else
                {
                    // Look for the method in the super classes
                    final String methodClassName = StringUtils.substringBeforeLast(name, ".");
                    // The class part of the name is looked up in the catalog; with no properties
                    // found, only the final retry applies.
                    final ClassProperties classProperties = getClassCatalog().getClassProperties(methodClassName);
                    // ccFound records whether a super class match was made, so the final retry is
                    // skipped after one.
                    final ContentContainer<Boolean> ccFound = new ContentContainer<Boolean>(false);

                    if (classProperties != null)
                    {
                        final List<String> list = classProperties.getSuperClasses();
                        if (!list.isEmpty())
                        {
                            final String methodName = StringUtils.substringAfterLast(name, ".");

                            for (final String superClazz : list)
                            {
                                // Only dotted super class names are tried: for a.b.C.doIt with
                                // super class x.y.Base the search is x.y.Base.doIt, and the first
                                // match ends the loop.
                                if (superClazz.contains("."))
                                {
                                    final String superClassPath = superClazz + "." + methodName;
                                    if (ckb.containsMethodName(superClassPath, getLanguage()))
                                    {
                                        addSimpleNameMatchEntry(superClassPath, elem, classPath);
                                        ccFound.setValue(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Retry with the last class segment dropped from the name
                    final String postfix = StringUtils.substringAfterLast(name, ".");
                    // Example: a.b.C.doIt gives postfix doIt, rest a.b.C, prefix a.b and search
                    // name a.b.doIt; for C.doIt the prefix stays C, so the search name equals the
                    // original.
                    final String rest = StringUtils.substringBeforeLast(name, ".");
                    final String prefix = StringUtils.substringBeforeLast(rest, ".");

                    final String nameSearch = prefix + "." + postfix;
                    if (!ccFound.getValue() && ckb.containsMethodName(nameSearch, getLanguage()))
                    {
                        addSimpleNameMatchEntry(nameSearch, elem, classPath);

                        // Create Super Class Connection
                        getClassCatalog().addSuperClass(rest, prefix);
                    }
                }
            }

            // ------------------------------------------------------------------------+
            // Adds a transfer point calling the transfer target for path
            // ------------------------------------------------------------------------+
            private Vertex addSimpleNameMatchEntry(final String path, final ASTElement elem, final String classPath)
            {
                // The transfer point name joins the padded line number, classPath and the matched
                // path with hyphens, so repeated matches of one path on the same line and class
                // reuse one vertex.
                final String nameTP = getPaddedLineNumber(elem) + "-" + classPath + "-" + path;
                final Vertex vTP = graphLocal.findOrCreateVertex(OntClass.TRANSFERPOINT, nameTP);
                vTP.setProperty(VertexProperty.PATH, path);
                // The FILE property comes from getOriginalFilePath, and the transfer point is
                // placed in the package cluster before it is linked to its target.
                vTP.setProperty(VertexProperty.FILE, getOriginalFilePath());

                addLocationData(elem, vTP);
                vCluster.addEdge(OntProperty.CONTAINS, vTP);
                final Vertex vTT = graphLocal.findOrCreateVertex(OntClass.TRANSFERTARGET, path);
                // The transfer target is named by the matched path alone, so transfer points from
                // every file calling the same path meet at one target.
                vTP.addEdge(OntProperty.CALLS, vTT);

                return vTT;
            }
        });

        // The graph passed in is the shared simple-name-match graph, so each save holds all
        // entries added so far.
        iTaskSupport.saveToGraphmlAndRdf("target-graphml-4", "target-rdf-4", graphLocal, ViewMode.FULL_NAME);

    }

    // ------------------------------------------------------------------------+
    // Returns the left-hand sides of class field assignments
    // ------------------------------------------------------------------------+
    private ASTList modifyAst(final ITaskSupport iTaskSupport, final ASTJava ast, final boolean analyticsActive, final String classPath)
    {
        // ------------------------------------------------------------------------+
        // Insert instances
        // ------------------------------------------------------------------------+
        ast.getElementList().retain("executable-identifier").process(new ASTCustomProcessor()
        {

            // Dotted executable identifiers are split at the first dot; a first segment that is
            // not a known class under the path filter gets an SSA instance injected, otherwise the
            // call is marked static.
            @Override
            public void process(final ASTElement elem)
            {
                // Undotted names are left untouched by this step.
                final String name = elem.getAttribute("text");
                if (name.contains("."))
                {
                    final String instance = StringUtils.substringBefore(name, ".");
                    if (!getClassCatalog().containsClassName(instance, pathSelectionFilter))
                    {
                        ssaInjector.injectSSAInstance(elem, analyticsActive);
                    }
                    else
                    {
                        // ------------------------------------------
                        // Mark as being a static class call
                        // ------------------------------------------
                        elem.setAttribute("sub-type", "static");
                    }
                }
            }
        });

        // Ids are regenerated after the injections have changed the tree; generateAnnotatedHtml
        // later matches elements to tokens by these ids.
        ast.generateNewIds(ASTDocumentBehaviour.GENERATE_NEW_ID);

        // Types are resolved silently here so the field lookups below see typed elements without
        // error reports.
        typeVariables(iTaskSupport, ast, classPath, ProcessingMode.SILENT);

        // Only eq-assign elements directly in a class body are taken, so these are the class-level
        // field assignments, not assignments inside methods.
        final ASTList lhsFields = ast.getElementList().retain("class").getFirstChild("body").getChildren("eq-assign").getFirstChild("lhs");

        // --------------------------------------------------------------------
        // Collect the names of static fields
        // --------------------------------------------------------------------

        final List<String> globalStaticFields = lhsFields.getFirstChild("modifier").getFirstChild("static").getFirstAncestor("lhs").getLastChild("identifier").getAttribute("text");

        // --------------------------------------------------------------------
        // Resolve `this.`
        // --------------------------------------------------------------------

        ast.getElementList().retain("identifier", "executable-identifier").process(new ASTCustomProcessor()
        {

            @Override
            public void process(final ASTElement elem)
            {
                // this.key becomes key, with the old text kept in original-text; only the part
                // before the first dot is removed, so this.a.b becomes a.b.
                final String name = elem.getAttribute("text");
                if (name.startsWith("this."))
                {
                    elem.setAttribute("original-text", name);
                    elem.setAttribute("text", StringUtils.substringAfter(name, "."));
                }
            }
        });

        // --------------------------------------------------------------------
        // Update type definitions after resolving `this.`
        // --------------------------------------------------------------------

        typeVariables(iTaskSupport, ast, classPath, ProcessingMode.SILENT);

        // ------------------------------------------------------------------------+
        // Build SSA
        // ------------------------------------------------------------------------+

        buildSSA(ast, globalStaticFields);
        // The returned list holds the field left-hand sides found before this. was stripped and
        // SSA was built.
        return lhsFields;
    }

    // ------------------------------------------------------------------------+
    // Language-specific processing of the element list
    abstract void initialProcessing(final ASTList elemList, final Graph graph, final CryptoKnowledgeBase ckb, final ITaskSupport iTaskSupport);

    /**
     * Writes the source tokens as text, wrapping those whose AST element has a knowledge-base type
     * in ++ and those matched by qualified name in **, while counting marked tokens per line for
     * the file.
     */
    private void generateAnnotatedHtml(final ITaskSupport iTaskSupport, final ASTDocument ast, final CryptoKnowledgeBase ckb) throws Exception
    {
        if (iTaskSupport.hasParameter("target-text-1"))
        {
            final String fileName = iTaskSupport.getFileName();
            // mapFilesByFrequency keeps one sorted line-to-count map per file name, created on
            // first use.
            if (!mapFilesByFrequency.containsKey(fileName))
            {
                mapFilesByFrequency.put(fileName, new TreeMap<Integer, Integer>());
            }
            final SortedMap<Integer, Integer> mapFrequency = mapFilesByFrequency.get(fileName);
            // Each classifier of the file rescans the whole file, so its counts start afresh.
            mapFrequency.clear();

            // AST elements are indexed by id in a sorted map; two elements with the same id leave
            // only the later one.
            final SortedMap<String, ASTElement> mapPosition = new TreeMap<String, ASTElement>();
            ast.getElementList().process(new ASTCustomProcessor()
            {

                @Override
                public void process(final ASTElement elem)
                {
                    final String key = getPositionKey(elem);
                    mapPosition.put(key, elem);
                }
            });

            // The token document is read from the source-ast supplemental file; its tokens carry
            // ids that match AST element ids.
            final String root = iTaskSupport.getSupplementalFile("source-ast").getCanonicalPath();
            PrintWriter out = null;

            try
            {
                final InputStream is = new FileInputStream(root);
                final ASTDocument astToken = new ASTDocument(is);
                final ASTList tokens = astToken.getElementList();

                out = iTaskSupport.getSupplementalPrintWriter("target-text-1");
                for (final ASTElement elem : tokens)
                {
                    final String key = getPositionKey(elem);
                    final ASTElement elemAst = mapPosition.get(key);

                    final String name = elem.getName();
                    final String text = elem.getAttribute("text");

                    // End-of-line tokens print only a line break and skip the marking logic.
                    switch (name)
                    {
                        case "eol":
                        case "lf":
                            out.println();
                            continue;
                        default:
                            break;
                    }

                    if (elemAst != null)
                    {
                        // The type attribute is checked first, so an element whose type matches
                        // nothing is printed plain even if its qualified name would match.
                        if (elemAst.hasAttribute("type"))
                        {
                            final String type = elemAst.getAttribute("type");
                            if (ckb.containsClassName(type, getLanguage()))
                            {
                                tagClass(out, text, mapFrequency, elem);
                            }
                            else if (ckb.containsMethodName(type, getLanguage()))
                            {
                                tagClass(out, text, mapFrequency, elem);
                            }
                            else
                            {
                                out.print(text);
                            }
                        }
                        else if (elemAst.hasAttribute("qualified-name"))
                        {
                            final String type = elemAst.getAttribute("qualified-name");
                            // Qualified names use the method marker whether they match as a method
                            // or as a class.
                            if (ckb.containsMethodName(type, getLanguage()))
                            {
                                tagMethod(out, text, mapFrequency, elem);
                            }
                            else if (ckb.containsClassName(type, getLanguage()))
                            {
                                tagMethod(out, text, mapFrequency, elem);
                            }
                            else
                            {
                                out.print(text);
                            }
                        }
                        else
                        {
                            out.print(text);
                        }
                    }
                    else
                    {
                        out.print(text);

                    }
                }
                // The JSON holds the frequency maps of every file seen so far and is rewritten
                // after each file.
                iTaskSupport.flushAndClose(out);
                iTaskSupport.saveToJson("target-json-2", mapFilesByFrequency);
            }
            catch (final Exception exc)
            {
                // Any failure while reading or writing is reported with the source path, and the
                // writer is closed if it was already opened.
                iTaskSupport.showError("Unable to process file", root);
                if (out != null)
                {
                    iTaskSupport.flushAndClose(out);
                }
            }
        }
    }

    // ------------------------------------------------------------------------+
    // Prints the text marked as a method and counts it for its line
    // ------------------------------------------------------------------------+
    private void tagMethod(final PrintWriter out, final String text, final SortedMap<Integer, Integer> mapFrequency, final ASTElement elem)
    {
        Integer lineNumber = elem.getIntegerAttribute("line-count");
        if (!mapFrequency.containsKey(lineNumber))
        {
            mapFrequency.put(lineNumber, 0);
        }

        mapFrequency.put(lineNumber, mapFrequency.get(lineNumber) + 1);
        // Method tokens are wrapped in double asterisks.
        out.print("**" + text + "**");
    }

    // ------------------------------------------------------------------------+
    // Prints the text marked as a class and counts it for its line
    // ------------------------------------------------------------------------+
    private void tagClass(final PrintWriter out, final String text, final SortedMap<Integer, Integer> mapFrequency, final ASTElement elem)
    {
        // Class tokens share the per-line counts with method tokens, so the map counts every
        // marked token on a line.
        Integer lineNumber = elem.getIntegerAttribute("line-count");
        if (!mapFrequency.containsKey(lineNumber))
        {
            mapFrequency.put(lineNumber, 0);
        }

        mapFrequency.put(lineNumber, mapFrequency.get(lineNumber) + 1);
        // Class tokens are wrapped in double plus signs.
        out.print("++" + text + "++");
    }

    // ------------------------------------------------------------------------+
    // Position key is the element id
    // ------------------------------------------------------------------------+
    private String getPositionKey(final ASTElement elem)
    {
        // AST elements and source tokens are paired only when their id attributes are equal.
        return elem.getAttribute("id");
    }

    // ------------------------------------------------------------------------+
    // Parameter
    // v of type Vertex (transfer target)
    // ------------------------------------------------------------------------+
    private void addPayload(final Vertex v, final ITaskSupport iTaskSupport)
    {
        // For each transfer point calling this target, the caller's payload count picks the first
        // catalog method of the target's name with that many parameters; the target then gets
        // payloads name_P1 to name_Pn, each linked to the caller payload with the same suffix.
        for (final Edge eCaller : v.getEdges(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT))
        {
            final Vertex vCaller = eCaller.getTargetVertex();

            final Edge[] edges = vCaller.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD);
            final int count = edges.length;
            // Callers without payloads add nothing.
            if (count != 0)
            {
                final String name = v.getBaseName();
                final List<MethodDeclaration> methods = getClassCatalog().getMethod(name, iTaskSupport);
                if (methods != null && !methods.isEmpty())
                {
                    for (final MethodDeclaration md : methods)
                    {
                        final List<ParameterDeclaration> parameters = md.getParameters();
                        // Example: a caller with two payloads and a method m(a, b) gives m_P1 at
                        // position 1 and m_P2 at position 2; after the first matching overload the
                        // break skips the others.
                        if (parameters != null && parameters.size() == count)
                        {
                            final String baseName = v.getBaseName();
                            for (int p = 0; p < count; p++)
                            {
                                final String postfix = "_P" + (p + 1);
                                final String payloadName = baseName + postfix;
                                // Payload vertices are created in the target's own graph, and
                                // findOrCreateVertex reuses them when several callers match.
                                final Vertex vPayload = v.getOwnerGraph().findOrCreateVertex(OntClass.PAYLOAD, payloadName);
                                vPayload.setProperty(VertexProperty.POSITION, p + 1);

                                v.addEdge(OntProperty.CONTAINS, vPayload);

                                // Link to the caller's payload at the same position
                                final Vertex vSourcePayload = getPayloadVertex(edges, vCaller, postfix);
                                if (vSourcePayload != null)
                                {
                                    vPayload.addEdge(OntProperty.ACCESSES, vSourcePayload);
                                }
                                else
                                {
                                    // A caller lacking the payload for a position is reported, and
                                    // the other positions are still linked.
                                    iTaskSupport.showError("Unable to find payload", vCaller.getBaseName() + "." + postfix);

                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first payload among the caller's CONTAINS edges whose name ends with the suffix,
     * or null if none does.
     */
    private Vertex getPayloadVertex(final Edge[] edges, final Vertex vCaller, final String postfix)
    {
        for (final Edge e : edges)
        {
            if (e.getTargetVertex().getBaseName().endsWith(postfix))
            {
                return e.getTargetVertex();
            }
        }
        return null;
    }

}
