/*
 * A node in a named tree that knows its parent and depth and keeps, for each extension, an
 * InventoryData tally sorted by extension. Children come from findOrCreateChild, and paths and
 * leaves are found by walking parent links up or child lists down.
 */
package com.midadex.common.legacy.tools.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class InventoryNode {
	private List<InventoryNode> children = new ArrayList<>();
	private final String name;
	private final InventoryNode parent;
	private final int depth;
	private final SortedMap<String, InventoryData> mapFrequency = new TreeMap<>();

	public InventoryNode(String name, InventoryNode parent, int depth) {
		this.name = name;
		this.parent = parent;
		// A node without a parent is always at depth 0, whatever depth is passed.
		if (parent == null) this.depth = 0;
		else this.depth = depth;
	}

	public List<InventoryNode> getChildren() {
		return children;
	}

	public List<InventoryNode> getLeafNodes() {
		List<InventoryNode> leafNodes = new ArrayList<>();
		walkAndCollectLeafs(this, leafNodes);
		return leafNodes;
	}

	private void walkAndCollectLeafs(InventoryNode node,
			List<InventoryNode> leafNodes) {

		// A node with no children counts as a leaf, so a childless node returns a list holding
		// only itself.
		if (node.children.isEmpty()) {
			leafNodes.add(node);
		} else {
			for (InventoryNode child : node.children) {
				walkAndCollectLeafs(child, leafNodes);
			}
		}

	}

	public void setChildren(List<InventoryNode> children) {
		this.children = children;
	}

	public String getName() {
		return name;
	}

	public int getDepth() {
		return depth;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on the name alone, and a null name on either side makes two nodes
		// unequal, even when a node is compared with itself.
		if (obj instanceof InventoryNode) {
			InventoryNode item = (InventoryNode) obj;

			if (item.name == null) {
				return false;
			} else if (name == null) {
				return false;
			} else if (!item.name.equals(name)) {
				return false;
			} else {
				return true;
			}
		} else {
			return super.equals(obj);
		}

	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(name);
		return builder.toHashCode();
	}

	/**
	 * The first call for an extension creates its tally, and each call adds one to that tally's
	 * count and the given loc to its total.
	 */
	public void addExtension(String ext, int loc) {
		if (!mapFrequency.containsKey(ext)) {
			mapFrequency.put(ext, new InventoryData());
		}
		mapFrequency.get(ext).addInventoryData(loc);

	}

	/**
	 * Returns the chain from the topmost ancestor down to this node, for example root, src, main
	 * when called on main.
	 */
	public List<InventoryNode> getPathNodes() {
		List<InventoryNode> path= new ArrayList<>();
		InventoryNode parent=this.parent;
		path.add(this);
		while (parent!=null) {
			path.add(parent);
			parent=parent.parent;
		}
		Collections.reverse(path);
		
		return path;
	}

	public SortedMap<String, InventoryData> getFrequencyMap() {
		return mapFrequency;
	}
	
	/**
	 * Looks for an existing child with that name first. A new child takes its parent and depth
	 * from the arguments, but it is always added to this node's children.
	 */
	public InventoryNode findOrCreateChild(String item, InventoryNode node, int depth ) {
		for (InventoryNode child: children) {
			if (child.getName().equals(item)) {
				return child;
			}
		}
		InventoryNode child = new InventoryNode(item, node, depth);
		children.add(child);
		return child;
		
	}

}
