package com.midadex.framework.ssa;

import com.midadex.framework.ast.ASTElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable as declared at a depth of the tree, with its type, its declaring element and the
 * elements that use it after.
 */
public class DataTracer {

	private final int depth;
	private final String varType;
	private final List<ASTElement> elements = new ArrayList<>();

	public DataTracer(int depth, String varName, String varType, ASTElement declaration) {
		this.depth = depth;
		this.varType = varType;
		elements.add(declaration);
	}

	/** Records a use of the variable. */
	public void addElement(ASTElement elem) {
		elements.add(elem);
	}

	public int getDepth() {
		return depth;
	}

	public String getVarType() {
		return varType;
	}
}
