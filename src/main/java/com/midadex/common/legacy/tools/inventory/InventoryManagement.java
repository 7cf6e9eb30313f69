/*
 * Holds one shared inventory tree rooted at an unnamed depth-0 node, plus a search index that maps
 * each regex to the file paths it matched and the distinct texts found in each path. getInstance
 * always returns the same instance, so every caller shares both structures.
 */
package com.midadex.common.legacy.tools.inventory;

import com.midadex.framework.utilities.ContentContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("javadoc")
public class InventoryManagement {

	private final InventoryNode root = new InventoryNode(null, null, 0);
	private final Map<String, Map<String, Set<String>>> mapMatches = new HashMap<>();
	private static final InventoryManagement _this = new InventoryManagement();

	private InventoryManagement() {
	}


	public static InventoryManagement getInstance() {
		return _this;
	}

	public InventoryNode getRoot() {
		return root;
	}

	/**
	 * Recursively visits every node and keeps the largest depth seen; a tree holding only the root
	 * gives 0.
	 */
	public int getMaxDepth() {
		ContentContainer<Integer> ccCount = new ContentContainer<>(0);
		walkAndGetMaxDepth(root, ccCount);
		return ccCount.getCount();
	}

	private void walkAndGetMaxDepth(InventoryNode node,
			ContentContainer<Integer> ccCount) {
		ccCount.setValue(Math.max(node.getDepth(), ccCount.getCount()));
		for (InventoryNode child : node.getChildren()) {
			walkAndGetMaxDepth(child, ccCount);
		}
	}

	/**
	 * Creates the inner map and set on first use; a repeated text for the same regex and path is
	 * stored only once.
	 */
	public void addMatch(String fullPath, String regex, String text) {
		if (!mapMatches.containsKey(regex)) {
			mapMatches.put(regex, new HashMap<>());
		}
		
		Map<String, Set<String>> mapFiles = mapMatches.get(regex);
		if (!mapFiles.containsKey(fullPath)) {
			mapFiles.put(fullPath, new HashSet<>());		
		}
		mapFiles.get(fullPath).add(text);	
		
	}
	
	public Map<String, Map<String, Set<String>>> getSearchMap() {
		return mapMatches;
	}
	

}
