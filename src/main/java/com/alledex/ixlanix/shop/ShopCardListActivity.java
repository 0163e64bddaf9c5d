/*
 * Screen that lists the user's saved Stripe cards and lets them add one through a shared dialog.
 * On creation it takes one of three paths: with a customer and a selected card, it fetches the
 * card list behind a progress dialog; with a customer but no selected card, it shows an empty list
 * and opens the add-card dialog; with no customer, it opens the dialog directly. Confirming the
 * dialog either adds the card to the existing customer, or first tokenizes it with Stripe, creates
 * the customer, fetches its cards and rebuilds the list through the save callback. Card input is
 * read from static fields of SharedDialogs.
 */
package com.alledex.ixlanix.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alledex.common.ApplicationContext;
import com.alledex.common.GlobalUtils;
import com.alledex.common.Log;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.components.TopBarComponent;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopCardListActivity extends FragmentActivity {

	private static final String TAG = ShopCardListActivity.class
			.getCanonicalName();

	private ShopCardListActivity instance;

	private LayoutInflater layoutInflater;
	private LinearLayout mainContainer;
	private TopBarComponent topBarComponent;
	private String strPayment;
	CardListAdapter adapter;
	ListView listView;
	private ArrayList<HashMap<String, Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// Registered as the static parent activity of StripeCalls before any call below is made.
		StripeCalls.parentActivity = instance;

		setContentView(R.layout.shop_card_list_activity);

		// Must run before setTopBarComponent, which uses strPayment as the bar title.
		setStrings();

		layoutInflater = LayoutInflater.from(instance);
		mainContainer = (LinearLayout) findViewById(R.id.main_container);

		// Needs mainContainer, so it follows the findViewById above.
		setTopBarComponent();

		// With no customer, no adapter is built here; setList first runs through the save callback
		// once the customer has been created.
		if (StripeUser.getStripeCustomerId() != null) {
			if (StripeUser.getSelectedCardId() == null) {
				// add new card (an empty list first, which addCard appends the new card to)
				data = new ArrayList<HashMap<String, Object>>();
				setList();
				openAddCardDialog();
			} else {
				SharedDialogs.showProgressDialogIosStyle(instance);
				StripeCalls.callStripeGetCustomerCloudFunction(
						StripeUser.getStripeCustomerId(),
						new UpdateParentCallbackGetList() {

							@Override
							public void updateList(boolean hasError,
									ArrayList<HashMap<String, Object>> list) {

								// data is assigned in the callback itself and read by setList
								// inside the posted Runnable, which runs afterward.
								data = list;
								instance.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setList();
										// notifyDataSetChanged acts on the adapter that setList
										// has just created.
										adapter.notifyDataSetChanged();

										// Closes the progress dialog shown before the fetch.
										SharedDialogs.dismissDialog();
									}
								});
							}
						});
			}
		} else {
			// add new card
			openAddCardDialog();
		}

	}

	/**
	 * Assumes a Stripe customer exists; its only caller is the dialog's else branch, which runs
	 * when the customer id is set.
	 */
	private void addCard() {
		// Replaces whatever dialog SharedDialogs has open with a progress dialog while the card is
		// added.
		SharedDialogs.dismissDialog();
		SharedDialogs.showProgressDialogIosStyle(instance);

		HashMap<String, Object> cardDetails = new HashMap<String, Object>();
		cardDetails.put("number", SharedDialogs.sharedNumber);
		cardDetails.put("exp_month", SharedDialogs.sharedMM);
		cardDetails.put("exp_year", SharedDialogs.sharedYY);
		cardDetails.put("cvc", SharedDialogs.sharedCVC);

		StripeCalls.callStripeAddCard(StripeUser.getStripeCustomerId(),
				cardDetails, new UpdateParentCallback() {

					@Override
					public void update(boolean hasError) {
					}

					// update is a no-op here, so only add reports back; on error the list stays as
					// it was.
					@Override
					public void add(boolean hasError,
							HashMap<String, Object> map) {
						if (!hasError) {
							adapter.add(map);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void openAddCardDialog() {

		SharedDialogs.showShopAddCardDialog(instance, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored customer id decides between creating a customer with this card and
				// adding the card to the existing customer.
				if (StripeUser.getStripeCustomerId() == null) {
					// create customer

					try {
						SharedDialogs.showProgressDialogIosStyle(instance);

						Card card = new Card(SharedDialogs.sharedNumber,
								SharedDialogs.sharedMM,
								SharedDialogs.sharedYY, SharedDialogs.sharedCVC);
						// The publishable key comes from the global settings.
						Stripe stripe = new Stripe(
								GlobalSharedData.globalSettings
										.getStripePublicKey());
						stripe.createToken(card, new TokenCallback() {

							public void onSuccess(Token token) {
								// Send token to the server
								Log.d(TAG,
										"stripe.createToken, onSuccess, token = "
												+ token);
								// Sends the token id with the stored e-mail; on success the
								// returned map carries the new customer's id under the id key.
								StripeCalls
										.callStripeCreateCustomerCloudFunction(
												StripeUser.getStripeEmail(),
												token.getId(),
												new UpdateParentCallback() {

													@Override
													public void update(
															boolean hasError) {
													}

													@Override
													public void add(
															boolean hasError,
															HashMap<String, Object> map) {
														if (!hasError) {
															String customerId = (String) map
																	.get("id");
															if (customerId != null) {
																// The id is stored before the fetch, so the
																// follow-up call and later addCard calls use it.
																StripeUser
																		.setStripeCustomerId(customerId);

																StripeCalls
																		.callStripeGetCustomerCloudFunction(
																				StripeUser
																						.getStripeCustomerId(),
																				new UpdateParentCallbackGetList() {

																					@Override
																					public void updateList(
																							boolean hasError,
																							ArrayList<HashMap<String, Object>> list) {
																						// data takes the fetched list and its first card
																						// becomes the selected card before save rebuilds the
																						// list from data.
																						data = list;
																						StripeUser
																								.setFirstItemAsSelectedCard(list);

																						SharedDialogs
																								.dismissDialog();
																						// save posts setList and the refresh to the UI
																						// thread itself, so this callback does not touch
																						// views.
																						callback.save();
																					}
																				});
															}
														}
													}
												});
							}

							public void onError(Exception error) {
								// A tokenizing failure clears the customer id, closes the progress
								// dialog and shows the Stripe error message.
								StripeUser.setStripeCustomerId(null);
								SharedDialogs.dismissDialog();

								SharedDialogs
										.showAlertDialogOnException(
												instance,
												ApplicationContext
														.getContext()
														.getResources()
														.getString(
																R.string.error),
												error.getMessage());
							}
						});
					} catch (Exception ex) {
						// Covers exceptions thrown synchronously while building the Card or the
						// Stripe client or starting the token request: same reset and alert as
						// onError, plus logging.
						StripeUser.setStripeCustomerId(null);
						SharedDialogs.dismissDialog();

						SharedDialogs
								.showAlertDialogOnException(
										instance,
										ApplicationContext.getContext()
												.getResources()
												.getString(R.string.error),
										ex.getMessage());

						GlobalUtils.logException(TAG, ex);
					}
				} else {
					// add card
					addCard();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setStrings() {
		strPayment = ApplicationContext.getContext().getResources()
				.getString(R.string.payment);
	}

	private void setTopBarComponent() {
		topBarComponent = new TopBarComponent(this, mainContainer);
		topBarComponent.setListenerBackButton();
		topBarComponent.setTitle(strPayment);
		topBarComponent.changeButtonsColor(GlobalSharedData.MAIN_COLOR);
		topBarComponent.setListenerPlusButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// add new card
				openAddCardDialog();
			}
		});
	}

	private void setList() {
		// Each call builds a new adapter over the current data and rebinds the ListView, so
		// callers refresh by calling this again.
		listView = (ListView) mainContainer.findViewById(R.id.list);
		adapter = new CardListAdapter(instance, R.layout.shop_card_list_card_item,
				data);
		StripeUser.searchForNewSelectedCard(data);
		adapter.setParentActivity(instance);
		adapter.generateBitmap();
		// Hands this activity's save callback to CardListAdapter through its static setter.
		CardListAdapter.setCallback(callback);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Initialized at construction, before onCreate, so it exists by the time setList passes it on;
	 * save reruns setList and refreshes the new adapter on the UI thread.
	 */
	SaveStripeUserToParse callback = new SaveStripeUserToParse() {
		
		@Override
		public void save() {
			instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setList();
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
}
