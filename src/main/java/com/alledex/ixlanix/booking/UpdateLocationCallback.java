/*
 * Declares a callback that receives an address as a string.
 */
package com.alledex.ixlanix.booking;

public interface UpdateLocationCallback {
	void update(String address);	
}
