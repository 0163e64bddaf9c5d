/*
 * Debug screen that exercises the Stripe helper calls. On creation it fetches the stored
 * customer's cards through StripeCalls and inflates one row for the currently selected card into
 * the main container. Tapping that row's edit icon fires the event that opens the card list. The
 * other private methods build fixed sample data and drive further StripeCalls or Parse cloud
 * functions: creating a customer from a Stripe token, adding a card, charging a cart with delivery
 * details, and deleting every card of a customer.
 */
package com.alledex.ixlanix.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alledex.common.Log;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.cydero.fontain.views.FontTextView;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.HashMap;

public class DebugTestStripeActivity extends FragmentActivity {

	private static final String TAG = DebugTestStripeActivity.class
			.getCanonicalName();

	private static final String STRIPE_TEST_PUBLISHABLE_KEY = "pk_test_PLACEHOLDER";

	/**
	 * Holds this activity so the anonymous callbacks below can pass it as a Context.
	 */
	private DebugTestStripeActivity instance;

	private LayoutInflater layoutInflater;
	private LinearLayout mainContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.debug_test_stripe_activity);

		// The inflater and container must be set before the fetch below starts, since its callback
		// uses both to add the card row.
		layoutInflater = LayoutInflater.from(instance);
		mainContainer = (LinearLayout) findViewById(R.id.main_container);

		// Uses the customer id kept by StripeUser; no card row exists until the cloud call
		// answers.
		testStripeGetCustomerCloudFunction(StripeUser.getStripeCustomerId());
	}

	private void testStripeGetCustomerCloudFunction(String customerId) {

		StripeCalls.callStripeGetCustomerCloudFunction(customerId,
				new UpdateParentCallbackGetList() {

					@Override
					public void updateList(boolean hasError,
							final ArrayList<HashMap<String, Object>> list) {
						// runOnUiThread posts the view work to the main thread, as Android
						// requires for changing views; if the callback already runs there, the
						// work runs at once.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i < list.size(); i++) {
									HashMap<String, Object> card = list.get(i);
									String cardId = (String) card.get("id");
									Log.d(TAG, "cardId = " + cardId);

									// Only cards whose id equals the selected card id get a row,
									// so a list of three cards with one of them selected adds one
									// row.
									if (cardId.equals(StripeUser.getSelectedCardId())) {

										// Inflated with attachToRoot false, so the row is filled
										// in first and then attached once by addView below.
										ViewGroup shopCardItem = (ViewGroup) layoutInflater
												.inflate(
														R.layout.shop_command_card_item,
														mainContainer, false);
										FontTextView name = (FontTextView) shopCardItem
												.findViewById(R.id.name);
										// The label joins the brand and the last four digits from
										// the returned map, so brand Visa with last4 1234 shows as
										// Visa **** **** **** 1234.
										name.setText(card
												.get("brand")
												+ " **** **** **** "
												+ card.get("last4"));

										ImageView edit = (ImageView) shopCardItem
												.findViewById(R.id.edit_icon);
										edit.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												EventsManager
														.createEvent(
																instance,
																EventsManager.EVENT_OPEN_CARD_LIST_ACTIVITY,
																null, null);
											}
										});

										mainContainer.addView(shopCardItem);
									}
								}
							}
						});
					}
				});
	}

	@SuppressWarnings("unused")
	private void testSaveCartAndChargeInTheSameTime() {

		HashMap<String, Object> deliveryDictionary = new HashMap<String, Object>();
		HashMap<String, Object> location = new HashMap<String, Object>();
		location.put("lat", 33);
		location.put("lng", 33);

		deliveryDictionary.put("DeliveryGeolocation", location);
		deliveryDictionary.put("DeliveryAddress", "fakeDeliveryAddress");
		deliveryDictionary.put("DeliveryAddressDetails",
				"fakeDeliveryAddressDetails");
		deliveryDictionary.put("Pricing", 123);

		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("UTUBcotm0V", 1);
		content.put("sN9bEKIhAI", 1);

		deliveryDictionary.put("Content", content);

		// The callback is null, so nothing in this class reacts to the result of the save and
		// charge.
		StripeCalls.callSaveCartAndChargeInSameTime(
				StripeUser.getStripeCustomerId(),
				"card_15fYEEKyttgYNqKt12rSkm2Q", deliveryDictionary, null);
	}

	@SuppressWarnings("unused")
	private void testStripeCreateUserAndAddCard() {
		try {
			// The Card constructor takes number, expiry month, expiry year and CVC in that order;
			// any exception thrown while building the card, the client or the token request is
			// caught below and logged.
			Card card = new Card("4242424242424242", 12, 2016, "123");
			Stripe stripe = new Stripe(STRIPE_TEST_PUBLISHABLE_KEY);
			// createToken answers asynchronously through onSuccess or onError; only the token id
			// is passed on to create the customer.
			stripe.createToken(card, new TokenCallback() {

				public void onSuccess(Token token) {
					// Send token to the server
					Log.d(TAG,
							"testStripeCreateUserAndAddCard, onSuccess, token = "
									+ token);
					StripeCalls.callStripeCreateCustomerCloudFunction(
							"test.user@mail.example", token.getId(), null);
				}

				public void onError(Exception error) {
					Log.d(TAG,
							"testStripeCreateUserAndAddCard, onError, error = "
									+ error.getMessage());
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "testStripeCreateUserAndAddCard, exception = "
					+ e.getMessage());
		}
	}

	@SuppressWarnings("unused")
	private void testStripeAddCard() {
		HashMap<String, Object> cardDetails = new HashMap<String, Object>();
		cardDetails.put("number", "4242424242424242");
		cardDetails.put("exp_month", 12);
		cardDetails.put("exp_year", 2017);
		cardDetails.put("cvc", "456");
		// Card fields travel as a map keyed number, exp_month, exp_year and cvc, the same keys
		// ShopCardListActivity fills from its dialog.
		StripeCalls.callStripeAddCard(StripeUser.getStripeCustomerId(),
				cardDetails, null);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private void testStripeDeleteAllCards(final String customerId) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("aCustomerId", customerId);

		// Calls the stripeGetCustomer cloud function directly and reads the raw response, whose
		// cards map holds a data list of card maps.
		ParseCloud.callFunctionInBackground("stripeGetCustomer", params,
				new FunctionCallback<HashMap<String, Object>>() {
					public void done(HashMap<String, Object> response,
							ParseException exception) {
						if (exception == null) {
							Log.d(TAG,
									"callStripeGetCustomerCloudFunction, done, with success = "
											+ response);

							HashMap<String, Object> cards = (HashMap<String, Object>) response
									.get("cards");
							ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) cards
									.get("data");

							// Issues one delete per card id without waiting between them; the
							// deletes use the method's customerId parameter, since the local of
							// the same name is declared only after the loop.
							for (int i = 0; i < data.size(); i++) {
								String cardId = (String) data.get(i).get("id");
								StripeCalls.callStripeCustomerDeleteCard(
										customerId, cardId, null);
							}

							// Stores the id the response reports as the customer id kept by
							// StripeUser.
							String customerId = (String) response.get("id");
							StripeUser.setStripeCustomerId(customerId);

						} else {
							Log.d(TAG,
									"callStripeGetCustomerCloudFunction, done, has exception = "
											+ exception.getMessage());
						}
					}
				});
	}

}
