package com.midadex.framework.vertex.validation;

import java.io.PrintWriter;

/**
 * A validation of vertex fields written for a client, loaded by class name. It reads the graphs it
 * validates from the GraphContainer, and writes its result as RDF.
 */
public interface CustomVertexValidation {

	void toRDF(PrintWriter out) throws Exception;
}
