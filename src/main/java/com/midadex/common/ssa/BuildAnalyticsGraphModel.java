/*
 * Builds a vertex-and-edge graph for one parsed source file, then optionally writes it out and
 * adds control-flow edges. The pass order is assignments, then executable identifiers, then PHI
 * candidates from conditional branches and fields, then methods, then the cluster and global-graph
 * steps. Assignments become computational directives: each one links its left-hand variable to the
 * values, variables and calls found on the right. Calls become transfer points linked to their
 * targets. Methods get parameters, payloads, return values and qualified calls, and each method
 * vertex is registered in vertexRegister so the flow walk can find it. Classifier-to-classifier
 * edges are copied into a shared supplemental global graph, and PHI clusters are rewired around a
 * single PHI variable. When analytics is active, the per-file and global graphs are written as
 * GraphML and RDF, and sequence edges are walked over each method.
 */
package com.midadex.common.ssa;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.ast.TypeDeclaration;
import com.midadex.framework.ast.TypeDefinition;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.TargetType;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.louvain.LouvainAnalysis;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.populate.VertexRegister;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Only graphAnalysis and the recursive walkAndBuildFlowGraph are declared here. Helpers such as
 * getTransferPoint, getTransferTarget, buildVariableVertex, getValueVertex, reverseFindDefinition,
 * getGlobalSsaName, addLocationData and setGeneralProperties, and the pathSelectionFilter used by
 * every catalog lookup, are inherited from SSAGraphModelImpl.
 */
public class BuildAnalyticsGraphModel extends SSAGraphModelImpl
{
    /**
     * Fills the given graph in place and returns that same instance. searchList supplies every
     * element the passes read (assignments, calls, conditionals, methods). lhsFields supplies the
     * field declarations for PHI grouping. analyticsActive gates all file output and the flow
     * walk; when it is false the graph is still built and the global graph still gets its
     * classifier edges.
     */
    protected Graph graphAnalysis(final Graph graph, final ITaskSupport support,
            final String fileName, final ASTList searchList, final String packagePath,
            final VertexRegister vertexRegister, final ASTList lhsFields,
            final boolean analyticsActive) throws IOException
    {
        // The file's own classifier, e.g. packagePath "com.app" and fileName "Main" give
        // "com.app.Main". It owns the transfer points created below, and at the end it receives a
        // CONTAINS edge to every transfer target that nothing points to.
        final Vertex vClazz = setGeneralProperties(graph.findOrCreateVertex(OntClass.CLASSIFIER,
                packagePath + "." + fileName));
        
        // classPath scopes every SSA name in this file: getGlobalSsaName or a plain classPath +
        // "." prefix turns a local name into a graph-wide vertex name.
        final String classPath = vClazz.getBaseName();

        /*
         * Process Assignments (As COMPUTATIONALDIRECTIVE within the CLASSIFIER
         * by default)
         */
        searchList.retain("eq-assign").process(new ASTCustomProcessor()
        {
            @Override
            public void process(final ASTElement elemAssign)
            {
                // A directive vertex is made for every eq-assign, even one with no usable left
                // side. Everything found on the right side hangs off this vertex through
                // REFERENCES or CALLS.
                final Vertex vCD = getComputationalDirective(graph, elemAssign, vertexRegister,
                        classPath, support);
                // Without an lhs child that itself has a child there is nothing to assign. The
                // assignment then keeps only its directive vertex, and no error is reported.
                if (elemAssign.hasChild("lhs")
                        && elemAssign.getFirstChild("lhs").hasChild())
                {
                    // The last child of lhs is taken as the assigned element, so any earlier
                    // children in the lhs are not treated as the target.
                    final ASTElement lhs = elemAssign.getFirstChild("lhs").getLastChild();
                    final String ssaLocalName = lhs.getAttribute("ssa");
                    // An empty ssa attribute means the target cannot be named in the graph. The
                    // whole right side is then skipped and an error is reported instead.
                    if (!ssaLocalName.isEmpty())
                    {
                        // The left-hand variable vertex. Later steps link it to the directive, to
                        // right-hand values, and to the classifier of its declared type.
                        final Vertex vLhs = buildVariableVertex(graph,
                                getGlobalSsaName(ssaLocalName, classPath), lhs, support);

                        // Check for Defined Type (LHS)
                        if (lhs.hasAttribute("type"))
                        {
                            if (lhs.getAttribute("type").isEmpty())
                            {
                                support.showError("Type is BLANK", lhs.getElementLocator());
                            }
                            else
                            {
                                final String type = lhs.getAttribute("type");
                                final Vertex vClassifier = setGeneralProperties(graph
                                        .findOrCreateVertex(OntClass.CLASSIFIER, type));
                                vLhs.setProperty(VertexProperty.TYPE, type);
                                vClassifier.addEdge(OntProperty.DEFINES, vLhs);
                            }
                        }

                        // Location is recorded before linking, and the variable CALCULATES its
                        // directive. The direction runs from variable to directive, while calls on
                        // the right add the opposite PRODUCES edge.
                        addLocationData(elemAssign, vLhs);
                        vLhs.addEdge(OntProperty.CALCULATES, vCD);

                        // An assignment with no rhs child keeps only its left-hand edges.
                        if (elemAssign.hasChild("rhs"))
                        {
                            // descendants is every element under rhs, flattened. Its size decides
                            // between OVERWRITES and USES: a right side made of exactly one
                            // element is a plain copy. For example, "x = 5" has one number
                            // descendant, so x OVERWRITES the value 5, while "x = 5 + y" has
                            // several, so no OVERWRITES edge is added for the 5.
                            final ASTList descendants = elemAssign.getFirstChild("rhs")
                                    .getDescendants();
                            descendants.process(new ASTCustomProcessor()
                            {
                                @Override
                                public void process(final ASTElement elem)
                                {
                                    // Elements nested inside an executable-identifier are skipped,
                                    // so the tokens in a call's argument list are not matched by
                                    // this switch. The executable-identifier element itself has no
                                    // such ancestor and is still handled.
                                    if (!elem.hasAncestor("executable-identifier"))
                                    {
                                        // vRhs ends up as whatever this element resolved to and
                                        // drives the shared linking after the switch. vInstance is
                                        // never assigned here and reaches getTransferPoint as
                                        // null.
                                        Vertex vRhs = null;
                                        Vertex vInstance = null;
                                        // The raw text attribute. It names value vertices and is
                                        // later stored as the VALUE property of every resolved
                                        // right-hand vertex.
                                        final String name = elem.getAttribute("text");
                                        switch (elem.getName())
                                        {
                                        // Constants become value vertices. They get a TYPE only
                                        // when the element carries one, and never add an
                                        // OVERWRITES edge, even when they are the only descendant.
                                        case "constant":
                                            vRhs = getValueVertex(graph, name, elem);
                                            if (elem.hasAttribute("type"))
                                            {
                                                vRhs.setProperty(VertexProperty.TYPE, elem
                                                        .getAttribute("type"));
                                            }
                                            break;

                                        case "number":
                                            vRhs = getValueVertex(graph, name, elem);
                                            // The type comes from whether the text contains a dot:
                                            // "3.14" becomes float and "42" becomes integer.
                                            if (name.contains("."))
                                            {
                                                vRhs.setProperty(VertexProperty.TYPE, "float");
                                            }
                                            else
                                            {
                                                vRhs.setProperty(VertexProperty.TYPE, "integer");
                                            }
                                            if (descendants.size() == 1)
                                            {
                                                vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                            }
                                            break;

                                        case "single-quoted-string":
                                        case "double-quoted-string":
                                            // String literals go through extractValue before
                                            // naming the value vertex, so the vertex is named by
                                            // the extracted value. The VALUE property set after
                                            // the switch still holds the raw text, quotes
                                            // included.
                                            final String strLiteral = extractValue(support,
                                                    elem, name);
                                            vRhs = getValueVertex(graph, strLiteral, elem);
                                            vRhs.setProperty(VertexProperty.TYPE, "string");
                                            if (descendants.size() == 1)
                                            {
                                                vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                            }
                                            break;

                                        case "true":
                                        case "false":
                                            // Both boolean keywords share one branch, and the
                                            // vertex name is the keyword text itself, "true" or
                                            // "false".
                                            vRhs = getValueVertex(graph, name, elem);
                                            vRhs.setProperty(VertexProperty.TYPE, "boolean");
                                            if (descendants.size() == 1)
                                            {
                                                vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                            }
                                            break;

                                        case "executable-identifier":
                                            // The unqualified case, e.g. "build(...)" or
                                            // "Widget(...)". Qualified names such as "repo.save"
                                            // skip this block and fall through to the block after
                                            // it.
                                            if (!name.contains("."))
                                            {
                                                boolean isClassName;

                                                // If any method element in the same document has
                                                // this text, the name is treated as a local method.
                                                // This holds even when the class catalog also knows
                                                // a class by that name, because a local method of
                                                // the same name takes precedence.
                                                if (!elem
                                                        .getOwnerDocument()
                                                        .getElementList()
                                                        .retain("method")
                                                        .retainWithAttributes("text", name)
                                                        .isEmpty())
                                                {
                                                    isClassName = false;
                                                }
                                                else
                                                {
                                                    // Only names that are not local methods are checked
                                                    // against the catalog, under the current
                                                    // pathSelectionFilter.
                                                    isClassName = getClassCatalog()
                                                            .containsClassName(name,
                                                                    pathSelectionFilter);
                                                }
                                                
                                                TargetType targetType;
                                                String path;
                                                final String target; 
                                                TypeDefinition typeDecl;
                                                
                                                // If class name, either constructor or static method call
                                                if (isClassName)
                                                {
                                                    // Is Instantiation (aka Constructor)
                                                    typeDecl = TypeDefinition.INSTANTIATION;
                                                    
                                                    // Grab actual path
                                                    path = getClassCatalog().getClassPaths(
                                                            name,  pathSelectionFilter, support).first();

                                                    // Finish up setting variables
                                                    if (elem.hasAttribute("constructor"))
                                                    {
                                                        // All three class-name branches set CONSTRUCTOR and
                                                        // differ only in target. With a constructor
                                                        // attribute the target is path plus the name, e.g.
                                                        // "com.lib.Widget" + ".Widget". Otherwise the target
                                                        // is the class path alone. When several classes
                                                        // share the name, first() takes the lowest path in
                                                        // the sorted set.
                                                        targetType = TargetType.CONSTRUCTOR;
                                                        target = path + "." + name;
                                                    }
                                                    else if (hasRhsConstructor(getLanguage()))
                                                    {
                                                        targetType = TargetType.CONSTRUCTOR;
                                                        target = path;
                                                    }
                                                    else
                                                    {
                                                        // By default, call static method/constructor
                                                        targetType = TargetType.CONSTRUCTOR;
                                                        target = path;
                                                    }
                                                }
                                                else
                                                {
                                                    // Inherits/Uses local path by default
                                                    path = packagePath;
                                                    // A local call targets packagePath.fileName.name,
                                                    // e.g. "com.app.Main.build". Its transfer path is
                                                    // packagePath rather than classPath.
                                                    target = packagePath + "." + fileName + "."
                                                            + name;
                                                    typeDecl = TypeDefinition.LOCAL_CALL;
                                                    targetType = TargetType.DEFAULT;
                                                }

                                                // Create the Transfer Point
                                                final Vertex vCall = getTransferPoint(graph,
                                                        vClazz, elem, name, path, classPath,
                                                        typeDecl, vInstance, fileName, support,
                                                        targetType);

                                                // Parameter dependents are attached to the transfer
                                                // point only after it exists, so they hang off vCall
                                                // rather than off the directive.
                                                addParameterDependents(graph, classPath, elem,
                                                        vCall, support);

                                                // Reference call target
                                                final Vertex vTarget = getTransferTarget(graph,
                                                        target, elem, classPath);
                                                // The chain is directive CALLS transfer point CALLS
                                                // target, and the directive then PRODUCES the
                                                // left-hand variable.
                                                vCall.addEdge(OntProperty.CALLS, vTarget);

                                                // Reference call target
                                                vCD.addEdge(OntProperty.CALLS, vCall);
                                                // vRhs is set to vCD on purpose: the shared linking
                                                // after the switch skips any vertex equal to vCD, so
                                                // a call never adds a REFERENCES edge from the
                                                // directive to itself.
                                                vRhs = vCD;
                                                vRhs.addEdge(OntProperty.PRODUCES, vLhs);
                                                // This break leaves the switch, so the
                                                // qualified-call block below runs only for names
                                                // that contain a dot.
                                                break;
                                            }

                                            // Qualified call (instance.call or Class.call)
                                            {
                                                // Only the part before the first dot is resolved,
                                                // e.g. "repo.save" resolves "repo" and "Config.load"
                                                // resolves "Config".
                                                final ContentContainer<String> ccName = new ContentContainer<>(name);
                                                if (name.contains("."))
                                                {
                                                    ccName.setValue(StringUtils.substringBefore(
                                                            name, "."));
                                                }
                                                final String nameVar = ccName.getValue();

                                                // Reverse find name
                                                final TypeDeclaration def = reverseFindDefinition(
                                                        elemAssign, nameVar, elem, support);
                                                if (def != null)
                                                {
                                                    switch (def.getType())
                                                    {
                                                    // The right side refers to a previously instantiated
                                                    // variable, so it links to that definition's SSA
                                                    // variable. It OVERWRITES when it is the only
                                                    // descendant and USES otherwise, and the directive
                                                    // REFERENCES it.
                                                    case INSTANTIATION:
                                                    {
                                                        final String ssaLocalName = def.getAttribute("ssa");
                                                        vRhs = buildVariableVertex(graph, getGlobalSsaName(ssaLocalName, classPath), elem, support);
                                                        addLocationData(elem, vRhs);

                                                        if (descendants.size() == 1)
                                                        {
                                                            vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                                        }
                                                        else
                                                        {
                                                            vLhs.addEdge(OntProperty.USES, vRhs);
                                                        }
                                                        vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        break;
                                                    }

                                                    // A static access links to the classifier at the
                                                    // definition's path instead of to a variable, with
                                                    // the same OVERWRITES or USES choice as above.
                                                    case STATIC_METHOD:
                                                        vRhs = setGeneralProperties(graph.
                                                                findOrCreateVertex(OntClass.CLASSIFIER, def.getPath()));

                                                        if (descendants.size() == 1)
                                                        {
                                                            vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                                        }
                                                        else
                                                        {
                                                            vLhs.addEdge(OntProperty.USES, vRhs);
                                                        }
                                                        vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        break;

                                                    // Literal definitions make a value vertex named by
                                                    // the leading segment only, and always use USES,
                                                    // never OVERWRITES.
                                                    case LITERAL:
                                                        vRhs = getValueVertex(graph, nameVar, elem);
                                                        vLhs.addEdge(OntProperty.USES, vRhs);
                                                        vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        break;

                                                    // An unknown or unhandled declaration type is
                                                    // reported and leaves vRhs null, so nothing is
                                                    // linked for this element.
                                                    case UNKNOWN:
                                                        support.showError("Unknown type declaration", def.getType());
                                                        break;

                                                    default:
                                                        support.showError("Unprocessed type declaration 21", def.getType());
                                                        break;
                                                    }
                                                }
                                                else
                                                {
                                                    // When no definition can be traced, vRhs stays null
                                                    // and the element adds no edges.
                                                    support.showError("Unable to trace 2", nameVar);
                                                }
                                            }
                                            break;

                                        case "identifier":
                                            final ContentContainer<String> ccName = new ContentContainer<>(name);
                                            // The bare identifier "undefined" maps to one shared
                                            // VALUE vertex. It skips the definition lookup and
                                            // setGeneralProperties, but still gets VALUE, location
                                            // and REFERENCES after the switch.
                                            if (name.equals("undefined"))
                                            {
                                                vRhs = graph.findOrCreateVertex(OntClass.VALUE,
                                                        "undefined");
                                            }
                                            else
                                            {
                                                if (name.contains("."))
                                                {
                                                    ccName.setValue(StringUtils.substringBefore(
                                                            name, "."));
                                                }
                                                final String nameVar = ccName.getValue();

                                                // Reverse find name
                                                final TypeDeclaration def = reverseFindDefinition(
                                                        elemAssign, nameVar, elem, support);
                                                if (def != null)
                                                {
                                                    switch (def.getType())
                                                    {
                                                    // Unlike the executable case, the literal value
                                                    // vertex here is named by the full text attribute,
                                                    // not by the segment before the dot.
                                                    case LITERAL:
                                                        vRhs = getValueVertex(graph, elem.getAttribute("text"), elem);
                                                        vLhs.addEdge(OntProperty.USES, vRhs);
                                                        vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        break;
                                                        
                                                    case INSTANTIATION:
                                                    {
                                                        final String ssaLocalName = def.getAttribute("ssa");
                                                        vRhs = buildVariableVertex(graph, getGlobalSsaName(ssaLocalName, classPath), elem, support);
                                                        addLocationData(elem, vRhs);

                                                        if (descendants.size() == 1)
                                                        {
                                                            vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                                        }
                                                        else
                                                        {
                                                            vLhs.addEdge(OntProperty.USES, vRhs);
                                                        }
                                                        vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        break;
                                                    }
                                                        
                                                    case STATIC_METHOD:
                                                        vRhs = setGeneralProperties(graph.
                                                                findOrCreateVertex(OntClass.CLASSIFIER, def.getPath()));

                                                        if (descendants.size() == 1)
                                                        {
                                                            vLhs.addEdge(OntProperty.OVERWRITES, vRhs);
                                                        }
                                                        else
                                                        {
                                                            vLhs.addEdge(OntProperty.USES, vRhs);
                                                        }
                                                        vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        break;
                                                        
                                                    // Unknown definitions are resolved only when the
                                                    // language is "java". The nearest SSA name above the
                                                    // element then stands in for the variable, with a
                                                    // USES edge. Other languages add nothing and report
                                                    // nothing.
                                                    case UNKNOWN:
                                                        // Only resolved for Java, via the nearest SSA name
                                                        if (getLanguage().equals("java"))
                                                        {
                                                            final String ssaLocalName = getNearestSSA(elem);
                                                            vRhs = buildVariableVertex(graph, 
                                                                    getGlobalSsaName(ssaLocalName, classPath), elem, support);
                                                            addLocationData(elem, vRhs);
                                                            vLhs.addEdge(OntProperty.USES, vRhs);
                                                            vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                                        }
                                                        break;

                                                    default:
                                                        support.showError("Unprocessed type declaration 1", def.getType());
                                                        break;
                                                    }
                                                }
                                                else
                                                {
                                                    support.showError("Unable to trace 1", nameVar);
                                                }
                                            }
                                            break;

                                        // Operators, brackets, casts and similar tokens are listed
                                        // so they do not count as unprocessed. They leave vRhs
                                        // null and add no edges.
                                        case "plus":
                                        case "minus":
                                        case "divide":
                                        case "multiply":
                                        case "modulus":

                                        case "left-parens":
                                        case "left-bracket":

                                        case "item":
                                        case "cast":
                                        case "generialization":
                                        case "classifier":
                                        case "return":
                                            // Covered elsewhere/otherwise
                                            break;

                                        // Any element name not listed above is reported with its
                                        // locator, and the assignment goes on with the next
                                        // descendant.
                                        default:
                                            support.showError("Unprocessed RHS Element",
                                                    elem.getElementLocator());
                                            break;
                                        }

                                        // The shared linking for every resolved right-hand vertex
                                        // except the directive itself. For "x = 5", the number
                                        // vertex gets VALUE "5", a location, and a REFERENCES edge
                                        // from the directive. In several branches this REFERENCES
                                        // edge is added a second time.
                                        if (vRhs != null && !vRhs.equals(vCD))
                                        {
                                            vRhs.setProperty(VertexProperty.VALUE, name);
                                            addLocationData(elem, vRhs);
                                            vCD.addEdge(OntProperty.REFERENCES, vRhs);
                                        }
                                    }
                                }
                                
                                // Returns true only for "dart". Every other language string,
                                // including "java", gives false.
                                private boolean hasRhsConstructor(final String language)
                                {
                                    switch (language)
                                    {
                                    case "dart":
                                        return true;

                                    default:
                                        return false;
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        // A blank SSA name on the assigned element stops all processing of this
                        // assignment's right side.
                        support.showError("SSA Name is BLANK", lhs.getElementLocator());
                    }
                }
            }
        });

        // Process Executable Identifiers
        searchList.retain("executable-identifier").process(new ASTCustomProcessor()
        {
            @Override
            public void process(final ASTElement elem)
            {
                // Every branch below asks the catalog under pathSelectionFilter, so its current
                // path affects which classes match.
                final ClassCatalog classCatalog = getClassCatalog();

                final String name = elem.getAttribute("text");
                final String part1 = StringUtils.substringBefore(name, ".");
                // StringUtils splits at the first dot. "Config.load" gives "Config" and "load";
                // "a.b.c" gives "a" and "b.c"; "run" gives "run" and an empty part2.
                final String part2 = StringUtils.substringAfter(name, ".");

                // The first branch handles exactly one dot. Names with no dot, or with two or more
                // dots, go to the constructor check or to the final branch.
                if (name.contains(".") && !part2.contains("."))
                {
                    // Assume Static method/property call (Class.method(arg));
                    if (classCatalog.containsClassName(part1, pathSelectionFilter))
                    {
                        // If part1 is a catalog class, the call is static. There is no instance
                        // vertex, the path comes from the catalog, and the target is defined from
                        // the member name part2 alone.
                        final Vertex vInstance = null;  // Static call, no instance
                        final String path = classCatalog.getClassPath(part1, pathSelectionFilter);
                        final TypeDefinition typeDecl = TypeDefinition.STATIC_METHOD;

                        // Create the Transfer Point
                        final Vertex vCall = getTransferPoint(graph, vClazz, elem, part2, path,
                                classPath, typeDecl, vInstance, fileName, support,
                                TargetType.DEFAULT);

                        addParameterDependents(graph, classPath, elem, vCall, support);

                        // Reference call target
                        final Vertex vTarget = defineTarget(vertexRegister, graph, elem, part2,
                                path, classPath, support);
                        // The edge runs from target to transfer point here, which is the reverse
                        // of the CALLS direction used for calls on the right side of assignments.
                        vTarget.addEdge(OntProperty.CALLS, vCall);
                    }
                    else
                    {
                        // Possible Need to resolve variable path
                        TypeDeclaration typeDef = reverseFindDefinition(elem, part1, elem, support);
                        if (typeDef != null)
                        {
                            final TypeDefinition typeDecl = TypeDefinition.INSTANCE_CALL;
                            final ASTElement def = typeDef.getElem();
                            
                            String path;
                            
                            // A definition without an element cannot yield a type, so the call is
                            // reported and skipped. A definition whose element lacks a type is
                            // reported, and the class path is used as the call path.
                            if (def != null)
                            {
                                // Try to resolve actual path (instance.call(param))
                                if (!def.hasAttribute("type"))
                                {
                                    support.showError("Type Not Resolved",
                                            elem.getElementLocator());
                                    reverseFindDefinition(elem, part1, elem, support);
                                    path = classPath;
                                }
                                else
                                {
                                    path = def.getAttribute("type");
                                }
                                
                                // Get instance Vertex
                                final Vertex vInstance = buildVariableVertex(graph, classPath
                                        + "." + def.getAttribute("ssa"), elem, support);

                                // Create the Transfer Point
                                final Vertex vCall = getTransferPoint(graph, vClazz, elem, name, path,
                                        classPath, typeDecl, vInstance, fileName, support,
                                        TargetType.DEFAULT);

                                addParameterDependents(graph, classPath, elem, vCall, support);

                                // Reference call target
                                final Vertex vTarget = defineTarget(vertexRegister, graph,
                                        elem, name, path, classPath, support);
                                vTarget.addEdge(OntProperty.CALLS, vCall);
                            }
                            else
                            {
                                support.showError("Unable to resolve type", part1);
                            }
                        }
                    }
                }
                else if (elem.hasAttribute("constructor"))
                {
                    final SortedSet<String> clazzes = classCatalog.getClassPaths(name,
                            pathSelectionFilter, support);
                    // Instantiation is recorded only when the catalog returns exactly one class
                    // path for the name. Ambiguous or unknown names add nothing.
                    if (clazzes != null && clazzes.size() == 1)
                    {
                        final Vertex vClassifier = setGeneralProperties(graph.findOrCreateVertex(
                                OntClass.CLASSIFIER, clazzes.first()));

                        // The instantiating vertex is the nearest registered vertex at or above
                        // the call. The method pass below registers its vertices only after this
                        // loop has finished.
                        final Vertex vAncestor = vertexRegister.findFirstVertexAncestorOrSelf(elem);
                        if (vAncestor != null)
                        {
                            vAncestor.addEdge(OntProperty.INSTANTIATES, vClassifier);
                        }
                    }
                }
                else
                {
                    // Determine Call Type (Default is Local Call)
                    Vertex vInstance = null;
                    
                    final TypeDefinition typeDecl;
                    
                    // Call kind by shape: no dot gives LOCAL_CALL, e.g. "run". A catalog class
                    // before the first dot gives STATIC_FIELD, e.g. "Config.db.url". Anything else
                    // gives RESOLVED_PATH, e.g. "obj.a.b". In every case the path is the catalog
                    // lookup of part1.
                    if (part2.isEmpty())
                    {
                        typeDecl = TypeDefinition.LOCAL_CALL;
                    }
                    else if (classCatalog.containsClassName(part1, pathSelectionFilter))
                    {
                        typeDecl = TypeDefinition.STATIC_FIELD;
                    }
                    else
                    {
                        typeDecl = TypeDefinition.RESOLVED_PATH;
                    }
                    
                    // Inherit Path
                    final String path = classCatalog.getClassPath(part1, pathSelectionFilter);
                    
                    // Create the Transfer Point
                    final Vertex vCall = getTransferPoint(graph, vClazz, elem, name, path,
                            classPath, typeDecl, vInstance, fileName, support, TargetType.DEFAULT);

                    // Reference call target
                    final Vertex vTarget = defineTarget(vertexRegister, graph, elem, name, path,
                            classPath, support);
                    // In this branch the target also CALLS the transfer point, and parameter
                    // dependents are added only after the target edge.
                    vTarget.addEdge(OntProperty.CALLS, vCall);

                    addParameterDependents(graph, classPath, elem, vCall, support);
                }
            }
        });

        // Process PHI functions
        final Map<String, List<ASTElement>> mapPhi = new HashMap<>();
        
        // PHI candidates come from each lhs inside while, if and else-if statements, taking the
        // first identifier child of that lhs. One name assigned in several branches therefore
        // collects several elements.
        searchList.retain("while", "if", "else-if").getDescendants("lhs")
            .getFirstChild("identifier").process(new ASTCustomProcessor()
        {
            @Override
            public void process(final ASTElement elem)
            {
                // Identifiers with sub-type "injection" are not PHI candidates and are skipped
                // entirely.
                if (!elem.testAttribute("sub-type", "injection"))
                {
                    final String name = elem.getAttribute("text");
    
                    // The list for a name keeps encounter order. The first element's ssa attribute
                    // later names the PHI cluster.
                    if (!mapPhi.containsKey(name))
                    {
                        mapPhi.put(name, new ArrayList<ASTElement>());
                    }
                    mapPhi.get(name).add(elem);
                    
                    // Set PHI function flow when in an IF-THEN clause
                    final TypeDeclaration def = reverseFindDefinition(elem.getFirstAncestor("while",
                                    "if", "else-if"), name, elem, support);
                    // The definition is searched from the nearest enclosing loop or condition.
                    // Only INSTANTIATION definitions can add the earlier definition as an extra
                    // PHI input.
                    if (def != null && def.getType() == TypeDefinition.INSTANTIATION)
                    {
                        // The branch the assignment sits in. Its sibling branch decides whether
                        // both paths assign the name.
                        final ASTElement guard = elem.getFirstAncestor("then", "else");
                        
                        boolean hasCoverage;
                        
                        if (guard != null)
                        {
                            if (guard.testName("then"))
                            {
                                // In a then branch the else sibling is checked, and in an else
                                // branch the then sibling. Example: for "if (c) { x = 1 }" with no
                                // else, x is not covered, so the definition of x from before the
                                // if joins x's PHI list.
                                hasCoverage = hasCoverage(guard, name, "else");
                            }
                            else
                            {
                                hasCoverage = hasCoverage(guard, name, "then");
                            }
                        }
                        else
                        {
                            // A conditional assignment outside any then or else is reported and
                            // treated as uncovered, so its earlier definition is still added.
                            support.showError("THEN/ELSE Ancestor Expected",
                                    elem.getElementLocator());
                            hasCoverage = false;
                        }

                        if (!hasCoverage)
                        {
                            // def.getElem() can be null here. The cluster loop below reports such
                            // null entries instead of building a vertex for them.
                            mapPhi.get(name).add(def.getElem());
                        }
                    }
                }
            }

            // Looks among the parent's children for the first child named type, the opposite
            // branch, and checks whether any lhs in it has a first identifier with this text. A
            // missing opposite branch gives false.
            private boolean hasCoverage(final ASTElement elem, final String name,
                    final String type)
            {
                boolean hasCoverage = false;
                
                final ASTElement guard = elem.getParent().getFirstChild(type);
                if (guard != null)
                {
                    hasCoverage = !guard.getDescendants("lhs").getFirstChild("identifier")
                            .retainWithAttributes("text", name).isEmpty();
                }
                return hasCoverage;
            }
        });

        // Including Unique Fields for PHI function consideration
        lhsFields.getLastChild().process(new ASTCustomProcessor()
        {
            @Override
            public void process(final ASTElement elemField)
            {
                // Each field name is matched against the last identifier of every lhs in
                // searchList, with the field element itself removed. So a field counts as a PHI
                // input only when it is assigned somewhere else too.
                final String name = elemField.getAttribute("text");

                // Finds lhs candidates in parent search (excluding the field itself)
                searchList.getDescendants("lhs").getLastChild("identifier").
                    removeElement(elemField).retainWithAttributes("text", name).
                        process(new ASTCustomProcessor()
                {
                    @Override
                    public void process(final ASTElement elem)
                    {
                        // Only a name not yet in the map starts its list with the field element,
                        // which makes the field the source of the cluster's name. Names already
                        // collected from conditionals keep their first element and just get the
                        // extra assignments.
                        if (!mapPhi.containsKey(name))
                        {
                            mapPhi.put(name, new ArrayList<ASTElement>());
                            mapPhi.get(name).add(elemField);
                        }

                        mapPhi.get(name).add(elem);
                    }
                });
            }
        });

        // Build Phi Function Clusters & Vertices within ...
        for (final String key : mapPhi.keySet())
        {
            // mapPhi is a HashMap, so clusters are built in no fixed order. Each key is handled on
            // its own, so the order does not change the result.
            final List<ASTElement> elements = mapPhi.get(key);
            // A name seen only once forms no cluster. For example, field x plus one other
            // assignment of x gives two entries and one cluster.
            if (elements.size() > 1)
            {
                final String ssaLocalName = elements.get(0).getAttribute("ssa");
                final String phiName = getGlobalSsaName(ssaLocalName, classPath);
                
                // ... CLUSTER
                final Vertex vCluster = setGeneralProperties(
                        graph.findOrCreateVertex(OntClass.CLUSTER, "PHI-Function -  " + phiName));
                // The CATEGORY value is how the rewiring step further down finds these clusters
                // again among all CLUSTER vertices.
                vCluster.setProperty(VertexProperty.CATEGORY, "PHI-Function");

                for (final ASTElement item : elements)
                {
                    // Null entries come only from definitions without an element. They are
                    // reported under the name and leave the rest of the cluster intact.
                    if (item != null)
                    {
                        final String ssaLocalName1 = item.getAttribute("ssa");
                        final Vertex vPhi = buildVariableVertex(graph,
                                getGlobalSsaName(ssaLocalName1, classPath), item, support);
                        if (vPhi != null)
                        {
                            vCluster.addEdge(OntProperty.CONTAINS, vPhi);
                        }
                    }
                    else
                    {
                        support.showError("NULL element in list", key);
                    }
                }
            }
        }

        /*
         * Identify, Add and link Methods with:
         * 1. Contained Calls (CONTAINS)
         * 2. Defined Parameters (DEFINES)
         * 3. Return Types (PRODUCES)
         */
        final ASTList methods = searchList.retain("method");

        // Set current path
        pathSelectionFilter.setCurrentPath(classPath, methods.getAttribute("text"));
        // pathSelectionFilter is updated with the class path and the method list's text before the
        // method pass, so catalog lookups made during the pass use this context.
        methods.process(new ASTCustomProcessor()
        {
            @Override
            public void process(final ASTElement elemMethod)
            {
                // The method's transfer target is named by the qualified path of its text.
                // Registering it lets the flow walk and later ancestor lookups map the method
                // element back to this vertex.
                final Vertex vMethod = getTransferTarget(graph, getQualifiedPath(elemMethod.getAttribute("text"), fileName,
                        classPath), elemMethod, classPath);
                vertexRegister.register(elemMethod, vMethod);
                
                // Add Parameters set as DEFINES edges (Can include SSA Names like "vClass.varName")
                if (elemMethod.hasChild("left-parens"))
                {
                    final ASTElement parens = elemMethod.getFirstChild("left-parens");
                    // Each parameter is handled as an item, after ensureChildWrapping is applied
                    // to the parens list.
                    parens.asList().ensureChildWrapping("item").process(new ASTCustomProcessor()
                    {
                        @Override
                        public void process(final ASTElement elem)
                        {
                            // Positions count from one: the third item has two earlier items, so
                            // pos is 3.
                            final int pos = elem.getPreviousElements("item")
                                    .size() + 1;

                            // The parameter vertex name is the method's base name plus "_P" and
                            // the position, e.g. base name "run" gives "run_P3". The payload table
                            // below uses the same pattern.
                            final String param = vMethod.getBaseName() + "_P"
                                    + pos;
                            final Vertex vParameter = setGeneralProperties(vMethod
                                            .getOwnerGraph().findOrCreateVertex(
                                            OntClass.PAYLOAD, param));

                            addLocationData(elem, vParameter);

                            vParameter
                                    .setProperty(VertexProperty.POSITION, pos);
                            // The parameter hangs off the method by CONTAINS, while the payload
                            // table below links payloads by DEFINES.
                            vMethod.addEdge(OntProperty.CONTAINS, vParameter);
                            
                            if (elem.hasChild())
                            {
                                final ASTElement item = elem.getLastChild();
                                final String name = item.getAttribute("ssa");
                                // The last child's ssa attribute names the variable the parameter
                                // defines. An empty value is reported rather than creating an
                                // unnamed variable.
                                if (!name.isEmpty())
                                {
                                    Vertex vVariable;
                                    // A dotted SSA name, such as one of the form "vClass.varName",
                                    // is used as-is. A plain one is prefixed with the class path,
                                    // e.g. "count_1" becomes "com.app.Main.count_1", and only the
                                    // plain form gets location data.
                                    if (name.contains("."))
                                    {
                                        vVariable = setGeneralProperties(vMethod
                                                .getOwnerGraph()
                                                .findOrCreateVertex(
                                                        OntClass.VARIABLE, name));
                                    }
                                    else
                                    {
                                        // Unqualified SSA name is scoped to the class path
                                        vVariable = setGeneralProperties(vMethod
                                                .getOwnerGraph()
                                                .findOrCreateVertex(
                                                        OntClass.VARIABLE, classPath + "." + name));
                                        addLocationData(elem, vVariable);
                                    }
                                    vParameter.addEdge(OntProperty.DEFINES, vVariable);
                                }
                                else
                                {
                                    support.showError("SSA Attribute Expected", 
                                            item.getElementLocator());
                                }
                            }
                            else
                            {
                                // A parameter item with no children is reported and creates no
                                // DEFINES edge, though its payload vertex was already created and
                                // linked.
                                support.showError("Method Child Element Expected", 
                                        elem.getElementLocator());
                            }
                        }
                    });
                }

                // Add return values to method
                elemMethod.getDescendants("return").process(new ASTCustomProcessor()
                {
                    @Override
                    public void process(final ASTElement elem)
                    {
                        Vertex vReturn;

                        // An identifier return is traced to its definition from the return
                        // element. The variable vertex is named by classPath plus that
                        // definition's ssa attribute.
                        if (elem.hasChild("identifier"))
                        {
                            final TypeDeclaration defReturn = reverseFindDefinition(elem,
                                    elem.getFirstChildText(), elem, support);
                            if (defReturn != null)
                            {
                                vReturn = buildVariableVertex(graph, classPath + "." + 
                                        defReturn.getAttribute("ssa"), elem, support);
                            }
                            else
                            {
                                showUnprocessedReturn(elem);
                                vReturn = null;
                            }
                        }
                        else if (elem.hasChild("double-quoted-string", "single-quoted-string", "number", "constant"))
                        {
                            // Literal returns become value vertices named by the first child's
                            // text, with the same text stored as VALUE.
                            vReturn = getValueVertex(graph, elem.getFirstChildText(), elem);
                            vReturn.setProperty(VertexProperty.VALUE, elem.getFirstChildText());
                        }
                        else
                        {
                            showUnprocessedReturn(elem);
                            vReturn = null;
                        }

                        // Each resolved return value is linked from the method by both PRODUCES
                        // and USES. Unresolved returns add no edges.
                        if (vReturn != null)
                        {
                            // Link return variables to method
                            vMethod.addEdge(OntProperty.PRODUCES, vReturn);
                            vMethod.addEdge(OntProperty.USES, vReturn);
                        }
                    }

                    // A return with no children, e.g. "return;", is not an error and is skipped
                    // silently.
                    private void showUnprocessedReturn(final ASTElement elem)
                    {
                        if (elem.hasChild())
                        {
                            support.showError("Unprocessed return", elem.getElementLocator());
                        }
                    }
                });

                // Add Payload Table
                final ASTList parameters = elemMethod.getChildren("left-parens", "parameter");
                // If the first parameter child is an item, each item's last child is used.
                // Otherwise the parameters' own last children are used directly.
                final ASTList variables = new ASTList();
                
                if (parameters.hasFirstChild("item"))
                {
                    variables.addAll(parameters.getChildren("item").getLastChild());
                }
                else
                {
                    variables.addAll(parameters.getLastChild());
                }

                // The counter is shared by every variable of this method. It is incremented before
                // reading, so positions count from one, in step with the parameter pass above.
                final ContentContainer<Integer> ccParameterCount = new ContentContainer<Integer>(0);
                
                
                // Create Parameter Variables (with SSA Name) within Payload Vertex
                variables.process(new ASTCustomProcessor()
                {
                    @Override
                    public void process(final ASTElement elem)
                    {
                        // varName is the global SSA name of the parameter variable itself. Every
                        // identifier found inside that variable is mapped to this one name.
                        final String varName = getGlobalSsaName(
                                elem.getAttribute("ssa"), classPath);

                        ccParameterCount.increment();
                        final Integer index = ccParameterCount.getCount();
                        
                        // The payload vertex is found or created by method base name and position.
                        // The method DEFINES it, and it gets the same POSITION as the parameter
                        // vertex above.
                        final Vertex vPayload = setGeneralProperties(graph.findOrCreateVertex(
                                OntClass.PAYLOAD,
                                vMethod.getBaseName() + "_P" + index));
                        vPayload.setProperty(VertexProperty.POSITION, index);

                        vMethod.addEdge(OntProperty.DEFINES, vPayload);
                        
                        // The variable and its descendants are scanned for identifiers, calls and
                        // literals. Identifiers add the parameter's variable vertex to the
                        // payload, and literals add value vertices.
                        elem.getDescendantsOrSelf("identifier",
                                        "executable-identifier", "number",
                                        "constant",
                                        "single-quoted-string",
                                        "double-quoted-string")
                                .process(new ASTCustomProcessor()
                                {

                                    @Override
                                    public void process(
                                            final ASTElement elem)
                                    {
                                        Vertex vVariable;

                                        switch (elem.getName())
                                        {
                                        case "identifier":
                                            vVariable = buildVariableVertex(
                                                    graph, varName, elem, support);
                                            vPayload.addEdge(
                                                    OntProperty.CONTAINS,
                                                    vVariable);
                                            break;

                                        case "executable-identifier":
                                            // Calls inside a parameter are skipped here. They are
                                            // handled by the qualified-name scan below and the
                                            // executable-identifier pass above.
                                            break;

                                        case "number":
                                        case "hex-value":
                                        case "constant":
                                            final String name = elem
                                                    .getAttribute("text");
                                            vVariable = getValueVertex(
                                                    graph, name, elem);
                                            vPayload.addEdge(
                                                    OntProperty.CONTAINS,
                                                    vVariable);
                                            break;

                                        case "single-quoted-string":
                                            // The quotes are stripped before naming the value
                                            // vertex, so 'a' and "a" name the same vertex, a.
                                            final String nameSingle = StringUtilities
                                                    .removeSingleQuotes(elem
                                                            .getAttribute("text"));
                                            vVariable = getValueVertex(
                                                    graph, nameSingle, elem);
                                            vPayload.addEdge(
                                                    OntProperty.CONTAINS,
                                                    vVariable);
                                            break;
                                            
                                        case "double-quoted-string":
                                            final String nameDouble = StringUtilities
                                                    .removeDoubleQuotes(elem
                                                            .getAttribute("text"));
                                            vVariable = getValueVertex(
                                                    graph, nameDouble, elem);
                                            vPayload.addEdge(
                                                    OntProperty.CONTAINS,
                                                    vVariable);
                                            break;
                                        }
                                    }
                                });
                    }
                });

                // Searches for qualified names within Methods (Static, instantiation and instance)
                elemMethod.getDescendantsOrSelf("executable-identifier").process(new ASTCustomProcessor()
                {
                    @Override
                    public void process(final ASTElement elem)
                    {
                        // Every "this." is removed first, so "this.repo.save" is handled as
                        // "repo.save".
                        final String calls = elem.getAttribute("text").replace("this.", "");
                        Vertex vCall;
                        
                        // Only dotted calls are handled. Plain names such as "run" add no edges in
                        // this scan.
                        if (calls.contains("."))
                        {
                            final String part1 = StringUtils.substringBefore(calls,".");
                            final String part2 = StringUtils.substringAfter(calls,".");

                            final TypeDeclaration def = reverseFindDefinition(elem, part1, elem, support);
                            if (def != null)
                            {
                                final ASTElement defElem = def.getElem();
                                
                                Vertex vInstance;
                                
                                // Resolve the instance vertex from its SSA name
                                if (defElem != null && defElem.hasAttribute("ssa"))
                                {
                                    final String ssaName = defElem.getAttribute("ssa");
                                    vInstance = buildVariableVertex(graph, classPath + "." + ssaName, defElem, support);
                                }
                                else
                                {
                                    vInstance = null;
                                }

                                String type;
                                final TypeDefinition typeDef = def.getType(); 
                                
                                switch (typeDef)
                                {
                                case INSTANTIATION:
                                    // An instantiation whose element has no type is looked up
                                    // again from that element, to find an earlier typed
                                    // definition. If this fails, the type is left empty and an
                                    // error is reported. A definition with no element gets the
                                    // type "unresolved.type".
                                    if (defElem != null && !defElem.hasAttribute("type"))
                                    {
                                        final TypeDeclaration def2 = reverseFindDefinition(defElem, part1, defElem, support);
                                        if (def2 != null)
                                        {
                                            if (def2.getElem() != null)
                                            {
                                                type = def2.getElem().getAttribute("type");
                                            }
                                            else
                                            {
                                                support.showError("Unable to resolve type 3", part1);
                                                type = "";
                                            }
                                        }
                                        else
                                        {
                                            type = "";
                                            support.showError("Unable to resolve type 2", part1);
                                        }
                                    }
                                    else if (defElem != null)
                                    {
                                        // Standard long-form instantiation
                                        type = defElem.getAttribute("type");
                                    }
                                    else
                                    {
                                        // If type is unresolved
                                        type = "unresolved.type";
                                    }
                                    
                                    // The transfer point uses the full call text and the resolved
                                    // type as its path. The method CALLS it unless the two are the
                                    // same vertex, which avoids a self-edge.
                                    vCall = getTransferPoint(graph, vClazz, elem, calls, type, classPath,
                                            typeDef, vInstance, fileName, support, TargetType.DEFAULT);
                                    if (!vMethod.equals(vCall))
                                    {
                                        vMethod.addEdge(OntProperty.CALLS, vCall);
                                    }
                                    break;
                                
                                case STATIC_METHOD:
                                    type = def.getPath();

                                    // A static definition keeps its own path. If part1 is also a
                                    // catalog class name, the transfer point is declared
                                    // STATIC_FIELD instead of keeping the definition's type.
                                    if (getClassCatalog().containsClassName(part1, pathSelectionFilter))
                                    {
                                        vCall = getTransferPoint(graph, vClazz, elem, calls, type, classPath,
                                                TypeDefinition.STATIC_FIELD, vInstance, fileName, support, TargetType.DEFAULT);
                                    }
                                    else
                                    {
                                        vCall = getTransferPoint(graph, vClazz, elem, calls, type, classPath,
                                                typeDef, vInstance, fileName, support, TargetType.DEFAULT);
                                    }
                                    if (!vMethod.equals(vCall))
                                    {
                                        vMethod.addEdge(OntProperty.CALLS, vCall);
                                    }
                                    break;
    
                                case UNKNOWN:
                                    support.showError("Unknown type declaration", typeDef);
                                    // Unknown and unhandled definition types are reported. vCall
                                    // is null and no edge is added.
                                    vCall = null;
                                    break;

                                default:
                                    support.showError("Unprocessed type declaration 23", typeDef);
                                    vCall = null;
                                    break;
                                }
                            }
                            else
                            {
                                Vertex vInstance = null;
                                
                                // Without a definition the kind is chosen by shape. A catalog
                                // class with a further dot in part2 gives STATIC_FIELD, e.g.
                                // "Config.db.url", and with none gives STATIC_METHOD, e.g.
                                // "Config.load". Anything else gives UNKNOWN. fileName is passed
                                // as the path here.
                                if (getClassCatalog().containsClassName(part1, pathSelectionFilter))
                                {
                                	if (part2.contains(".")) {
                                        vCall = getTransferPoint(graph,
                                                vClazz, elem, calls, fileName,
                                                classPath,
                                                TypeDefinition.STATIC_FIELD,
                                                vInstance, fileName, support,
                                                TargetType.DEFAULT);
                                	}
                                	else {
                                        vCall = getTransferPoint(graph,
                                                vClazz, elem, calls, fileName, 
                                                classPath, TypeDefinition.STATIC_METHOD, 
                                                vInstance, fileName, support, TargetType.DEFAULT);
                                	}
                                }
                                else
                                {
                                    vCall = getTransferPoint(graph,
                                            vClazz, elem, calls, fileName,
                                            classPath,
                                            TypeDefinition.UNKNOWN,
                                            vInstance, fileName, support,
                                            TargetType.DEFAULT);
                                }

                                // In this branch the method both CALLS the transfer point (unless
                                // they are the same vertex) and CONTAINS it. The CONTAINS edge is
                                // added even when the two are equal.
                                if (!vMethod.equals(vCall))
                                {
                                    vMethod.addEdge(OntProperty.CALLS, vCall);
                                }
                                
                                // Reference call target
                                vMethod.addEdge(OntProperty.CONTAINS, vCall);                                
                            }
                        }
                    }
                });
            }
        });

        // Notate which Transfer Vertices have no Callers (set directly to CLASSIFIER)
        for (final Vertex v : graph.getVertexList(OntClass.TRANSFERTARGET))
        {
            // This runs after every pass has added its edges. A transfer target with no inverse
            // edge has no caller or owner, so it is attached to the file's classifier.
            if (!v.hasInverseEdge())
            {
                vClazz.addEdge(OntProperty.CONTAINS, v);
            }
        }

        // Build Global Dependency Graph
        final GraphFilter filter = new GraphFilterDefault();
        // FULL_NAME is used for every GraphML file written below.
        filter.setViewMode(ViewMode.FULL_NAME);
        
        // The global graph is fetched or created on support under these keys, so it is held
        // outside this method's graph.
        final Graph graphGlobalCalls = support.getOrCreateSupplementalGraph("target-rdf-2", "global");
        
        // Map to new, global graph
        for (final Vertex v : graph.getVertexList(OntClass.CLASSIFIER))
        {
            // Each classifier is copied into the global graph, but only edges whose target is also
            // a classifier are copied. For example, a classifier DEFINES variable edge is dropped,
            // while a classifier DEFINES classifier edge is kept.
            final Vertex vSourceGlobal = setGeneralProperties(graphGlobalCalls.findOrCreateVertex(v));
            for (final Edge e : v.getEdges())
            {
                if (e.getTargetType() == OntClass.CLASSIFIER)
                {
                    final Vertex vTargetGlobal = setGeneralProperties(graphGlobalCalls.
                            findOrCreateVertex(e.getTargetVertex()));
                    vSourceGlobal.addEdge(e.getEdgeType(), vTargetGlobal);
                }
            }
        }

        // Re-Setting Ownership and Inverted edges of PHI function variables
        for (final Vertex v : graph.getVertexList(OntClass.CLUSTER))
        {
            if (v.testProperty(VertexProperty.CATEGORY, "PHI-Function"))
            {
            	// The single PHI variable is named after the cluster itself, e.g. "PHI-Function -
            	// com.app.Main.x_1", and has no source element.
            	final Vertex vPhi = buildVariableVertex(graph, v.getName(), null, support);
            	
            	final Vertex vVariable = v.getFirstVertex(OntProperty.CONTAINS, OntClass.VARIABLE);
            	if (vVariable != null)
            	{
                    // The classifier that defines the cluster's first variable also DEFINES the
                    // PHI variable, so the PHI vertex inherits the declared type link.
                    final Vertex vClassifier = vVariable.getFirstVertex(OntProperty.DEFINED_BY,
                            OntClass.CLASSIFIER);
                    if (vClassifier != null)
                    {
                        vClassifier.addEdge(OntProperty.DEFINES, vPhi);
                    }
            	}
                
                for (final Edge e : v.getEdges(OntProperty.CONTAINS, OntClass.VARIABLE))
                {
                    final Vertex vVar = e.getTargetVertex();
                    // The PHI variable both USES and OVERWRITES every member variable.
                    vPhi.addEdge(OntProperty.USES, vVar);
                    vPhi.addEdge(OntProperty.OVERWRITES, vVar);
                    
                    // Incoming USED_BY, REFERENCED_BY and PRODUCED_BY links are moved from each
                    // member to the PHI variable. For example, x_2 USED_BY directive D becomes PHI
                    // USED_BY D, and x_2 loses its edge. Links whose far end is the PHI vertex
                    // itself stay where they are.
                    for (final Edge eInverse : vVar.getEdgeList(OntProperty.USED_BY,
                            OntProperty.REFERENCED_BY, OntProperty.PRODUCED_BY))
                    {
                        final Vertex vInverse = eInverse.getTargetVertex();
                        if (!vInverse.equals(vPhi))
                        {
                            vPhi.addEdge(eInverse.getEdgeType(), vInverse);
                            vVar.deleteEdgeAndInverse(eInverse);
                        }
                    }
                }
            }
        }

        /*
         * Begin flow-based processing
         */
        if (analyticsActive)
        {
            // Orphans are removed from the global graph before it is written.
            graphGlobalCalls.removeOrphans();

            // Build Graphs
            final PrintWriter outGraphml = support
                    .getSupplementalMirroredPrintWriter("target-graphml-1");
            final PrintWriter outRdf = support
                    .getSupplementalMirroredPrintWriter("target-rdf-1");

            // The per-file GraphML and RDF outputs are written and closed for every file when
            // analytics is active.
            GraphmlUtils.buildGraphmlForwardFromGraph(graph, outGraphml, filter);
            graph.toRDF(outRdf);
            
            support.flushAndClose(outGraphml);
            support.flushAndClose(outRdf);

            // Generate Global Clusters on the last file
            if (support.isLastFile())
            {
                // Community analysis and the global GraphML run only when support reports the last
                // file. The global RDF below is written for every file.
                LouvainAnalysis.getAnalysis(graphGlobalCalls, "target-text-2", support);
                
                // Write Global Graphs
                final PrintWriter outGlobalGraphml = support.getSupplementalMirroredPrintWriter("target-graphml-2");

                GraphmlUtils.buildGraphmlForwardFromGraph(graphGlobalCalls, outGlobalGraphml, filter);
                
                support.flushAndClose(outGlobalGraphml);
            }

            final PrintWriter outGlobalRdf = support.getSupplementalMirroredPrintWriter("target-rdf-2");
            graphGlobalCalls.toRDF(outGlobalRdf);
            support.flushAndClose(outGlobalRdf);
            
            // The global graph is removed from support after it has been written, but only on this
            // analytics path.
            support.removeGraph(graphGlobalCalls);

            final Set<String> missingLines = new HashSet<>();

            // Mutable holders shared across the whole recursion. ccParent is the previous flow
            // vertex and ccMethod the current method's vertex, and both are reset per method by
            // the walk itself.
            final ContentContainer<Vertex> ccParent = new ContentContainer<Vertex>(null);
            final ContentContainer<Vertex> ccMethod = new ContentContainer<Vertex>(null);

            // Walk methods to build the flow graph
            for (final ASTElement methodElem : methods)
            {
                // Methods are walked in list order. This relies on the method pass above having
                // registered each method's vertex with vertexRegister.
                walkAndBuildFlowGraph(graph, methodElem, vertexRegister, ccParent, ccMethod,
                        OntProperty.NEXT_IN_SEQUENCE, missingLines);
            }
            // Parameter mapping runs only after every method's flow edges exist.
            mapParameters(graph, support);
        }

        return graph;
    }
    
    /**
     * A pre-order walk. Each element's registered directive, logic and transfer-target vertices
     * are linked from the previous flow vertex with propPrev. Its children are then visited with
     * propNext, which depends on the element's kind.
     */
    private void walkAndBuildFlowGraph(final Graph graph, final ASTElement elem,
            final VertexRegister vertexRegister, final ContentContainer<Vertex> ccParent,
            final ContentContainer<Vertex> ccMethod, final OntProperty propPrev,
            final Set<String> missingLines)
    {
        final Set<OntClass> occSet = new HashSet<>();
        occSet.add(OntClass.TRANSFERTARGET);
        occSet.add(OntClass.COMPUTATIONALDIRECTIVE);
        occSet.add(OntClass.COMPUTATIONALLOGIC);
        
        // Only these three vertex classes take part in sequencing. Variables, values and
        // classifiers registered on an element are ignored.
        final Set<Vertex> set = vertexRegister.getVertexSet(elem, occSet);
        
        String name = elem.getName();

        OntProperty propNext;
        switch (name)
        {
        
        // Entering a method clears the previous vertex and makes the method's transfer target the
        // start of its flow.
        case "method":
            ccParent.setValue(null);
            ccMethod.setValue(getFirstVertexOfType(set, OntClass.TRANSFERTARGET));
            propNext = propPrev;
            break;

        // These containers also clear the previous vertex, so the first vertex inside them is
        // linked from the method vertex rather than from an unrelated earlier one.
        case "body":
        case "class":
        case "result":
        case "import":
            ccParent.setValue(null);
            propNext = propPrev;
            break;
            
        case "do-while":
        case "if":
            propNext = OntProperty.NEXT_IN_SEQUENCE;
            break;

        // Vertices directly under then are linked with NEXT_IN_SEQUENCE_IF_TRUE, and those under
        // else with NEXT_IN_SEQUENCE_IF_FALSE. Their own children drop back to NEXT_IN_SEQUENCE
        // when they are assignments or calls.
        case "then":
            propNext = OntProperty.NEXT_IN_SEQUENCE_IF_TRUE;
            break;

        case "else":
            propNext = OntProperty.NEXT_IN_SEQUENCE_IF_FALSE;
            break;
            
        case "identifier":
            // Leave as Previous
            propNext = propPrev;
            break;

        case "eq-assign":
        case "executable-identifier":
            propNext = OntProperty.NEXT_IN_SEQUENCE;
            break;

        default:
            propNext = propPrev;
            break;
        }
        
        // Outside any method there is no method vertex to fall back on.
        if (!elem.hasAncestorOrSelf("method"))
        {
            ccMethod.setValue(null);
        }

        final Vertex vParent = ccParent.getValue();
        final Vertex vMethod = ccMethod.getValue();
        
        if (!set.isEmpty())
        {
            // vParent is read once before the loop, so several vertices on one element are all
            // linked from the same previous vertex. Only the last one becomes the new parent.
            for (final Vertex v : set)
            {
                if (vParent != null)
                {
                    vParent.addEdge(propPrev, v);
                }
                // No parent yet: link from the method
                else if (vMethod != null && vMethod != v)
                {
                    // The reference check stops the method element from linking its own vertex to
                    // itself. On the method element ccParent is null, and the set holds the
                    // method's transfer target.
                    vMethod.addEdge(OntProperty.NEXT_IN_SEQUENCE, v);
                }
    
                ccParent.setValue(v);
            }
    
            // On the last sibling the parent is cleared before its children are visited. The next
            // vertex found in or after this subtree then links from the method vertex with
            // NEXT_IN_SEQUENCE.
            if (!elem.hasNextElement())
            {
                ccParent.setValue(null);
            }
        }

        // Children are visited only after this element's own vertices are linked, so ccParent then
        // holds the last vertex registered on this element.
        for (final ASTElement child : elem.getChildren())
        {
            walkAndBuildFlowGraph(graph, child, vertexRegister, ccParent, ccMethod, propNext, missingLines);
        }
    }
}
