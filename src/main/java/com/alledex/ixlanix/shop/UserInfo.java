/*
 * Stores the user's first name, last name, phone number and email address as strings in shared
 * preferences through the Prefs library, one key per field. Getters return null until the matching
 * setter has written a value, and no value is checked.
 */
package com.alledex.ixlanix.shop;

import com.pixplicity.easyprefs.library.Prefs;

public class UserInfo 
{
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";

	private static final String PHONE_NUMBER = "phoneNumber";	
	/**
	 * This key is separate from StripeUser's stripeEmail, so the two email values are stored
	 * independently.
	 */
	private static final String EMAIL_ADDRESS = "emailAddress";
	
	public static String getFirstName() {
		return Prefs.getString(FIRST_NAME, null);
	}
	
	public static void setFirstName (String pFirstName) {
		Prefs.putString(FIRST_NAME, pFirstName);
	}

	
	public static String getLastName() {
		return Prefs.getString(LAST_NAME, null);
	}
	
	public static void setLastName (String pLastName) {
		Prefs.putString(LAST_NAME, pLastName);
	}

	
	public static String getPhoneNumber() {
		return Prefs.getString(PHONE_NUMBER, null);
	}
	
	public static void setPhoneNumber (String pPhoneNumber) {
		Prefs.putString(PHONE_NUMBER, pPhoneNumber);
	}
	
	public static String getEmailAddress() {
		return Prefs.getString(EMAIL_ADDRESS, null);
	}
	
	public static void setEmailAddress (String pEmailAddress) {
		Prefs.putString(EMAIL_ADDRESS, pEmailAddress);
	}
}
