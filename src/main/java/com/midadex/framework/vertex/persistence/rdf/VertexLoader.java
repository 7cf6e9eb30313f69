package com.midadex.framework.vertex.persistence.rdf;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexCharacteristics;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.exception.TaskException;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a graph's RDF form (see VertexCharacteristics) into a graph. Each edge is added as it is
 * written, without its inverse, so the graph holds the relations of the file.
 */
public class VertexLoader extends DefaultHandler implements VertexCharacteristics {

	private final Graph graph;
	private Vertex current;
	private int depth;

	public VertexLoader(Graph graph) {
		this.graph = graph;
	}

	/** Loads the stream, and closes it. */
	public void loadContent(InputStream stream) {
		try (InputStream in = stream) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		if (depth == 2 && attributes.getValue(RDF_ID) != null) {
			current = findVertex(attributes.getValue(RDF_ID));
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).startsWith(VERTEX_PREFIX)) {
					String name = attributes.getQName(i).substring(VERTEX_PREFIX.length());
					current.setProperty(VertexProperty.valueOf(name), attributes.getValue(i));
				}
			}
		} else if (depth == 3 && current != null && qName.startsWith(EDGE_PREFIX)) {
			OntProperty prop = OntProperty.valueOf(qName.substring(EDGE_PREFIX.length()));
			current.addDirectedEdge(prop, findVertex(attributes.getValue(RDF_RESOURCE).substring(1)));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (depth-- == 2) {
			current = null;
		}
	}

	/** The vertex of an rdf:ID: its class before the first ".", its name after it. */
	private Vertex findVertex(String id) {
		return graph.findOrCreateVertex(OntClass.valueOf(StringUtils.substringBefore(id, ".")),
				StringUtils.substringAfter(id, "."));
	}
}
