package com.midadex.framework.ast.graph;

import com.midadex.framework.vertex.populate.VertexRegister;

/**
 * The vertex that a model emitter made for each AST element it emitted (see VertexRegister).
 */
public class AstVertexMap extends VertexRegister {
}
