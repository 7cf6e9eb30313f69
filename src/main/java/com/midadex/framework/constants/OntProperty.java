package com.midadex.framework.constants;

/**
 * The relations between vertices. An inverse relation names the forward relation it inverts; a
 * relation added from A to B is also held by B as its inverse back to A.
 */
public enum OntProperty {
	ACCESSES, ASPECT, CALCULATES, CALCULATED_BY(CALCULATES), CALLS, CALLED_BY(CALLS), CALLS_ON_CONSTRUCTION,
	CALLS_ON_DESTRUCTION, CANDIDATE, COMPOSES, CONSTRAINS, CONSUMES, CONTAINS, CONTAINED_BY(CONTAINS), CREATE,
	CREATED_BY(CREATE), DEFINES, DEFINED_BY(DEFINES), DEFINES_BEHAVIOUR, DEFINES_CONCEPT, DEFINES_DATA_TYPE,
	DATA_TYPE_DEFINED_BY(DEFINES_DATA_TYPE), DEFINES_EXPORT, DELETE, DELETED_BY(DELETE), DETAILS_AT, EXECUTES,
	EXTENDS, FORWARD, GOVERNS, HAS_VALUE_OF, VALUE_REFERENCED_BY(HAS_VALUE_OF), HOLDS, HELD_BY(HOLDS), IMPLEMENTS,
	IMPORTS, INSTANTIATES, NEXT_IN_SEQUENCE, PREVIOUS_IN_SEQUENCE(NEXT_IN_SEQUENCE), NEXT_IN_SEQUENCE_IF_FALSE,
	PREV_IN_SEQUENCE_IF_FALSE(NEXT_IN_SEQUENCE_IF_FALSE), NEXT_IN_SEQUENCE_IF_TRUE,
	PREV_IN_SEQUENCE_IF_TRUE(NEXT_IN_SEQUENCE_IF_TRUE), OVERWRITES, OVERWRITEN_BY(OVERWRITES), PRODUCES,
	PRODUCED_BY(PRODUCES), READ, READ_BY(READ), REFERENCES, REFERENCED_BY(REFERENCES), UPDATE, UPDATED_BY(UPDATE),
	USES, USED_BY(USES);

	/** The forward relation that this one inverts; null for a forward relation. */
	private final OntProperty inverseOf;
	private OntProperty inverse;

	static {
		for (OntProperty prop : values()) {
			if (prop.inverseOf != null) {
				prop.inverse = prop.inverseOf;
				prop.inverseOf.inverse = prop;
			}
		}
	}

	OntProperty() {
		this(null);
	}

	OntProperty(OntProperty inverseOf) {
		this.inverseOf = inverseOf;
	}

	/** True for a relation that inverts another. */
	public boolean isInverse() {
		return inverseOf != null;
	}

	/** The relation in the other direction, or null when the relation has none. */
	public static OntProperty getInverse(OntProperty prop) {
		return prop.inverse;
	}

	/** The relation in the other direction, or null when the relation has none. */
	public OntProperty getInverse() {
		return inverse;
	}

	/** The relation of the name, as RDF writes it. */
	public static OntProperty getEnum(String name) {
		return valueOf(name);
	}
}
