/*
 * Pairs an int index with a list of items, both fixed by the constructor since there are no
 * setters.
 */
package com.calrovia.ble.bean;

import java.util.List;

public class IndexedList {

	private int index;

	private List items;

	public IndexedList(int index, List items) {
		this.index = index;
		this.items = items;
	}

	public int getIndex() {
		return index;
	}

	public List getItems() {
		return items;
	}

}
