/*
 * Fills the graph named by vertex-field with a fixed test layout of 26 vertices, named A to Z and
 * each of a different ontology class, joined by 24 edges that each use a different property. Read
 * without direction, the edges form seven separate groups: A alone, B with C, the ring D to H, the
 * star from I, the pair M and N, the block O to R, and the eight vertices S to Z.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;

public class SetUpClusterTestField implements IFrameworkGraphene, CoreConstants
{

  /**
   * Parameters: vertex-field
   */
  public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm)
    throws Exception
  {
    TaskStatus result = new TaskStatus();

    String fieldID = source.getParameterValue("vertex-field");
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    // A is created but not kept, so it gets no edges and stays a group of one.
    graph.findOrCreateVertex(OntClass.ABSTRACTFORM, "A");
    Vertex analysisModel = graph.findOrCreateVertex(OntClass.ANALYSISMODEL, "B");
    Vertex assembly = graph.findOrCreateVertex(OntClass.ASSEMBLY, "C");
    Vertex assemblyReference = graph.findOrCreateVertex(OntClass.ASSEMBLYREFERENCE, "D");
    Vertex assemblySource = graph.findOrCreateVertex(OntClass.ASSEMBLYSOURCE, "E");
    Vertex assemblyTarget = graph.findOrCreateVertex(OntClass.ASSEMBLYTARGET, "F");
    Vertex assetTrace = graph.findOrCreateVertex(OntClass.ASSETTRACE, "G");
    Vertex buildStep = graph.findOrCreateVertex(OntClass.BUILDSTEP, "H");
    Vertex builtInType = graph.findOrCreateVertex(OntClass.BUILTINTYPE, "I");
    Vertex businessMediator = graph.findOrCreateVertex(OntClass.BUSINESSMEDIATOR, "J");
    Vertex businessBehaviour = graph.findOrCreateVertex(OntClass.BUSINESSBEHAVIOUR, "K");
    Vertex businessObject = graph.findOrCreateVertex(OntClass.BUSINESSOBJECT, "L");
    Vertex businessResult = graph.findOrCreateVertex(OntClass.BUSINESSRESULT, "M");
    Vertex businessRule = graph.findOrCreateVertex(OntClass.BUSINESSRULE, "N");
    Vertex businessService = graph.findOrCreateVertex(OntClass.BUSINESSSERVICE, "O");
    Vertex classVertex = graph.findOrCreateVertex(OntClass.CLASS, "P");
    Vertex component = graph.findOrCreateVertex(OntClass.COMPONENT, "Q");
    Vertex compoundType = graph.findOrCreateVertex(OntClass.COMPOUNDTYPE, "R");
    Vertex computationalDefinition = graph.findOrCreateVertex(OntClass.COMPUTATIONALDEFINITION, "S");

    Vertex computationalDirective = graph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE, "T");
    Vertex computationalLogic = graph.findOrCreateVertex(OntClass.COMPUTATIONALLOGIC, "U");
    Vertex constraint = graph.findOrCreateVertex(OntClass.CONSTRAINT, "V");
    Vertex data = graph.findOrCreateVertex(OntClass.DATA, "W");
    Vertex dataType = graph.findOrCreateVertex(OntClass.DATATYPE, "X");
    Vertex derivedType = graph.findOrCreateVertex(OntClass.DERIVEDTYPE, "Y");
    Vertex designModel = graph.findOrCreateVertex(OntClass.DESIGNMODEL, "Z");

    // B points to C and nothing else touches either; then D→E→F→G→H→D closes a directed ring of
    // five, with the last edge pointing back to the first source.
    analysisModel.addEdge(OntProperty.ASPECT, assembly);
    assemblyReference.addEdge(OntProperty.CALCULATES, assemblySource);
    assemblySource.addEdge(OntProperty.CALLS, assemblyTarget);
    assemblyTarget.addEdge(OntProperty.CALLS_ON_CONSTRUCTION, assetTrace);
    assetTrace.addEdge(OntProperty.CALLS_ON_DESTRUCTION, buildStep);
    buildStep.addEdge(OntProperty.CANDIDATE, assemblyReference);

    builtInType.addEdge(OntProperty.COMPOSES, businessMediator);
    builtInType.addEdge(OntProperty.CONSTRAINS, businessBehaviour);
    builtInType.addEdge(OntProperty.CONSUMES, businessObject);
    businessResult.addEdge(OntProperty.CREATE, businessRule);
    businessRule.addEdge(OntProperty.DEFINES, businessResult);
    businessService.addEdge(OntProperty.DEFINES_BEHAVIOUR, classVertex);
    businessService.addEdge(OntProperty.DEFINES_CONCEPT, component);
    businessService.addEdge(OntProperty.DEFINES_DATA_TYPE, compoundType);
    component.addEdge(OntProperty.DEFINES_EXPORT, compoundType);
    // S→T here and T→U below start a chain that the FORWARD edge from V back to S closes into a
    // four-vertex ring S, T, U, V.
    computationalDefinition.addEdge(OntProperty.DELETE, computationalDirective);
    computationalDirective.addEdge(OntProperty.EXECUTES, computationalLogic);

    computationalLogic.addEdge(OntProperty.EXTENDS, constraint);
    constraint.addEdge(OntProperty.FORWARD, computationalDefinition);
    // From the ring, V leads to W and W to X, which splits to Y and Z; the Z→Y edge joins the two
    // branches again, so Y has two incoming edges.
    constraint.addEdge(OntProperty.GOVERNS, data);
    data.addEdge(OntProperty.HOLDS, dataType);
    dataType.addEdge(OntProperty.IMPLEMENTS, derivedType);
    dataType.addEdge(OntProperty.IMPORTS, designModel);
    designModel.addEdge(OntProperty.INSTANTIATES, derivedType);

    return result;
  }
}
