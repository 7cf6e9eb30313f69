package com.midadex.framework.constants;

/**
 * The names of a graph's RDF form. Each vertex is an element "vertex:" + its class, whose rdf:ID is
 * its class, ".", and its name; its properties are attributes "vertex:" + the property, and its
 * relations are child elements "edge:" + the relation, whose rdf:resource is "#" + the target's
 * rdf:ID.
 */
public interface VertexCharacteristics {

	String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	String VERTEX_NS = "urn:midadex:vertex#";
	String EDGE_NS = "urn:midadex:edge#";

	String RDF_ID = "rdf:ID";
	String RDF_ABOUT = "rdf:about";
	String RDF_RESOURCE = "rdf:resource";
	String VERTEX_PREFIX = "vertex:";
	String EDGE_PREFIX = "edge:";
}
