/*
 * Exercises the booking form through the real UI. openBooking reseeds a table with six fields,
 * points the Booking menu entry at it and opens the form, whose container alternates field rows
 * and separators. Tests fill the fields, pick a date and time through the dialogs and visit the
 * address search screen. They then read what was sent from the backend's SentEmail rows, matched
 * by this instance's support mail. Runs in French, so labels and messages use their French forms.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alledex.ixlanix.booking.AddressSearchActivity;
import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.location.FullAddress;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Booking form and address search as a user runs them from the Booking menu entry. */
@Config(qualifiers = "fr-rFR")
public class BookingTest extends AppTestCase {

	MainActivity main;
	LinearLayout form;
	int booking;
	/**
	 * nanoTime makes the address unique to each test instance, so SentEmail rows from earlier runs
	 * do not match.
	 */
	String mail = "booking-i5-" + System.nanoTime() + "@test.example";

	/** Fills the table anew (rows saved out of order) with one field per category and opens it from the menu. */
	void openBooking(String table) throws Exception {
		// Deletes every existing row first, so the form holds exactly these six fields.
		JSONArray old = find(table, json());
		for (int i = 0; i < old.length(); i++) rest("DELETE", "classes/" + table + "/" + old.getJSONObject(i).getString("objectId"), null);
		// Rows are saved from Order 6 down to 1 to check that the form sorts by Order, not by save
		// order.
		create(table, json("Order", 6, "Category", "SCROLL_MENU", "Title", "Prestation", "Mandatory", true, "ScrollMenu", new JSONArray("['Coaching','Bilan']")));
		create(table, json("Order", 5, "Category", "DATE_TIME", "Title", "Date", "Mandatory", true));
		create(table, json("Order", 4, "Category", "LOCATION", "Title", "Adresse", "Mandatory", false));
		create(table, json("Order", 3, "Category", "LONG_TEXT", "Title", "Commentaire", "Mandatory", false));
		create(table, json("Order", 2, "Category", "NUMBER", "Title", "Personnes", "Mandatory", false));
		// Under the French locale Title_fr is shown, so this field's label is Nom.
		create(table, json("Order", 1, "Category", "TEXT", "Title", "Name", "Title_fr", "Nom", "Title_de", "Name (de)", "Mandatory", true));
		main = startApp();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
		booking = 0;
		while (!GlobalSharedData.visibleMenuItems.get(booking).getCategoryName().equals(ParseMenuItem.CATEGORY_BOOKING)) booking++;
		GlobalSharedData.visibleMenuItems.get(booking).put("TableName", table);
		// Sent bookings go to this address, which find later matches on the to field.
		GlobalSharedData.globalSettings.put("EmailSupport", mail);
		open(booking);
		// Twelve children are six field rows plus six separators.
		waitFor(() -> (form = main.findViewById(R.id.main_linear_layout_container)) != null && form.getChildCount() == 12);
	}

	/** Closes the form: a screen left open would still take the LOCAL_EVENTs of later tests. */
	@After
	public void closeBooking() {
		// Removes the fragment immediately, even after state is saved, so the next test starts
		// with no form listening.
		if (main != null) main.getFragmentManager().beginTransaction().remove(main.getFragmentManager().findFragmentById(R.id.main_content)).commitNowAllowingStateLoss();
	}

	/** The value view of field i (rows and separators alternate). */
	<T extends TextView> T field(int i) {
		// Field i sits at child 2i, so the spinner of field 5 is child 10.
		return form.getChildAt(2 * i).findViewById(R.id.value);
	}

	Spinner spinner() {
		return form.getChildAt(10).findViewById(R.id.spinner);
	}

	/** Taps Envoyer and returns the text of the dialog it ends with. */
	String send() {
		// Remembering the last dialog lets the wait tell a new one apart from an earlier one still
		// showing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.booking_reserver_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString();
	}

	/** Taps the location field and follows it to the address search screen. */
	AddressSearchActivity searchAddress() {
		field(3).performClick();
		// The tap only records the start request; the search screen is built here from the
		// recorded intent.
		return Robolectric.buildActivity(AddressSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Confirms a typed address; the screen closes with RESULT_OK and the booking field shows the address. */
	static void typeAddress(AddressSearchActivity search, String address) {
		((TextView) search.findViewById(R.id.address_search_edit)).setText(address);
		search.findViewById(R.id.address_search_validate).performClick();
		// The validate button closes the screen once it has taken the address.
		waitFor(() -> search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
	}

	@Test
	public void bookingFormSendsOneLinePerFieldAndClearsIt() throws Exception {
		openBooking("BookingI5Form");
		String[] labels = {"Nom", "Personnes", "Commentaire", "Adresse", "Date", "Prestation"};
		// Labels follow Order 1 to 6, whatever order the rows were saved in.
		for (int i = 0; i < 6; i++) assertEquals(labels[i], ((TextView) form.getChildAt(2 * i).findViewById(R.id.label)).getText().toString());
		assertTrue(field(0) instanceof EditText && field(2) instanceof EditText && !(field(3) instanceof EditText) && !(field(4) instanceof EditText));
		assertEquals(InputType.TYPE_CLASS_NUMBER, field(1).getInputType() & InputType.TYPE_MASK_CLASS);
		assertEquals(3, spinner().getCount());
		// The spinner holds an empty first entry plus the two choices, so it has three items and
		// starts blank.
		assertEquals("", spinner().getSelectedItem());

		field(0).setText("Marie Curie");
		field(1).setText("2");
		field(2).setText("Première visite");
		spinner().setSelection(2);
		field(4).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 11 appears as 12 in the field.
		date.updateDate(2026, 11, 24);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 15:30 appears as 03:30 PM, because the field uses a 12-hour format.
		time.updateTime(15, 30);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> field(4).getText().length() > 0);
		assertEquals("24-12-2026 03:30 PM", field(4).getText().toString());
		typeAddress(searchAddress(), "3 rue de la Paix, Paris");
		waitFor(() -> field(3).getText().length() > 0);
		assertEquals("3 rue de la Paix, Paris", field(3).getText().toString());

		assertEquals("Votre demande a bien été envoyée.", send());
		JSONArray sent = find("SentEmail", json("to", mail));
		assertEquals(1, sent.length());
		// There is one line per field in Order: the title, a space and the value, with the spinner
		// giving its chosen text.
		assertEquals("Nom Marie Curie\nPersonnes 2\nCommentaire Première visite\nAdresse 3 rue de la Paix, Paris\n"
				+ "Date 24-12-2026 03:30 PM\nPrestation Bilan\n", sent.getJSONObject(0).getString("message"));
		// A successful send empties the five text-like fields and resets the spinner to blank.
		for (int i = 0; i < 5; i++) assertEquals("", field(i).getText().toString());
		assertEquals("", spinner().getSelectedItem());
	}

	@Test
	public void emptyMandatoryFieldsOrAFailedSendKeepTheInput() throws Exception {
		openBooking("BookingI5Check");
		field(1).setText("3");
		// Only Personnes is filled; the message lists the empty mandatory fields in form order.
		assertEquals("Les champs suivants sont obligatoires : Nom, Date, Prestation. Veuillez remplir tous les champs obligatoires.", send());
		field(0).setText("Marie");
		// Index 1 is Coaching, which leaves Date as the only missing mandatory field.
		spinner().setSelection(1);
		assertEquals("Les champs suivants sont obligatoires : Date. Veuillez remplir tous les champs obligatoires.", send());
		assertEquals(0, find("SentEmail", json("to", mail)).length());

		field(4).setText("24-12-2026 03:30 PM");
		// Without EmailSupport the send fails and the connection message is shown, while every
		// entry is kept.
		GlobalSharedData.globalSettings.remove("EmailSupport");
		assertEquals("Problème de connexion internet, veuillez réessayer.", send());
		assertEquals("Marie", field(0).getText().toString());
		assertEquals("3", field(1).getText().toString());
		assertEquals("24-12-2026 03:30 PM", field(4).getText().toString());
		assertEquals("Coaching", spinner().getSelectedItem());
	}

	/** Opens menu item i at once, as the user does. */
	void open(int i) {
		// Passes the position as both position and id; executePendingTransactions makes the
		// fragment switch happen before this returns.
		main.<ListView>findViewById(R.id.main_menu_list).performItemClick(null, i, i);
		main.getFragmentManager().executePendingTransactions();
	}

	/** The user goes to another screen before the answer to the send, then before the rows of another form come. */
	@Test
	public void leavingTheFormBeforeTheServerAnswersKeepsTheAppRunning() throws Exception {
		openBooking("BookingI15Send");
		field(0).setText("Marie");
		field(4).setText("24-12-2026 03:30 PM");
		spinner().setSelection(1);
		// The click starts the send, and the test moves away at once, before the answer arrives.
		main.findViewById(R.id.booking_reserver_button).performClick();
		open(booking == 0 ? 1 : 0);
		// form still refers to the form that was left; its first field empties once the send
		// answer is handled there.
		waitFor(() -> field(0).getText().length() == 0);

		// Seeds a one-row table only once and reuses it in later runs.
		if (find("BookingI15Rows", json()).length() == 0) create("BookingI15Rows", json("Order", 1, "Category", "TEXT", "Title", "Nom"));
		GlobalSharedData.visibleMenuItems.get(booking).put("TableName", "BookingI15Rows");
		open(booking);
		LinearLayout rows = main.findViewById(R.id.main_linear_layout_container);
		open(booking == 0 ? 1 : 0);
		// The rows still arrive in the form after it was left: one row plus its separator.
		waitFor(() -> rows.getChildCount() == 2);
	}

	/** Taps "Utiliser ma position actuelle" and returns the text of the dialog it ends with, or null when the screen closed. */
	static String locate(AddressSearchActivity search) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		search.findViewById(R.id.address_search_current_position).performClick();
		// Ends on either outcome: the screen closing with a position, or a new dialog.
		waitFor(() -> search.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		return search.isFinishing() ? null : ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void addressSearchTakesTheDevicePosition() throws Exception {
		openBooking("BookingI5Locate");
		ShadowLocationManager locationManager = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		// Location is on and GPS is enabled, so the screen asks GPS for updates.
		locationManager.setLocationEnabled(true);
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AddressSearchActivity search = searchAddress();
		search.findViewById(R.id.address_search_current_position).performClick();
		// The position is simulated only after the screen has registered its listener; sent
		// earlier, it would reach nobody.
		waitFor(() -> !locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		locationManager.simulateLocation(fix);
		waitFor(() -> search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		FullAddress selected = GlobalSharedData.getSelectedAddress();
		assertTrue(selected.hasLocation());
		assertEquals(48.85, (Double) selected.getStripeLocation().get("lat"), 1e-9);
		waitFor(() -> field(3).getText().length() > 0);
		// The address text built from the position is what the booking field shows.
		assertEquals(selected.getAddress(), field(3).getText().toString());
	}

	@Test
	public void withoutAFixNoPositionIsOfferedAndATypedAddressWorks() throws Exception {
		openBooking("BookingI5NoFix");
		ShadowLocationManager locationManager = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		AddressSearchActivity search = searchAddress();
		String notFound = "Votre position n'a pas pu être trouvée.";
		locationManager.setLocationEnabled(true);
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled but no position is simulated, so the screen gives up when its time runs
		// out.
		assertEquals(notFound, locate(search)); // no fix before the time limit
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals(notFound, locate(search)); // no provider to ask
		locationManager.setLocationEnabled(false);
		// Location turned off altogether gives the same message, and none of the failures closes
		// the screen.
		assertEquals(notFound, locate(search));
		assertFalse(search.isFinishing());

		typeAddress(search, "2 rue des Lilas, Lyon");
		// A typed address has text only, so hasLocation is false.
		assertFalse(GlobalSharedData.getSelectedAddress().hasLocation());
		assertEquals("2 rue des Lilas, Lyon", GlobalSharedData.getSelectedAddress().getAddress());
		waitFor(() -> field(3).getText().length() > 0);
		assertEquals("2 rue des Lilas, Lyon", field(3).getText().toString());
	}
}
