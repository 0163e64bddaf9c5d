/*
 * Single-method callback that ShopCardListActivity implements to rebuild its card list.
 */
package com.alledex.ixlanix.shop;

public interface SaveStripeUserToParse {

	public void save();

}
