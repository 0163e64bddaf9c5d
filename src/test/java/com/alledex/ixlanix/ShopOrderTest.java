/*
 * Runs the shop flow of the app against the backend: products it creates under run-unique
 * categories, the order screen, saved Stripe cards and the card check screen. addProducts makes
 * four products before each test, and deleteProducts removes them and resets the shared broadcast
 * manager. openShop sets the shop settings and opens the Shop entry; orderScreen builds on it to
 * fill a cart and reach CommandActivity, and pickAddress answers that screen's address search. The
 * geocoder shadow gives every address a location, so orders picked without coordinates still get
 * one. Small helpers read views from activities and dialogs alike, and mails waits for the
 * SentEmail rows the backend records.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.ixlanix.media.ViewPhotoActivity;
import com.alledex.ixlanix.shop.*;
import com.alledex.location.FullAddress;

import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.*;

/** Shop, order, payment cards and Stripe check screen, on products in categories only these tests use. */
@Config(shadows = ShopOrderTest.FoundGeocoder.class)
public class ShopOrderTest extends AppTestCase {

	/** The device's geocoder finds every address at 48.85, 2.35. */
	@Implements(Geocoder.class)
	public static class FoundGeocoder {
		/**
		 * Every name resolves to one French address at 48.85, 2.35, so geocoding never comes back
		 * empty in these tests.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			Address a = new Address(Locale.FRANCE);
			a.setLatitude(48.85);
			a.setLongitude(2.35);
			return Collections.singletonList(a);
		}
	}

	/**
	 * A base-36 nanoTime suffix after T6 keeps this run's categories and product names apart from
	 * other runs and other tests.
	 */
	final String tag = "T6" + Long.toString(System.nanoTime(), 36);
	/**
	 * Object ids of the products this test created, in creation order: 0 Café, 1 Thé, 2 Hors, 3
	 * Panier.
	 */
	final List<String> ids = new ArrayList<>();
	static final String SUPPORT = "contact@curves-demo.example";

	@Before
	public void addProducts() throws Exception {
		// A seeded product lends its images so the new products have valid ones.
		JSONObject seeded = find("Product", json("Name", "Abonnement annuel")).getJSONObject(0);
		// Each entry is a category letter, a name and a price in cents: Café at 1250 shows as
		// 12.50 €.
		for (String name : new String[] {"A:Café:1250", "A:Thé:80", "A:Hors:500", "B:Panier:500"}) {
			String[] f = name.split(":");
			// Enabled is false only for Hors, so group A lists just Café and Thé; Order follows
			// creation.
			JSONObject p = json("CategoryName", tag + f[0], "Name", f[1] + " " + tag, "Price", Integer.parseInt(f[2]), "Enabled",
					!f[1].equals("Hors"), "Order", 1000 + ids.size(), "Description", "Description de " + f[1], "Image", seeded.get("Image"));
			// Only Panier carries extra images and asks for complementary info, which the detail
			// dialog's indicator and the order's Taille M step depend on.
			if (f[0].equals("B")) p.put("ComplementaryImages", seeded.get("ComplementaryImages")).put("ComplementaryInfoVisibility", true);
			ids.add(create("Product", p));
		}
	}

	@After
	public void deleteProducts() throws Exception {
		for (String id : ids) rest("DELETE", "classes/Product/" + id, null);
		// The support library's broadcast manager is a static singleton: drop this test's receivers.
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/**
	 * An activity is read through its window's decor view; anything else must already be a View.
	 */
	private static View v(Object root) {
		return root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
	}

	private static String text(Object root, int id) {
		return ((TextView) v(root).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the latest AlertDialog's window, or null when no dialog is showing.
	 */
	private static View dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
	}

	/**
	 * Waits for a dialog to show and returns its title text.
	 */
	private static String dialogTitle() {
		waitFor(() -> dialog() != null);
		return text(dialog(), R.id.title);
	}

	private static void click(Object root, int id) {
		v(root).findViewById(id).performClick();
		waitFor(() -> true);
	}

	/**
	 * 12.5 gives 12.50 followed by the euro sign, using the default locale's decimal mark.
	 */
	private static String euros(double value) {
		return String.format("%.2f", value) + " \u20ac";
	}

	/**
	 * Builds the bottom bar text from the item count, the fixed label and the formatted total,
	 * e.g. 3 items and 37.50 €.
	 */
	private static String bar(int items, double total) {
		return items + " " + str(R.string.elements_selectionnes_and_total) + " " + euros(total);
	}

	/**
	 * Returns the class name of the next activity started from the given one; this consumes that
	 * intent.
	 */
	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Copies only the id, brand and last4 of a Stripe card into the selection StripeUser keeps.
	 */
	private static void select(JSONObject card) throws Exception {
		HashMap<String, Object> selected = new HashMap<>();
		for (String k : new String[] {"id", "brand", "last4"}) selected.put(k, card.getString(k));
		StripeUser.setSelectedCard(selected);
	}

	MainActivity main;
	ExpandableListView list;

	/** Starts the app with the two settings set in memory and picks the Shop entry of the menu. */
	private void openShop(boolean shop, boolean payment) {
		// The settings are set after startup and before the Shop is opened, so the shop screen
		// reads these values.
		main = startApp();
		GlobalSharedData.globalSettings.put("ShopActivated", shop);
		GlobalSharedData.globalSettings.put("PaymentRequired", payment);
		ListView menu = main.findViewById(R.id.main_menu_list);
		for (int i = 0; i < menu.getCount(); i++) {
			ParseMenuItem item = (ParseMenuItem) menu.getItemAtPosition(i);
			if (item.getCategoryName().equals("Shop")) {
				// The Shop entry is pointed at this run's tag before it is clicked.
				item.put("TableName", tag);
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		// Waits until the shop list exists and has an adapter, and keeps the list in the field for
		// later steps.
		waitFor(() -> (list = main.findViewById(R.id.expandable_list_view)) != null && list.getExpandableListAdapter() != null);
	}

	/**
	 * Returns the group index of the category with this title, and fails with the title if there
	 * is none.
	 */
	private int group(String title) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			if (((Category) list.getExpandableListAdapter().getGroup(g)).getTitle().equals(title)) return g;
		throw new AssertionError(title);
	}

	/** The row on screen that shows this name. */
	private static View row(ViewGroup list, String name) {
		View[] found = new View[1];
		waitFor(() -> {
			// Forcing a 480 by 2000 measure and layout makes the list create its row views so they
			// can be searched; names start with the product and end with the tag, hence the prefix
			// match.
			list.measure(480 | View.MeasureSpec.EXACTLY, 2000 | View.MeasureSpec.EXACTLY);
			list.layout(0, 0, 480, 2000);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.name);
				if (t != null && t.getText().toString().startsWith(name)) found[0] = list.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Picks 2 cafés and 1 panier in the shop, then "Commander" opens the order screen. */
	private CommandActivity orderScreen(boolean payment) {
		openShop(true, payment);
		list.expandGroup(group(tag + "A"));
		// Two cafés at 12.50 € and one panier at 5.00 € make a 30.00 € cart.
		click(row(list, "Café"), R.id.plus_container);
		click(row(list, "Café"), R.id.plus_container);
		list.expandGroup(group(tag + "B"));
		click(row(list, "Panier"), R.id.plus_container);
		click(main, R.id.shop_bottom_bar_button);
		return next(main, CommandActivity.class);
	}

	private static void type(Object root, int id, String value) {
		((EditText) v(root).findViewById(id)).setText(value);
	}

	private static void fill(Object root, Object... idsAndValues) {
		for (int i = 0; i < idsAndValues.length; i += 2) type(root, (Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
	}

	/** Picks the address on the address search screen as it hands it back. */
	private static void pickAddress(CommandActivity cmd, String text, String lat, String lng) {
		FullAddress address = new FullAddress();
		address.setValues(text, lat, lng);
		// Takes the address search the screen started for a result, checks its target, stores the
		// address where the screen reads it, and returns RESULT_OK.
		Intent search = shadowOf(cmd).getNextStartedActivityForResult().intent;
		assertEquals("com.alledex.ixlanix.booking.AddressSearchActivity", search.getComponent().getClassName());
		GlobalSharedData.setSelectedAddress(address);
		shadowOf(cmd).receiveResult(search, Activity.RESULT_OK, null);
	}

	private static JSONArray mails(String to, String tag) throws Exception {
		JSONArray[] found = new JSONArray[1];
		// Polls for a SentEmail row sent to this address whose message matches tag as a regex.
		waitFor(() -> (found[0] = find("SentEmail", json("to", to, "message", json("$regex", tag)))).length() > 0);
		return found[0];
	}

	@Test
	public void shopGroupsProductsCountsQuantitiesAndShowsDetails() throws Exception {
		openShop(true, false);
		int a = group(tag + "A"), b = group(tag + "B");
		// Group A holds Café and Thé only, since Hors is disabled.
		assertEquals(2, ((Category) list.getExpandableListAdapter().getGroup(a)).getNumberOfItems());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(b));
		// With an empty cart, the button only shows a dialog asking to select an item first.
		click(main, R.id.shop_bottom_bar_button);
		assertEquals(str(R.string.select_item_first), dialogTitle());
		click(dialog(), R.id.button_ok);

		// Expanding A after B leaves only A open.
		list.expandGroup(b);
		list.expandGroup(a);
		assertTrue(list.isGroupExpanded(a));
		assertFalse(list.isGroupExpanded(b));
		assertEquals(euros(12.5) + " ", text(row(list, "Café"), R.id.price));
		assertEquals(euros(0.8) + " ", text(row(list, "Thé"), R.id.price));
		// The clicks are Café +, Café +, Thé −, Thé −, Café +. Thé cannot go below 0 and Café ends
		// at 3, so the bar reads 3 items for 3 × 12.50 = 37.50 €.
		for (int id : new int[] {R.id.plus_container, R.id.plus_container, R.id.minus_container, R.id.minus_container, R.id.plus_container})
			click(row(list, id == R.id.minus_container ? "Thé" : "Café"), id);
		assertEquals("0", text(row(list, "Thé"), R.id.quantity));
		assertEquals(bar(3, 37.5), text(main, R.id.shop_bottom_bar_text_details));

		list.expandGroup(b);
		// The icon opens the product detail dialog; adding from there raises the cart to 4 items,
		// 37.50 + 5.00 = 42.50 €.
		click(row(list, "Panier"), R.id.icon);
		assertEquals("Panier " + tag, text(dialog(), R.id.name));
		assertEquals(euros(5) + " ", text(dialog(), R.id.price));
		assertEquals("Description de Panier", text(dialog(), R.id.details));
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.indicator).getVisibility());
		click(dialog(), R.id.plus_container);
		assertEquals(bar(4, 42.5), text(main, R.id.shop_bottom_bar_text_details));
		View pager = dialog().findViewById(R.id.view_pager);
		// A tap on the image pager, down and then up 50 ms later, opens the photo viewer.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 11, 10, 0));
		assertEquals(ViewPhotoActivity.class.getName(), started(main));
		click(dialog(), R.id.ok_button);
		click(main, R.id.shop_bottom_bar_button);
		next(main, CommandActivity.class);
	}

	@Test
	public void shopOffListsWithoutQuantitiesOrBar() {
		openShop(false, false);
		list.expandGroup(group(tag + "A"));
		assertEquals(View.GONE, row(list, "Café").findViewById(R.id.quantity_container).getVisibility());
		assertNull(main.findViewById(R.id.shop_bottom_bar_button));
		// Turning the setting on and refreshing the adapter shows the quantity controls without
		// reopening the shop.
		GlobalSharedData.globalSettings.put("ShopActivated", true);
		((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
		assertEquals(View.VISIBLE, row(list, "Café").findViewById(R.id.quantity_container).getVisibility());
	}

	@Test
	public void orderWithoutPaymentMailsSupportAndCustomerAndResetsTheShop() throws Exception {
		// A Stripe email stored earlier; the check at the end shows that no mail goes to it for an
		// unpaid order.
		String stale = tag.toLowerCase() + "@old-payment.example";
		StripeUser.setStripeEmail(stale);
		CommandActivity cmd = orderScreen(false);
		View cafe = row((ViewGroup) cmd.findViewById(R.id.details_container), "Café");
		assertEquals("x2", text(cafe, R.id.badge));
		assertEquals(euros(25), text(cafe, R.id.price));
		// The total is 2 × 12.50 + 5.00 = 30.00 €.
		assertEquals(str(R.string.total) + " " + euros(30), text(cmd, R.id.total));

		// Each tap on Commander stops at the first missing step: user info, then location, then
		// the complementary info question.
		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.fill_user_info), dialogTitle());
		click(dialog(), R.id.button_ok);
		String email = tag.toLowerCase() + "@mail.example";
		fill(cmd, R.id.first_name, "Jeanne", R.id.last_name, "Martin", R.id.phone_number, "0601020304", R.id.email_address, email);
		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.no_location), dialogTitle());
		click(dialog(), R.id.button_yes);
		// The address comes back without coordinates; the geocoder shadow then fills in 48.85,
		// 2.35, which the wait below checks.
		pickAddress(cmd, "10 rue de Rivoli, Paris", null, null);
		assertEquals("10 rue de Rivoli, Paris", text(cmd, R.id.addresse_value));
		waitFor(() -> GlobalSharedData.getSelectedAddress().hasLocation());
		assertEquals("10 rue de Rivoli, Paris", GlobalSharedData.getSelectedAddress().getAddress());

		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.complementary_info), dialogTitle());
		click(dialog(), R.id.button_yes);
		assertTrue(cmd.isFinishing());
		// Support and the customer get the same message, with the user's details, the delivery
		// address and each line as count x name = price.
		String message = mails(SUPPORT, tag).getJSONObject(0).getString("message");
		assertEquals(message, mails(email, tag).getJSONObject(0).getString("message"));
		assertTrue(message, message.contains("Prénom : Jeanne\nNom : Martin\nTéléphone : 0601020304\nAdresse e-mail : " + email
				+ "\nAdresse de livraison : 10 rue de Rivoli, Paris\n"));
		assertTrue(message, message.contains("Prix total : 30.0 Eur") && message.contains("2 x Café " + tag + " = 25.0 Eur\n1 x Panier " + tag + " = 5.0 Eur"));
		assertEquals(str(R.string.command_executed), dialogTitle());
		assertEquals(bar(0, 0), text(main, R.id.shop_bottom_bar_text_details));
		// Waits two seconds of wall time so that a late mail to the stale address would show up.
		long later = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > later);
		assertEquals(0, find("SentEmail", json("to", stale)).length());
	}

	/**
	 * Calls a backend cloud function and returns its result object, or null if there is none.
	 */
	private static JSONObject call(String function, JSONObject params) {
		return rest("POST", "functions/" + function, params).optJSONObject("result");
	}

	@Test
	public void orderWithPaymentChecksInOrderIsRefusedUnpaidThenPaid() throws Exception {
		// Creates a customer with one card from a test token; that card is selected later.
		JSONObject customer = call("stripeCreateCustomer", json("email", "x@mail.example", "aCardToken", "tok_Visa_4242_t6"));
		JSONObject card = customer.getJSONObject("sources").getJSONArray("data").getJSONObject(0);
		// Café now costs 160 cents, so the order is 2 × 1.60 + 5.00 = 8.20 €, stored as 820.
		rest("PUT", "classes/Product/" + ids.get(0), json("Price", 160));
		CommandActivity cmd = orderScreen(true);
		// With payment on, the email field is hidden and the email is asked for in a dialog
		// instead.
		assertEquals(View.GONE, cmd.findViewById(R.id.email_address).getVisibility());
		fill(cmd, R.id.first_name, "Paul", R.id.last_name, "Durand", R.id.phone_number, "0611111111", R.id.complementary_info, "Code 1234");
		click(cmd, R.id.addresse_value_container);
		pickAddress(cmd, "5 quai Saint-Michel, Paris", "48.8530", "2.3450");

		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.stripe_email_title), dialogTitle());
		String email = tag.toLowerCase() + "@pay.example";
		type(dialog(), R.id.email_value, email);
		click(dialog(), R.id.button_envoyer);
		assertEquals(ShopCardListActivity.class.getName(), started(cmd));

		// The next taps ask for Panier's required complementary info, and then for a card.
		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.shop_fill_complementary_info) + " : Panier " + tag, dialogTitle());
		click(dialog(), R.id.button_ok);
		type(row((ViewGroup) cmd.findViewById(R.id.details_container), "Panier"), R.id.complementary_info, "Taille M");
		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.please_add_credit_card), text(dialog(), R.id.details));
		click(dialog(), R.id.button_yes);
		assertEquals(ShopCardListActivity.class.getName(), started(cmd));

		StripeUser.setStripeCustomerId(customer.getString("id"));
		select(card);
		// Disabling Café on the backend makes the next order stop with that product's name.
		rest("PUT", "classes/Product/" + ids.get(0), json("Enabled", false));
		click(cmd, R.id.commander_button);
		assertEquals(str(R.string.product_not_available, "Café " + tag), dialogTitle());
		click(dialog(), R.id.button_ok);
		rest("PUT", "classes/Product/" + ids.get(0), json("Enabled", true));

		click(cmd, R.id.commander_button);
		// This charge is refused. The error dialog belongs to the order screen, and the recorded
		// charge carries the delivery details and the content as product id to quantity.
		assertEquals(str(R.string.error) + "\nPaiement refusé", dialogTitle());
		assertSame(cmd, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
		JSONObject delivery = find("StripeCharge", json("customer", customer.getString("id"))).getJSONObject(0).getJSONObject("delivery");
		assertEquals(820, delivery.getInt("Pricing"));
		assertEquals("5 quai Saint-Michel, Paris", delivery.getString("DeliveryAddress"));
		assertEquals("Code 1234", delivery.getString("DeliveryAddressDetails"));
		assertEquals(48.853, delivery.getJSONObject("DeliveryGeolocation").getDouble("lat"), 1e-9);
		assertEquals(2, delivery.getJSONObject("Content").getInt(ids.get(0)));
		assertEquals(1, delivery.getJSONObject("Content").getInt(ids.get(3)));
		click(dialog(), R.id.button_ok);

		// Switches the backend so the next charge is paid; the finally block switches it back even
		// if the wait fails.
		rest("POST", "functions/billingStandInSetPaying", json("paying", true));
		try {
			click(cmd, R.id.commander_button);
			waitFor(cmd::isFinishing);
		} finally {
			rest("POST", "functions/billingStandInSetPaying", json("paying", false));
		}
		// The paid order's mail lists Panier with its complementary info in parentheses; the
		// support wait escapes the parenthesis for the regex.
		assertTrue(mails(email, tag).getJSONObject(0).getString("message").contains("1 x Panier " + tag + " ( Taille M ) = 5.0 Eur"));
		mails(SUPPORT, tag + " \\( Taille M");
		assertEquals(str(R.string.command_executed), dialogTitle());
		// The latest toast is not the invalid-email message.
		assertNotEquals(str(R.string.enter_valid_email_address), ShadowToast.getTextOfLatestToast());
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/**
	 * Fills a card into the open card dialog with cvc 123 and saves it.
	 */
	private static void addCard(String number, String mmyy) {
		fill(dialog(), R.id.number, number, R.id.mmyy, mmyy, R.id.cvc, "123");
		click(dialog(), R.id.button_save);
	}

	@Test
	public void cardsAreAddedSelectedAndDeleted() throws Exception {
		CommandActivity cmd = orderScreen(true);
		click(cmd, R.id.shop_command_add_credit_card_button);
		type(dialog(), R.id.email_value, tag.toLowerCase() + "@card.example");
		click(dialog(), R.id.button_envoyer);
		ShopCardListActivity cards = next(cmd, ShopCardListActivity.class);
		TextView number = dialog().findViewById(R.id.number), mmyy = dialog().findViewById(R.id.mmyy);
		// Digits are shown in groups of four; this number is shown in red, while the one ending in
		// 2 below turns black.
		type(dialog(), R.id.number, "4242424242424241");
		assertEquals("4242 4242 4242 4241", number.getText().toString());
		assertEquals(color(R.color.red), number.getCurrentTextColor());
		type(dialog(), R.id.number, "4242424242424242");
		assertEquals(color(R.color.black), number.getCurrentTextColor());
		// Month 13 shows as 13/20 in red; 12/30 is then accepted.
		type(dialog(), R.id.mmyy, "1320");
		assertEquals("13/20", mmyy.getText().toString());
		assertEquals(color(R.color.red), mmyy.getCurrentTextColor());
		type(dialog(), R.id.mmyy, "1230");
		// A two-digit cvc keeps Save disabled, and three digits enable it.
		type(dialog(), R.id.cvc, "12");
		assertFalse(dialog().findViewById(R.id.button_save).isEnabled());
		type(dialog(), R.id.cvc, "123");
		assertTrue(dialog().findViewById(R.id.button_save).isEnabled());
		click(dialog(), R.id.button_save);
		ListView list = cards.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Visa **** **** **** 4242", text(row(list, "Visa"), R.id.name));
		assertEquals("4242", StripeUser.getSelectedCardLast4());
		// The selected card's row has the gray background.
		assertEquals(color(R.color.gray), ((ColorDrawable) row(list, "Visa").getBackground()).getColor());

		click(cards, R.id.plus_button_touch_area);
		addCard("5555555555554444", "1130");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Tapping another card asks to change the selection; yes selects it both here and on the
		// order screen.
		row(list, "MasterCard").performClick();
		assertEquals(str(R.string.change_selected_card), dialogTitle());
		click(dialog(), R.id.button_yes);
		assertEquals("4444", StripeUser.getSelectedCardLast4());
		assertEquals("MasterCard **** **** **** 4444", text(cmd.findViewById(R.id.shop_command_card_item), R.id.name));

		// Deleting the selected MasterCard falls back to the Visa. Deleting the last card leaves
		// no selection, and a card added after that is selected.
		click(row(list, "MasterCard"), R.id.delete_icon_container);
		assertEquals(str(R.string.delete_card), dialogTitle());
		click(dialog(), R.id.button_yes);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("4242", StripeUser.getSelectedCardLast4());
		click(row(list, "Visa"), R.id.delete_icon_container);
		click(dialog(), R.id.button_yes);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertNull(StripeUser.getSelectedCardId());
		click(cmd, R.id.shop_command_add_credit_card_button);
		ShopCardListActivity again = next(cmd, ShopCardListActivity.class);
		addCard("4000056655665556", "1030");
		ListView list2 = again.findViewById(R.id.list);
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 1);
		assertEquals("5556", StripeUser.getSelectedCardLast4());
	}

	@Test
	public void stripeCheckScreenShowsTheSelectedCardAndEditOpensTheCards() throws Exception {
		JSONObject customer = call("stripeCreateCustomer", json("email", "y@mail.example", "aCardToken", "tok_Visa_4242_t6"));
		JSONObject card = call("stripeCustomerAddCard", json("aCustomerId", customer.getString("id"), "aCardInfos",
				json("number", "5555555555551234", "exp_month", 12, "exp_year", 30)));
		StripeUser.setStripeCustomerId(customer.getString("id"));
		select(card);
		// The check screen lists exactly one item, the selected card, and its edit icon opens the
		// card list.
		DebugTestStripeActivity check = Robolectric.buildActivity(DebugTestStripeActivity.class).setup().get();
		ViewGroup container = check.findViewById(R.id.main_container);
		View item = row(container, "MasterCard");
		assertEquals("MasterCard **** **** **** 1234", text(item, R.id.name));
		assertEquals(1, container.getChildCount());
		click(item, R.id.edit_icon);
		assertEquals(ShopCardListActivity.class.getName(), started(check));
	}
}
