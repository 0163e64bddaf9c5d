/*
 * Drives the app from the launcher through the main menu against the backend, checking each menu
 * screen on rows it writes to its own tables. launch starts SplashActivity and answers the
 * connection dialog until GlobalSharedData.visibleMenuItems is filled. It then lets the test edit
 * those items and builds MainActivity from the intent the splash started; startWith also runs that
 * activity through setup. Tests open screens with pick and read them back with item, text and
 * badge. mainController holds one activity at a time, which closeMain tears down after each test,
 * or earlier when a test starts a second activity.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.ixlanix.media.CommonGridFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixlanix.testapp.SplashActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Main menu, home page, map and web page from the launcher and the main menu, on rows of the test's own tables. */
public class MenuScreensTest extends AppTestCase {

	/**
	 * Set by launch and read by closeMain; it holds only the latest MainActivity, so a test that
	 * starts a second one must close the first itself.
	 */
	private ActivityController<MainActivity> mainController;

	/** Launcher to main screen; change sees the menu items before MainActivity is created. */
	MainActivity startWith(Consumer<List<ParseMenuItem>> change) {
		launch(change).setup();
		return mainController.get();
	}

	/** Launcher until MainActivity is built, not yet created. */
	ActivityController<MainActivity> launch(Consumer<List<ParseMenuItem>> change) {
		// Cleared so the wait below ends only once this launch has loaded the items again, and not
		// on a list left by an earlier test.
		GlobalSharedData.visibleMenuItems = null;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Other runs on the shared backend may hide the settings a moment: OK on the connection dialog retries.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.button_ok).performClick();
			return GlobalSharedData.visibleMenuItems != null;
		});
		// The test's edits land before MainActivity is built, so the activity and its menu start
		// from the changed items, such as a TableName pointed at a test table.
		change.accept(GlobalSharedData.visibleMenuItems);
		// A one-slot array lets the lambda hand back the intent it polled.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		return mainController = Robolectric.buildActivity(MainActivity.class, started[0]);
	}

	/** Ends the activity, as the device does once it is gone. */
	@After
	public void closeMain() {
		if (mainController != null) mainController.pause().stop().destroy();
	}

	/**
	 * Finds the visible item by its category; an unknown category fails the test, with the
	 * category as the message.
	 */
	static ParseMenuItem item(String category) {
		for (ParseMenuItem item : GlobalSharedData.visibleMenuItems) if (item.getCategoryName().equals(category)) return item;
		throw new AssertionError(category);
	}

	/** Opens the menu and picks the item; returns the screen it shows once created. */
	static Fragment pick(MainActivity main, ParseMenuItem item) {
		main.findViewById(R.id.main_menu_button).performClick();
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
		// The menu rows follow visibleMenuItems, so the item's index there is its row position.
		int position = GlobalSharedData.visibleMenuItems.indexOf(item);
		// Kept to tell the new screen apart: the wait ends on a different fragment whose view is
		// built, so picking the item already on screen relies on the app replacing it.
		Fragment before = screen(main);
		menu.performItemClick(null, position, position);
		waitFor(() -> screen(main) != before && screen(main).getView() != null);
		// Picking an item also closes the menu.
		assertEquals(View.GONE, menu.getVisibility());
		return screen(main);
	}

	static Fragment screen(MainActivity main) { return main.getFragmentManager().findFragmentById(R.id.main_content); }

	static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

	/** Empties the class, then adds the rows; returns the backend's answers (objectId, createdAt). */
	static List<JSONObject> table(String name, JSONObject... rows) throws Exception {
		// Every existing row is deleted one by one first, so the class then holds exactly the
		// given rows.
		JSONArray old = find(name, json());
		for (int i = 0; i < old.length(); i++) rest("DELETE", "classes/" + name + "/" + old.getJSONObject(i).getString("objectId"), null);
		List<JSONObject> saved = new ArrayList<>();
		for (JSONObject row : rows) {
			// The short pause gives each row its own createdAt, which the badge test's timestamps
			// depend on.
			Thread.sleep(5);
			saved.add(rest("POST", "classes/" + name, row));
		}
		return saved;
	}

	/**
	 * Turns the backend's createdAt ISO-8601 string into epoch milliseconds, the unit of the
	 * stored badge timestamps.
	 */
	static long time(JSONObject saved) throws Exception { return Instant.parse(saved.getString("createdAt")).toEpochMilli(); }

	/** Like waitFor, but lets the clock run, for the delayed work of Picasso and the slideshow. */
	static void waitRunning(java.util.function.BooleanSupplier condition) {
		// Runs at most 1000 rounds, each moving the main looper's clock 100 ms and sleeping 10 ms
		// for other threads: up to 100 s of looper time before the final assert fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Pops the next activity the main screen started and fails if there is none; each call
	 * consumes one intent.
	 */
	static Intent started(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	@Test
	public void menuListsTheVisibleItemsInOrderAndEachOpensItsScreen() throws Exception {
		// No edits, so the menu shows the backend's own items.
		MainActivity main = startWith(items -> { });
		// Asks the backend directly for the rows the menu should list, in their order, to compare
		// them row by row with the adapter.
		JSONArray rows = rest("GET", "classes/MenuItem?order=Order&where=%7B%22IsVisible%22%3Atrue%7D", null).getJSONArray("results");
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
		assertEquals(rows.length(), menu.getAdapter().getCount());
		assertEquals("HomeFragment", screen(main).getClass().getSimpleName());
		// Maps each category to its fragment class; every entry ends with a space, so the contains
		// check below matches a whole entry and not a prefix.
		String screens = "Home=HomeFragment Shop=ShopFragment Booking=BookingFragment Coupons=CouponsFragment "
				+ "Media=MediaFragment Map=IxlaNixMapFragment Webview=WebviewFragment ";
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			assertEquals(row.getString("ScreenName"), text(menu.getAdapter().getView(i, null, menu), R.id.menu_item_name));
			Fragment screen = pick(main, GlobalSharedData.visibleMenuItems.get(i));
			// Runs queued fragment transactions and waits until no fragment tagged dialog remains,
			// so the title and action bar checks see the settled screen.
			main.getFragmentManager().executePendingTransactions();
			waitFor(() -> main.getFragmentManager().findFragmentByTag("dialog") == null);
			assertTrue(screens.contains(row.getString("CategoryName") + "=" + screen.getClass().getSimpleName() + " "));
			assertEquals(row.getString("ScreenName"), text(main.getWindow().getDecorView(), R.id.title));
			// The right action bar button shows only for CommonGridFragment screens.
			assertEquals(screen instanceof CommonGridFragment ? View.VISIBLE : View.GONE,
					main.findViewById(R.id.action_bar_right_button).getVisibility());
		}
	}

	@Test
	public void badgesCountRowsChangedSinceTheScreenWasLastOpenedAndGoWhenItOpens() throws Exception {
		// Reuses the image of an existing Coupon row so the test rows carry a valid image.
		Object image = find("Coupon", json()).getJSONObject(0).get("Image");
		List<JSONObject> coupons = table("CouponsT3", json("Title", "A", "Image", image), json("Title", "B", "Image", image), json("Title", "C", "Image", image));
		List<JSONObject> media = table("MediaT3", json("Image", image), json("Image", image));
		MainActivity main = startWith(items -> {
			item("Coupons").put("TableName", "CouponsT3");
			item("Media").put("TableName", "MediaT3");
			try {
				// The stored last-seen time equals the first row's createdAt, so only later rows
				// count: coupons A, B and C give 2, and the two media rows give 1.
				Prefs.putLong("CouponsT3couponsLastTimestamp", time(coupons.get(0)));
				Prefs.putLong("MediaT3mediaLastTimestamp", time(media.get(0)));
			} catch (Exception e) { throw new AssertionError(e); }
		});
		waitFor(() -> badge(main, item("Coupons")).equals("2") && badge(main, item("Media")).equals("1"));
		assertEquals("", badge(main, item("Home")));
		// Opening Coupons clears its own badge, while Media keeps its 1.
		pick(main, item("Coupons"));
		assertEquals("", badge(main, item("Coupons")));
		assertEquals("1", badge(main, item("Media")));
	}

	@Test
	public void homeShowsTheFilledFieldsOnlyAndItsContactActionsSendTheirIntents() throws Exception {
		Object images = find("Info", json()).getJSONObject(0).get("ImagesArray");
		// Address is empty and Motto, Twitter and Instagram are absent, so those parts must be
		// hidden while the filled ones show.
		table("InfoT3", json("Description", "Salle T3", "Address", "", "EmailSupport", "t3@exemple.fr", "WebsiteURL", "www.exemple.fr",
				"Phonenumber", "0102030405", "FbURL", "https://facebook.com/t3", "ImagesArray", images));
		table("InfoT3b", json("Motto", "Devise T3", "Address", "2 rue T3"));
		MainActivity main = startWith(items -> item("Home").put("TableName", "InfoT3"));
		View home = pick(main, item("Home")).getView();
		waitFor(() -> text(home, R.id.text_description).length() > 0);
		assertEquals("Salle T3", text(home, R.id.text_description));
		assertEquals("www.exemple.fr", text(home, R.id.text_website));
		for (int id : new int[] {R.id.motto_container, R.id.container_address, R.id.icon_twitter, R.id.icon_instagram})
			assertEquals(View.GONE, home.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.icon_facebook).getVisibility());
		ViewGroup slides = (ViewGroup) home.findViewById(R.id.slideshow);
		// Slides load their images through delayed work, so the looper clock must run until the
		// first two slides each have a drawable.
		waitRunning(() -> ((ImageView) slides.getChildAt(0)).getDrawable() != null && ((ImageView) slides.getChildAt(1)).getDrawable() != null);

		// Email goes through a chooser whose wrapped intent is SENDTO with a mailto address.
		home.findViewById(R.id.container_email).performClick();
		Intent chooser = started(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getScheme());
		assertEquals("t3@exemple.fr", email.getData().getSchemeSpecificPart());
		home.findViewById(R.id.container_website).performClick();
		assertEquals("http://www.exemple.fr", started(main).getDataString());
		home.findViewById(R.id.icon_facebook).performClick();
		assertEquals("https://facebook.com/t3", started(main).getDataString());
		// The phone action asks first: no activity starts until yes is tapped, and then a dial
		// intent carries tel: and the number.
		home.findViewById(R.id.container_phone).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		ask.findViewById(R.id.button_yes).performClick();
		Intent dial = started(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0102030405", dial.getDataString());

		// Pointing Home at another table and picking it again rebuilds the screen from that table:
		// only motto and address are filled, so the description and every contact part are hidden.
		item("Home").put("TableName", "InfoT3b");
		View other = pick(main, item("Home")).getView();
		waitFor(() -> text(other, R.id.motto).length() > 0);
		assertEquals("Devise T3", text(other, R.id.motto));
		assertEquals("2 rue T3", text(other, R.id.text_address));
		for (int id : new int[] {R.id.text_description, R.id.container_email, R.id.container_website, R.id.container_phone, R.id.bottom_bar_icons_container})
			assertEquals(View.GONE, other.findViewById(id).getVisibility());
	}

	@Test
	public void mapShowsAMarkerPerRowAndItsInfoWindowLeadsToDirections() throws Exception {
		// Two points, at (10, 20) and (30, 60).
		table("MapT3", json("Name", "Point A", "Coordinate", json("__type", "GeoPoint", "latitude", 10, "longitude", 20)),
				json("Name", "Point B", "Coordinate", json("__type", "GeoPoint", "latitude", 30, "longitude", 60)));
		MainActivity main = startWith(items -> item("Map").put("TableName", "MapT3"));
		pick(main, item("Map"));
		GoogleMap map = map(main);
		waitFor(() -> map.getMarkers().size() == 2);
		// Marker order is not fixed, so Point B is found by its title.
		Marker b = map.getMarkers().get(map.getMarkers().get(0).getTitle().equals("Point B") ? 0 : 1);
		assertEquals("Point B", b.getTitle());
		assertEquals(30, b.getPosition().latitude, 1e-9);
		assertEquals(60, b.getPosition().longitude, 1e-9);
		// The camera centers between the points: latitude (10 + 30) / 2 = 20 and longitude (20 +
		// 60) / 2 = 40.
		assertEquals(20, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(40, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals("Point B", text(map.getInfoWindowAdapter().getInfoWindow(b), R.id.title));
		// Tapping the info window asks for confirmation; only yes starts a VIEW intent whose link
		// ends with the point as daddr.
		map.getOnInfoWindowClickListener().onInfoWindowClick(b);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.map_screen_preconfirmation_popup), text(ask.getWindow().getDecorView(), R.id.title));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		ask.findViewById(R.id.button_yes).performClick();
		Intent directions = started(main);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertTrue(directions.getDataString(), directions.getDataString().endsWith("daddr=30.0,60.0"));
	}

	/** The map opened at start gets its points before its first layout; a new activity opens it again from the menu. */
	@Test
	public void mapOpenedAgainInANewActivityShowsTheLoadedPoints() throws Exception {
		table("MapT15", json("Name", "Point C", "Coordinate", json("__type", "GeoPoint", "latitude", 10, "longitude", 20)));
		// Map is moved to the first item so it is the screen opened at start; the activity is
		// created, started and resumed but not made visible, so the markers arrive before any
		// layout.
		launch(items -> { item("Map").put("TableName", "MapT15"); items.add(0, items.remove(items.indexOf(item("Map")))); }).create().start().resume();
		waitFor(() -> map(mainController.get()).getMarkers().size() == 1);
		mainController.visible();
		// Once the activity is visible, the camera moves to the single point at latitude 10.
		waitFor(() -> map(mainController.get()).getCameraPosition().target.latitude == 10);
		// Closes the first activity before the second launch replaces mainController.
		closeMain();
		MainActivity main = startWith(items -> item("Map").put("TableName", "MapT15"));
		Fragment screen = pick(main, item("Map"));
		waitFor(() -> map(main) != null && map(main).getMarkers().size() == 1);
		// The screen and the info window views must use the new activity as their context, not the
		// closed one.
		assertEquals(main, screen.getView().getContext());
		assertEquals(main, map(main).getInfoWindowAdapter().getInfoWindow(map(main).getMarkers().get(0)).getContext());
	}

	/**
	 * Reads the GoogleMap from the MapFragment held in map_container of the given activity.
	 */
	static GoogleMap map(MainActivity main) { return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map_container)).getMap(); }

	@Test
	public void webPageLoadsTheUrlOfTheLatestUpdatedRowWithAProgressBar() throws Exception {
		// Rows a and b are created, then row a is changed to c after a pause, so it is the latest
		// updated row and c is expected.
		List<JSONObject> rows = table("WebT3", json("url", SERVER + "health?a"), json("url", SERVER + "health?b"));
		Thread.sleep(5);
		rest("PUT", "classes/WebT3/" + rows.get(0).getString("objectId"), json("url", SERVER + "health?c"));
		// Creating a row in WebT15 and then emptying it leaves a class with no rows.
		table("WebT15", json());
		table("WebT15");
		MainActivity main = startWith(items -> item("Webview").put("TableName", "WebT15"));
		pick(main, item("Webview")); // a table with no row leaves the page blank
		item("Webview").put("TableName", "WebT3");
		View page = pick(main, item("Webview")).getView();
		WebView web = (WebView) page.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(SERVER + "health?c", shadowOf(web).getLastLoadedUrl());
		View progress = page.findViewById(R.id.webViewProgressBar);
		// The page's client drives the progress bar: shown when a page starts and hidden when it
		// finishes.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, SERVER + "health?c", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(web, SERVER + "health?c");
		assertEquals(View.GONE, progress.getVisibility());
	}

	/**
	 * Reads the badge on the item's menu row; a badge that is not visible counts as the empty
	 * string.
	 */
	static String badge(MainActivity main, ParseMenuItem item) {
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
		View row = menu.getAdapter().getView(GlobalSharedData.visibleMenuItems.indexOf(item), null, menu);
		View badge = row.findViewById(R.id.menu_item_badge);
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
	}
}
