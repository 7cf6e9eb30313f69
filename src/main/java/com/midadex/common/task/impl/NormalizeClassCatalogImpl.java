/*
 * Loads the class catalog from source-path JSON and normalizes it in place using the task support.
 * The normalized catalog is written as formatted JSON to the primary output, and the returned
 * status goes to target-json.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.ast.ClassCatalogStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;

/**
 * Normalizes the class catalog and writes it out together with the normalization status.
 *
 */
public class NormalizeClassCatalogImpl implements IStandaloneTask, CoreConstants
{

  /**
   * {@inheritDoc}
   */
  @Override
  public TaskStatus execute(final ITaskSupport support) throws Exception
  {
    final ClassCatalog classCatalog = support.getOrCreateSupplementalJsonSource("source-path", ClassCatalog.class);

    // normalize changes the catalog object itself, which is why the catalog is serialized only
    // after this call.
    final ClassCatalogStatus status = classCatalog.normalize(support);

    final PrintWriter out = support.getPrintWriter();
    out.print(GsonHelper.toJsonFormatted(classCatalog));

    // The primary writer is closed before the second output is opened.
    support.flushAndClose(out);

    final PrintWriter outJson = support.getSupplementalPrintWriter("target-json");
    outJson.print(GsonHelper.toJsonFormatted(status));

    support.flushAndClose(outJson);
    
    return new TaskStatus();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isRunOnce()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAlwaysExecute()
  {
    return false;
  }
}
