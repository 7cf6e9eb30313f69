/*
 * Turns each source file's path into a package chain and a class in one singleton graph shared
 * across files. Each package level links to the next by CONTAINS, the innermost package contains
 * the class, and a classifier vertex named by the bare class name USES it. The accumulated graph
 * is written as RDF only when the last file is processed.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.File;
import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

public class BuildClassPackageImpl implements IStandaloneTask, CoreConstants {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		String fullPath = support.getSource().getFullPath();
		// The root is made canonical with forward slashes so it can be matched against the full
		// path as text; a path outside the root is used whole.
		String fullRoot = new File(support.getSource().getRoot()).getCanonicalPath().replace("\\", "/");

		String relPath;
		if (fullPath.contains(fullRoot)) {
			relPath = StringUtils.substringAfter(fullPath, fullRoot);
		} else {
			relPath = fullPath;
		}

		Graph graph = support.getSingletonGraph("vertex-field");
		Vertex vPackage = null;
		String rest = relPath;

		String sourceStart = support.getParameterValue("parameter-source-start");
		if (!sourceStart.isEmpty()) {
			// Drops everything up to the marker, so "/src/main/java/com/acme/Foo.java" with
			// "java/" becomes "com/acme/Foo.java". If the marker is absent, substringAfter returns
			// an empty string.
			rest = StringUtils.substringAfter(rest, sourceStart);
		}

		if (rest.contains(".")) {
			rest = StringUtils.substringBeforeLast(rest, ".");
		}

		if (rest.startsWith("/")) {
			rest = rest.substring(1);
		}

		// Continuing the example: the extension is removed and slashes become dots, giving
		// "com.acme.Foo".
		rest = rest.replace("/", ".");

		// Each pass peels one level: first "com", then "com.acme", linked by CONTAINS, leaving
		// "Foo" as the class name.
		while (rest.contains(".")) {
			String name = StringUtils.substringBefore(rest, ".");
			rest = StringUtils.substringAfter(rest, ".");

			if (vPackage != null) {
				Vertex vPackageNext = graph.findOrCreateVertex(OntClass.PACKAGE, vPackage.getBaseName() + "." + name);
				vPackage.addEdge(OntProperty.CONTAINS, vPackageNext);
				vPackage = vPackageNext;
			} else {
				vPackage = graph.findOrCreateVertex(OntClass.PACKAGE, name);
			}
		}
		// A path with no directories lands in a package named "default".
		if (vPackage == null) {
			vPackage = graph.findOrCreateVertex(OntClass.PACKAGE, "default");
		}
		// Gives the class "com.acme.Foo" and the classifier "Foo", so same-named classes in
		// different packages share one classifier.
		Vertex vClass = graph.findOrCreateVertex(OntClass.CLASS, vPackage.getBaseName() + "." + rest);
		Vertex vClassifier = graph.findOrCreateVertex(OntClass.CLASSIFIER, rest);
		vClassifier.addEdge(OntProperty.USES, vClass);

		vPackage.addEdge(OntProperty.CONTAINS, vClass);
		if (support.isLastFile()) {
			PrintWriter out = support.getPrintWriter();
			graph.toRDF(out);
			support.flushAndClose(out);
		}
		support.removeGraph(graph);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
