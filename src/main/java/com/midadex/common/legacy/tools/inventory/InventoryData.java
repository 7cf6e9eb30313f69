/*
 * Counts addInventoryData calls and sums the loc values they pass.
 */
package com.midadex.common.legacy.tools.inventory;

public class InventoryData {
	private int count =  0;
	private int loc = 0;
	
	public void addInventoryData(int loc) {
		this.loc+=loc;
		count++;
	}

	public int getCount() {
		return count;
	}

	public int getLoc() {
		return loc;
	}


	

}
