package com.midadex.framework.utilities;

import com.midadex.framework.constants.OntProperty;

/**
 * Helpers on the ontology's relations.
 */
public class OntologyUtilities {

	/** True for a relation that inverts another, as CALLED_BY inverts CALLS. */
	public static boolean isInverseRelation(OntProperty prop) {
		return prop.isInverse();
	}

	/** True for a relation that inverts none. */
	public static boolean isForwardRelation(OntProperty prop) {
		return !prop.isInverse();
	}
}
