package com.midadex.framework.ast;

/**
 * How a name reaches its type: a variable made by instantiation, a literal, a call on an instance,
 * a call of the class's own method, a static method or field of a class, a dotted path through a variable, or unknown.
 */
public enum TypeDefinition {
	INSTANTIATION, LITERAL, INSTANCE_CALL, LOCAL_CALL, STATIC_METHOD, STATIC_FIELD, UNKNOWN, RESOLVED_PATH
}
