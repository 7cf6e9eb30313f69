package com.midadex.framework.vertex.support;

import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.ast.FieldDeclaration;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

/**
 * Resolves the packages, classifiers and fields of external libraries, such as the language's
 * own, from the class catalog that describes them (see README, class catalogs). What it resolves
 * is made a vertex of its own library graph: a CLASSIFIER named by its class path, and a FIELD
 * named by its path, whose type DATA_TYPE_DEFINED_BY gives.
 */
public class ExternalLibraryResolver {

	private final ClassCatalog catalog;
	private final Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, "library");

	public ExternalLibraryResolver(ClassCatalog catalog) {
		this.catalog = catalog;
	}

	/** True when a class of the catalog lies in the package or below it. */
	public boolean packageExists(String name) {
		for (String classPath : catalog.getClassPaths()) {
			if (classPath.startsWith(name + ".")) {
				return true;
			}
		}
		return false;
	}

	/** The classifier of the class path, or null when the catalog has no such class. */
	public Vertex resolveClassifier(String classPath) {
		return catalog.hasResolvedClass(classPath) ? graph.findOrCreateVertex(OntClass.CLASSIFIER, classPath) : null;
	}

	/** The field of the class, with its type, or null when the catalog has no such field. */
	public Vertex resolveField(String classPath, String name) {
		FieldDeclaration declaration = catalog.getField(classPath + "." + name);
		if (declaration == null) {
			return null;
		}
		Vertex field = graph.findOrCreateVertex(OntClass.FIELD, classPath + "." + name);
		if (declaration.getType() != null && field.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY) == null) {
			field.addEdge(OntProperty.DATA_TYPE_DEFINED_BY, graph.findOrCreateVertex(OntClass.CLASSIFIER, declaration.getType()));
		}
		return field;
	}
}
