package com.midadex.common.task.impl;

import com.midadex.common.analysis.ASTJava;
import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.ClassProperties;
import com.midadex.framework.file.ProcessedFiles;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.populate.VertexRegister;

/**
 * This object will walk a source file that has been read in as objects 
 * (different than byte code walking)
 * 
 * It will search for the following interactions:<br>
 * <ul>
 * <li>search for object file interactions</li>
 * <li>construct an interaction diagram </li>
 * <li>search for transfer of execution (along forward edges: Instantiate, Call, Confirm Know)</li>
 * <li>construct a call diagram</li>
 * </ul>
 * 
 * source-json-2  = A List of the sources processed<br>
 * 
 * target-json-1  = the map of transfer targets<br>
 *
 */
public class JavaBuildGraphModelImpl extends BuildGraphModelImpl implements IStandaloneTask
{
  @Override
  public TaskStatus execute (ITaskSupport support) throws Exception
  {
    // Base-class state is initialized first. The file path, language and imports are set on it
    // afterwards.
    super.initializeGraph(support) ;

    
    final String fileName = support.getFileName();
    // The graph name carries the file name, so each processed file gets its own local graph.
    final Graph graph = support.getLocalGraph("call" + fileName);
    final ProcessedFiles processedFiles = support.getOrCreateSupplementalJsonSource("source-json-2", ProcessedFiles.class);
    // The original path is looked up in the processed-files list read from source-json-2.
    super.setOriginalFilePath(processedFiles.getFilePath(fileName, fileName));

    super.setLanguage("java") ;
    final VertexRegister vertexRegister = new VertexRegister(graph);
    final ASTJava ast = new ASTJava(support.getSource().getStream());
    final ASTList initialList = ast.getElementList();
    
    final ClassProperties cp = new ClassProperties() ;
    // Imports in this file are catalogued as coming from available source.
    cp.setSourceAvailable(true) ;
    super.addImportsToCatalog(initialList, cp);
    process(support, graph, vertexRegister, ast);

    // Written after process, so the saved map holds transfer targets found in this file.
    support.saveToJson("target-json-1", super.getMapTransferTargets());
    return new TaskStatus();
  }


  /**
   * Intentionally empty for Java; the base class still calls it.
   */
  @Override
  void initialProcessing(ASTList initialList, Graph graph, CryptoKnowledgeBase ckb, ITaskSupport support) {
	// Java has no initial processing phase
  }

  @Override
  public boolean isRunOnce()        { return false; }

  @Override
  public boolean isAlwaysExecute() { return false; }
}
