/*
 * Holds one shop group: its title, a running product count and the products added to it. The count
 * and the list change separately, through increaseNumberOfItems and addChild, and nothing here
 * keeps the two equal.
 */
package com.alledex.ixlanix.shop;

import com.alledex.ixlanix.data.ParseProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the shop list: the category name, its products and how many there are.
 */
public class Category {

	private String title;
	private int numberOfItems;
	private List<ParseProduct> children = new ArrayList<ParseProduct>();

	public Category(String title, int numberOfItems) {
		this.title = title;
		this.numberOfItems = numberOfItems;
	}

	public String getTitle() {
		return title;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}

	public void increaseNumberOfItems() {
		numberOfItems++;
	}

	public void addChild(ParseProduct product) {
		children.add(product);
	}

	public List<ParseProduct> getChildren() {
		// The live list is returned, so changes made by the caller change this group.
		return children;
	}
}
