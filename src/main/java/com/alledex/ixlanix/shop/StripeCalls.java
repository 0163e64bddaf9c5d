/*
 * Wraps Parse cloud functions that manage a payment customer and its cards: creating the customer,
 * fetching its card list, adding or deleting a card, and charging a card while saving the cart
 * with delivery data. Each method builds a parameter map, starts the call in the background, and
 * reports through a callback once Parse calls done, passing false plus the result on success.
 * Failures go to one of two showErrorDialog overloads, which show an alert using the static
 * parentActivity and then report an error flag. callStripeAddCard also writes StripeUser's stored
 * selection, so the two classes share that preference state.
 */
package com.alledex.ixlanix.shop;

import android.app.Activity;

import com.alledex.common.ApplicationContext;
import com.alledex.common.Log;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

public class StripeCalls
{
	private final static String TAG = StripeCalls.class.getCanonicalName();

	/**
	 * Owner of the alerts shown by both error overloads; it is read only when a call fails, so it
	 * must be set before then.
	 */
	public static Activity parentActivity;

	/**
	 * Sends the email and card token; the returned customer map goes to callback.add, while its id
	 * is only logged here and not stored.
	 */
	public static void callStripeCreateCustomerCloudFunction(String pEmail, String pToken, final UpdateParentCallback callback)
	{
		// invoke cloud function
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("email", pEmail);
		params.put("aCardToken", pToken);
		ParseCloud.callFunctionInBackground("stripeCreateCustomer", params, new FunctionCallback<HashMap<String, Object>>()
				{
			@Override
			public void done(HashMap<String, Object> pSuccess, ParseException pException) 
			{
				if (pException == null)
				{
					Log.d(TAG, "callStripeCreateCustomerCloudFunction, done, with success = " + pSuccess);

					String localStripeCustomerId = (String) pSuccess.get("id");

					Log.d(TAG, "localStripeCustomerId = " + localStripeCustomerId);

					if (callback != null)
						callback.add(false, pSuccess);
				}
				else
				{
					showErrorDialog(pException, "callStripeCreateCustomerCloudFunction", callback);
				}
			}
				});
	}
	
	/**
	 * Reads the card list from the reply's nested sources map under the key data; callback is used
	 * without a null check on both paths.
	 */
	public static void callStripeGetCustomerCloudFunction(String pStripeCustomerId, final UpdateParentCallbackGetList callback)
	{
		// invoke cloud function
		HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("aCustomerId", pStripeCustomerId);
		ParseCloud.callFunctionInBackground("stripeGetCustomer", params, new FunctionCallback<HashMap<String, Object>>() 
				{
			@Override
			public void done(HashMap<String, Object> pSuccess, ParseException pException) 
			{
				if (pException == null) 
				{
					Log.d(TAG, "callStripeGetCustomerCloudFunction, done, with success = " + pSuccess);

					HashMap<String, Object>sources = (HashMap<String, Object>) pSuccess.get("sources");
					
					ArrayList<HashMap<String, Object>>listOfCards = (ArrayList<HashMap<String, Object>>) sources.get("data");

					callback.updateList(false, listOfCards);
				} 
				else 
				{
					showErrorDialog(pException, "callStripeGetCustomerCloudFunction", callback);
				}
			}
				});
	}
	
	/**
	 * Success reports update(false), but failure goes through showErrorDialog, which calls
	 * add(true, null) instead of update.
	 */
	public static void callStripeCustomerDeleteCard(String pCustomerId, String pCardId, final UpdateParentCallback callback)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("aCustomerId", pCustomerId);
		params.put("aCardId", pCardId);

		ParseCloud.callFunctionInBackground("stripeCustomerDeleteCard", params, new FunctionCallback<Object>()
				{
			@Override
			public void done(Object pSuccess, ParseException pException)
			{
				if (pException == null)
				{
					Log.d(TAG, "callStripeCustomerDeleteCard, done, with success = " + pSuccess);

					if (callback != null)
						callback.update(false);
				}
				else
				{
					showErrorDialog(pException, "callStripeCustomerDeleteCard", callback);
				}
			}
				});
	}
	
	/**
	 * Charges the chosen card and saves the cart in one cloud call, with the delivery map nested
	 * under the key delivery; success reports update(false).
	 */
	public static void callSaveCartAndChargeInSameTime(String pCustomerId, String pCardId, HashMap<String, Object> deliveryDictionary, final UpdateParentCallback callback)
	{
		// invoke cloud function
		HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("aCustomerId", pCustomerId);
		params.put("aCardId", pCardId);
		
		params.put("delivery", deliveryDictionary);
		
		ParseCloud.callFunctionInBackground("saveCartAndChargeInSameTime", params, new FunctionCallback<Object>() 
				{
			@Override
			public void done(Object pSuccess, ParseException pException) 
			{
				// The dialog is closed before the outcome check, so it goes away on success and
				// failure alike.
				SharedDialogs.dismissDialog();
				if (pException == null) 
				{
					Log.d(TAG, "callSaveCartAndChargeInSameTime, done, with success = " + pSuccess);

					if (callback != null)
						callback.update(false);
				} 
				else 
				{
					showErrorDialog(pException, "callSaveCartAndChargeInSameTime", callback);
				}
			}
				});
	}
	
	public static void callStripeAddCard(String pCustomerId, HashMap<String, Object>pCardDetails, final UpdateParentCallback callback)
	{
		// invoke cloud function
		HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("aCustomerId", pCustomerId);
		params.put("aCardInfos", pCardDetails);
		
		ParseCloud.callFunctionInBackground("stripeCustomerAddCard", params, new FunctionCallback<HashMap<String, Object>>() 
				{
			@Override
			public void done(HashMap<String, Object> pSuccess, ParseException pException) 
			{
				SharedDialogs.dismissDialog();
				if (pException == null) 
				{
					Log.d(TAG, "callStripeAddCard, done, with success = " + pSuccess);

					// A card added while nothing is selected becomes the stored selection; an
					// existing choice is kept.
					if (StripeUser.getSelectedCardId() == null)
						StripeUser.setSelectedCard(pSuccess);
					
					if (callback != null)
						callback.add(false, pSuccess);
				} 
				else 
				{
					showErrorDialog(pException, "callStripeAddCard", callback);
				}
			}
				});
	}

	/**
	 * Shows an alert titled with the error string resource, then reports add(true, null) when a
	 * callback is given.
	 */
	public static void showErrorDialog(ParseException pException, String pCallerTitle, UpdateParentCallback callback)
	{
		Log.d(TAG, pCallerTitle + ", done, has exception = " + pException.getMessage());

		SharedDialogs.showAlertDialogOnParseException(parentActivity, ApplicationContext.getContext().getResources().getString(R.string.error), pException);

		if (callback != null)
			callback.add(true, null);
	}
	
	public static void showErrorDialog(ParseException pException, String pCallerTitle, UpdateParentCallbackGetList callback)
	{
		Log.d(TAG, pCallerTitle + ", done, has exception = " + pException.getMessage());

		SharedDialogs.showAlertDialogOnParseException(parentActivity, ApplicationContext.getContext().getResources().getString(R.string.error), pException);

		// Unlike the overload above, callback is not null-checked here.
		callback.updateList(true, null);
	}
}
