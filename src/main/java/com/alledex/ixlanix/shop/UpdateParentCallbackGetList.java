/*
 * Callback that receives the card list, or an error flag with null.
 */
package com.alledex.ixlanix.shop;

import java.util.ArrayList;
import java.util.HashMap;

public interface UpdateParentCallbackGetList 
{
	public void updateList (boolean pHasError, ArrayList<HashMap<String, Object>>pListOfCards);
}
