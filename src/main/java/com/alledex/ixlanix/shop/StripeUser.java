/*
 * Keeps payment customer data in shared preferences through the Prefs library: the customer id,
 * the email, and three fields copied from the currently selected card. Every getter returns null
 * for a key that has never been written. The card helpers take card maps as returned by the cloud
 * calls and keep, replace or clear the selection.
 */
package com.alledex.ixlanix.shop;

import com.alledex.common.Log;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

public class StripeUser 
{
	private final static String TAG = StripeUser.class.getCanonicalName();
	
	private static final String STRIPE_EMAIL = "stripeEmail";
	private static final String STRIPE_CUSTOMER_ID = "stripeCustomerId";
	
	private static final String SELECTED_CARD_ID = "selectedCardId";
	private static final String SELECTED_CARD_BRAND = "selectedCardBrand";
	private static final String SELECTED_CARD_LAST4 = "selectedCardLast4";

	public static void debugLogAllValues ()
	{
		Log.d(TAG, STRIPE_EMAIL + " = " + getStripeEmail());
		Log.d(TAG, STRIPE_CUSTOMER_ID + " = " + getStripeCustomerId());
		Log.d(TAG, SELECTED_CARD_ID + " = " + getSelectedCardId());
		Log.d(TAG, SELECTED_CARD_BRAND + " = " + getSelectedCardBrand());
		Log.d(TAG, SELECTED_CARD_LAST4 + " = " + getSelectedCardLast4());
	}
	
	// getters and setters
	public static String getStripeCustomerId() {
		return Prefs.getString(STRIPE_CUSTOMER_ID , null);
	}
	public static String getSelectedCardId() {
		return Prefs.getString(SELECTED_CARD_ID, null);
	}
	
	public static String getSelectedCardBrand() {
		return Prefs.getString(SELECTED_CARD_BRAND , null);
	}
	
	public static String getSelectedCardLast4() {
		return Prefs.getString(SELECTED_CARD_LAST4, null);
	}
	
	public static String getStripeEmail() {
		return Prefs.getString(STRIPE_EMAIL, null);
	}
	
	public static void setStripeCustomerId(String pStripeCustomerId) {
		Prefs.putString(STRIPE_CUSTOMER_ID, pStripeCustomerId);
	}
	
	public static void setStripeEmail(String pEmail) {
		Prefs.putString(STRIPE_EMAIL, pEmail);
	}
	
	/**
	 * With a null card, null is written under all three keys; otherwise the values are taken from
	 * the map entries id, brand and last4, cast to String.
	 */
	public static void setSelectedCard(HashMap<String, Object> pCard) 
	{
		if (pCard == null)
		{
			Prefs.putString(SELECTED_CARD_ID, null);
			Prefs.putString(SELECTED_CARD_BRAND, null);
			Prefs.putString(SELECTED_CARD_LAST4, null);
		}
		else
		{
			Prefs.putString(SELECTED_CARD_ID, (String) pCard.get("id"));
			Prefs.putString(SELECTED_CARD_BRAND, (String) pCard.get("brand"));
			Prefs.putString(SELECTED_CARD_LAST4, (String) pCard.get("last4"));
		}
	}
	
	/**
	 * Needs a non-empty list, since get(0) throws IndexOutOfBoundsException on an empty one.
	 */
	public static void setFirstItemAsSelectedCard(ArrayList<HashMap<String, Object>>pListOfCards)
	{
		StripeUser.setSelectedCard ( pListOfCards.get(0) );
	}
	
	/**
	 * Picks the first card only when the list has cards and nothing is selected; an existing
	 * selection stays even if it is absent from the list, and an empty list clears it. Example:
	 * with two cards and no selection, the first card's id, brand and last4 are stored.
	 */
	public static void searchForNewSelectedCard(ArrayList<HashMap<String, Object>>pListOfCards) 
	{
		if (pListOfCards.size() > 0) // at least 1 to choose
		{
			if (StripeUser.getSelectedCardId() == null) // but no selected card
			{
				setFirstItemAsSelectedCard(pListOfCards);
			}
		}
		else // no card available
		{
			StripeUser.setSelectedCard ( null );
		}
	}
}
