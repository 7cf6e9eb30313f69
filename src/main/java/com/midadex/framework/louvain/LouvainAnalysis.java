package com.midadex.framework.louvain;

import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Communities of a graph by the Louvain method. The graph is taken as undirected, each forward
 * relation an edge of weight 1. Each node in turn moves to the neighbouring community that gains
 * the most modularity, until no move gains; then each community becomes one node, and the two
 * phases repeat until no node moves. Nodes are taken in the graph's order, so a graph gives the
 * same communities on every run.
 */
public class LouvainAnalysis {

	/** The weights between nodes, both ways; a self loop counts twice. */
	private List<Map<Integer, Double>> adjacency = new ArrayList<>();
	/** The vertices that each node of the current level stands for. */
	private List<Set<Vertex>> members = new ArrayList<>();

	/**
	 * The communities of the graph, largest first (in the graph's order when equal), written with the
	 * modularity to the file that the named parameter gives: a line a community, its vertices' ids.
	 */
	public static List<Set<Vertex>> getAnalysis(Graph graph, String name, ITaskSupport support) throws IOException {
		LouvainAnalysis analysis = new LouvainAnalysis(graph);
		while (analysis.moveNodes()) {
			analysis.aggregate();
		}
		List<Set<Vertex>> communities = new ArrayList<>(analysis.members);
		communities.sort((a, b) -> b.size() - a.size());

		PrintWriter out = support.getSupplementalPrintWriter(name);
		out.println(String.format("Modularity: %.4f", modularity(graph, communities)));
		for (int i = 0; i < communities.size(); i++) {
			List<String> ids = new ArrayList<>();
			for (Vertex v : communities.get(i)) {
				ids.add(v.getID());
			}
			out.println("Community_" + (i + 1) + ": " + String.join(", ", ids));
		}
		support.flushAndClose(out);
		return communities;
	}

	private LouvainAnalysis(Graph graph) {
		Map<Vertex, Integer> index = new HashMap<>();
		for (Vertex v : graph.getVertices()) {
			index.put(v, members.size());
			members.add(new LinkedHashSet<>(Set.of(v)));
			adjacency.add(new LinkedHashMap<>());
		}
		for (Vertex v : graph.getVertices()) {
			for (Edge e : v.getForwardEdges()) {
				Integer j = index.get(e.getTargetVertex());
				if (j != null) {
					int i = index.get(v);
					adjacency.get(i).merge(j, 1.0, Double::sum);
					adjacency.get(j).merge(i, 1.0, Double::sum);
				}
			}
		}
	}

	/** The first phase: moves the nodes into communities; false when no node moved. */
	private boolean moveNodes() {
		int n = adjacency.size();
		double[] degree = new double[n];
		double total = 0;
		for (int i = 0; i < n; i++) {
			for (double w : adjacency.get(i).values()) {
				degree[i] += w;
			}
			total += degree[i];
		}
		if (total == 0) {
			return false;
		}
		community = new int[n];
		double[] communityDegree = degree.clone();
		for (int i = 0; i < n; i++) {
			community[i] = i;
		}
		boolean movedAny = false;
		boolean moved = true;
		while (moved) {
			moved = false;
			for (int i = 0; i < n; i++) {
				int own = community[i];
				communityDegree[own] -= degree[i];
				Map<Integer, Double> links = new LinkedHashMap<>();
				links.put(own, 0.0);
				for (Map.Entry<Integer, Double> link : adjacency.get(i).entrySet()) {
					if (link.getKey() != i) {
						links.merge(community[link.getKey()], link.getValue(), Double::sum);
					}
				}
				int best = own;
				double bestGain = links.get(own) - communityDegree[own] * degree[i] / total;
				for (Map.Entry<Integer, Double> link : links.entrySet()) {
					double gain = link.getValue() - communityDegree[link.getKey()] * degree[i] / total;
					if (gain > bestGain + 1e-12) {
						best = link.getKey();
						bestGain = gain;
					}
				}
				community[i] = best;
				communityDegree[best] += degree[i];
				if (best != own) {
					moved = true;
					movedAny = true;
				}
			}
		}
		return movedAny;
	}

	/** The community of each node, as the first phase left it. */
	private int[] community;

	/** The second phase: each community becomes a node, the weights between them summed. */
	private void aggregate() {
		Map<Integer, Integer> renumber = new LinkedHashMap<>();
		for (int c : community) {
			renumber.putIfAbsent(c, renumber.size());
		}
		List<Map<Integer, Double>> newAdjacency = new ArrayList<>();
		List<Set<Vertex>> newMembers = new ArrayList<>();
		for (int c = 0; c < renumber.size(); c++) {
			newAdjacency.add(new LinkedHashMap<>());
			newMembers.add(new LinkedHashSet<>());
		}
		for (int i = 0; i < adjacency.size(); i++) {
			int ci = renumber.get(community[i]);
			newMembers.get(ci).addAll(members.get(i));
			for (Map.Entry<Integer, Double> link : adjacency.get(i).entrySet()) {
				newAdjacency.get(ci).merge(renumber.get(community[link.getKey()]), link.getValue(), Double::sum);
			}
		}
		adjacency = newAdjacency;
		members = newMembers;
	}

	/** The modularity of the communities in the graph, its forward relations edges of weight 1. */
	private static double modularity(Graph graph, List<Set<Vertex>> communities) {
		Map<Vertex, Integer> of = new HashMap<>();
		for (int c = 0; c < communities.size(); c++) {
			for (Vertex v : communities.get(c)) {
				of.put(v, c);
			}
		}
		double[] inside = new double[communities.size()];
		double[] degree = new double[communities.size()];
		double edges = 0;
		for (Vertex v : graph.getVertices()) {
			for (Edge e : v.getForwardEdges()) {
				Integer target = of.get(e.getTargetVertex());
				if (target != null) {
					int source = of.get(v);
					edges++;
					degree[source]++;
					degree[target]++;
					if (source == target) {
						inside[source]++;
					}
				}
			}
		}
		double q = 0;
		for (int c = 0; edges > 0 && c < communities.size(); c++) {
			q += inside[c] / edges - Math.pow(degree[c] / (2 * edges), 2);
		}
		return q;
	}
}
