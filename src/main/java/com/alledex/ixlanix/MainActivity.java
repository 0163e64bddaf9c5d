/*
 * Hosts the app's screens. onCreate colours the bars with MAIN_COLOR, makes the menu button toggle
 * the menu list, registers the badge receiver, starts loading new-row counts and opens the first
 * menu item. Picking an item hides the list and swaps the content fragment in showMenuItem.
 * loadCounters sets the badge counts and the receiver clears them; both change the shared
 * ParseMenuItem objects and then refresh MenuAdapter, which reads
 * GlobalSharedData.visibleMenuItems directly.
 */
package com.alledex.ixlanix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alledex.common.GlobalConstants;
import com.alledex.common.Log;
import com.alledex.ixlanix.booking.BookingFragment;
import com.alledex.ixlanix.components.TopBarComponent;
import com.alledex.ixlanix.coupons.CouponsFragment;
import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.ixlanix.fragments.BaseFragment;
import com.alledex.ixlanix.fragments.HomeFragment;
import com.alledex.ixlanix.fragments.IxlaNixMapFragment;
import com.alledex.ixlanix.fragments.WebviewFragment;
import com.alledex.ixlanix.media.MediaFragment;
import com.alledex.ixlanix.shop.ShopFragment;
import com.cydero.fontain.views.FontTextView;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * Top bar, the screen of the picked menu item, and the menu of GlobalSharedData.visibleMenuItems
 * shown over it by the menu button. The first menu item is opened at start.
 */
public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getCanonicalName();

	/**
	 * Shared by every screen: each fragment gets it through setActionBarView, and its title is
	 * reset on each switch.
	 */
	private ViewGroup topBar;
	private ListView menuList;
	private MenuAdapter menuAdapter;

	/**
	 * A coupons or media screen sends UPDATE_BADGE_EVENT with its "tableName" when it loads its
	 * rows: none of them is new any more.
	 */
	private BroadcastReceiver mUpdateBadgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tableName = intent.getStringExtra("tableName");
			// Only items that loadCounters already gave a counter are reset, and every item on the
			// same table is reset together.
			for (ParseMenuItem menuItem : GlobalSharedData.visibleMenuItems) {
				if (menuItem.hasCounter() && menuItem.getTableName().equals(tableName)) {
					// Setting 0 hides the badge, since getView shows it only for counts above
					// zero.
					menuItem.setCounter(0);
				}
			}
			// Local broadcasts are delivered on the main thread, so the adapter can be refreshed
			// here.
			menuAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		topBar = (ViewGroup) findViewById(R.id.main_top_bar);
		((FontTextView) topBar.findViewById(R.id.title)).setTextColor(GlobalSharedData.MAIN_COLOR);
		FontTextView menuButton = (FontTextView) findViewById(R.id.main_menu_button);
		menuButton.setTextColor(GlobalSharedData.MAIN_COLOR);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between shown and gone; back also hides it, see onBackPressed.
				menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		menuList = (ListView) findViewById(R.id.main_menu_list);
		menuAdapter = new MenuAdapter();
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hidden before switching so the new screen is visible at once.
				menuList.setVisibility(View.GONE);
				// position indexes visibleMenuItems directly, as MenuAdapter shows every item in
				// the same order.
				showMenuItem(GlobalSharedData.visibleMenuItems.get(position));
			}
		});

		// Registered before the first screen opens so that screen's load broadcast is received; it
		// is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateBadgeReceiver,
				new IntentFilter(GlobalConstants.UPDATE_BADGE_EVENT));
		// The counts arrive asynchronously, and each answer refreshes the menu on its own.
		loadCounters();

		// With no visible items the content area stays empty.
		if (GlobalSharedData.visibleMenuItems.size() > 0) {
			showMenuItem(GlobalSharedData.visibleMenuItems.get(0));
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateBadgeReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only the next press leaves the activity.
		if (menuList.getVisibility() == View.VISIBLE) {
			menuList.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Counts, for each coupons and media table, the rows updated since its screen was last opened
	 * (the time the screen keeps in Prefs under table name + PREF_..._LAST_TIMESTAMP).
	 */
	private void loadCounters() {
		for (final ParseMenuItem menuItem : GlobalSharedData.visibleMenuItems) {
			String suffix;
			if (menuItem.isCoupons()) {
				suffix = GlobalConstants.PREF_COUPONS_LAST_TIMESTAMP;
			} else if (menuItem.isMedia()) {
				suffix = GlobalConstants.PREF_MEDIA_LAST_TIMESTAMP;
			} else {
				// Other categories never get hasCounter set, so their badge stays hidden.
				continue;
			}
			final String key = menuItem.getTableName() + suffix;
			// Gives 0 when the screen was never opened, so every row counts: new Date(0) is
			// earlier than every updatedAt.
			final long lastTimestamp = Prefs.getLong(key, 0);
			ParseQuery<ParseObject> query = ParseQuery.getQuery(menuItem.getTableName());
			query.whereGreaterThan("updatedAt", new Date(lastTimestamp));
			// One query per table. The answers may come in any order, and each one updates only
			// its own item.
			query.countInBackground(new CountCallback() {
				@Override
				public void done(int count, ParseException e) {
					if (e != null) {
						Log.e(TAG, "count " + menuItem.getTableName() + ": " + e.getMessage());
					// A screen opened meanwhile has stored a newer time: its rows are not new.
					} else if (Prefs.getLong(key, 0) == lastTimestamp) {
						// hasCounter is set only on success, so a failed count leaves the badge
						// hidden.
						menuItem.setHasCounter(true);
						menuItem.setCounter(count);
						menuAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Replaces the content with the screen of the menu item's CategoryName, titled ScreenName and
	 * reading TableName. An unknown category changes nothing.
	 */
	private void showMenuItem(ParseMenuItem menuItem) {
		String category = menuItem.getCategoryName();
		BaseFragment fragment;
		int layoutId;
		// The tests run in this order and ignore case; coupons and media use the ParseMenuItem
		// checks and share the fragment_media layout.
		if (category.equalsIgnoreCase(ParseMenuItem.CATEGORY_HOME)) {
			fragment = new HomeFragment();
			layoutId = R.layout.fragment_home;
		} else if (category.equalsIgnoreCase(ParseMenuItem.CATEGORY_SHOP)) {
			fragment = new ShopFragment();
			layoutId = R.layout.fragment_shop;
		} else if (category.equalsIgnoreCase(ParseMenuItem.CATEGORY_BOOKING)) {
			fragment = new BookingFragment();
			layoutId = R.layout.fragment_booking;
		} else if (menuItem.isCoupons()) {
			fragment = new CouponsFragment();
			layoutId = R.layout.fragment_media;
		} else if (menuItem.isMedia()) {
			fragment = new MediaFragment();
			layoutId = R.layout.fragment_media;
		} else if (category.equalsIgnoreCase(ParseMenuItem.CATEGORY_MAP)) {
			fragment = new IxlaNixMapFragment();
			layoutId = R.layout.fragment_map;
		} else if (category.equalsIgnoreCase(ParseMenuItem.CATEGORY_WEBVIEW)) {
			fragment = new WebviewFragment();
			layoutId = R.layout.fragment_webview;
		} else {
			// The current screen and title stay as they were.
			Log.e(TAG, "unknown category " + category);
			return;
		}
		// Set before the transaction is committed, while the fragment is not yet attached.
		fragment.setParameters(layoutId, menuItem.getScreenName(), menuItem.getTableName());
		fragment.setActionBarView(topBar);
		new TopBarComponent(this, topBar).setTitle(menuItem.getScreenName());
		// replace removes the previous screen and adds no back-stack entry, so back leaves the
		// activity rather than returning to it.
		getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	/**
	 * One row per visible menu item: icon, ScreenName and the count of new rows when there are.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return GlobalSharedData.visibleMenuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return GlobalSharedData.visibleMenuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old icon, text and badge, so every branch below sets each
			// view again.
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.menu_item_row, parent, false);
			ParseMenuItem menuItem = GlobalSharedData.visibleMenuItems.get(position);

			ImageView icon = (ImageView) row.findViewById(R.id.menu_item_icon);
			ParseFile iconFile = menuItem.getIcon();
			if (iconFile != null) {
				icon.setVisibility(View.VISIBLE);
				Picasso.with(MainActivity.this).load(iconFile.getUrl()).into(icon);
			} else {
				// Cancelling stops a load started for the row's earlier item from filling the icon
				// after reuse.
				Picasso.with(MainActivity.this).cancelRequest(icon);
				// INVISIBLE keeps the icon's space so the names stay aligned.
				icon.setVisibility(View.INVISIBLE);
			}

			((FontTextView) row.findViewById(R.id.menu_item_name)).setText(menuItem.getScreenName());

			FontTextView badge = (FontTextView) row.findViewById(R.id.menu_item_badge);
			// The badge shows only for a positive count; hasCounter false or a count of 0 hides
			// it.
			if (menuItem.hasCounter() && menuItem.getCounter() > 0) {
				badge.setText(String.valueOf(menuItem.getCounter()));
				badge.setBackgroundColor(GlobalSharedData.MAIN_COLOR);
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.GONE);
			}
			return row;
		}
	}
}
