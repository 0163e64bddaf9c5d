/*
 * Callback for cloud results: add delivers a map, update just the error flag.
 */
package com.alledex.ixlanix.shop;

import java.util.HashMap;

public interface UpdateParentCallback 
{
	public void add (boolean pHasError, HashMap<String, Object> o);
	public void update (boolean pHasError);
}
