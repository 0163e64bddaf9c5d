/*
 * Runs the startup chain behind a progress dialog: global settings, then the visible menu items,
 * then the current user, each started from the previous step's success callback. finishMainLoading
 * then sets fonts and shared data, starts beacon monitoring and fires the open-main event. Results
 * land in static fields of GlobalSharedData, which later steps read. Any failed step shows a
 * connection dialog whose reloadCallback restarts the chain from the global settings.
 */
package com.ixlanix.testapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.ixlanix.curves.R;
import com.alledex.beacon.BeaconData;
import com.alledex.beacon.BeaconsMonitoringService;
import com.alledex.common.BeaconUtils;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.data.ParseGlobalSettings;
import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.ixlanix.shop.UpdateParentCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.cydero.fontain.Fontain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getCanonicalName();

	/**
	 * Kept so the anonymous callbacks can reach the activity.
	 */
	private Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance=this;

		Crashlytics.start(this);

		//does not display the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		SharedDialogs.showProgressDialogIosStyle(instance);
		loadGlobalSettings();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A retry runs on the UI thread, shows the progress dialog again and restarts from
	 * loadGlobalSettings; add does nothing here.
	 */
	private UpdateParentCallback reloadCallback =new UpdateParentCallback() {
		@Override
		public void update(boolean bIsReloading) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SharedDialogs.showProgressDialogIosStyle(instance);
					loadGlobalSettings();
				}
			});
		}

		@Override
		public void add(boolean bIsReloading, HashMap<String, Object> obj) {
		}
	};

	/**
	 * load the Global settings from the DB
	 */
	private void loadGlobalSettings(){
        Log.d(TAG, "start to load GlobalSettings");

		ParseQuery<ParseGlobalSettings> query = ParseQuery.getQuery("GobalSettings");

		query.getFirstInBackground(new GetCallback<ParseGlobalSettings>() {
			@Override
			public void done(ParseGlobalSettings parseObject, ParseException e) {
				if (e != null) {
					// error
					SharedDialogs.showConnexionInternetRequiseDialog(instance, reloadCallback);
				} else {
                    Log.d(TAG, "loaded GlobalSettings");
					// finishMainLoading and loadBeaconServices dereference this object, so it is
					// set before the rest of the chain runs.
					GlobalSharedData.globalSettings = parseObject;
					loadMenu();
				}
			}
		});
	}

	/**
	 * load the menu from the DB
	 */
	private void loadMenu(){
		ParseQuery<ParseMenuItem> query = ParseQuery.getQuery("MenuItem");
		query.orderByAscending("Order");
		query.findInBackground(new FindCallback<ParseMenuItem>() {
			public void done(List<ParseMenuItem> objectList, ParseException e) {
				if (e != null) {
					// error
					SharedDialogs.showConnexionInternetRequiseDialog(instance, reloadCallback);
				} else {
                    Log.d(TAG, "loaded Menu");
					// keep only the visible menu items
					GlobalSharedData.visibleMenuItems = new ArrayList<>();
					for (ParseMenuItem menuItem : objectList) {
						if (menuItem.getIsVisible()) {
							GlobalSharedData.visibleMenuItems.add(menuItem);
						}
					}
                    if (objectList.size() > 0) Log.d(TAG, "size = " + objectList.size());
					loadParseUser();
				}
			}
		});
	}

	private void finishMainLoading(){
		// Reached only after all three loads succeed, so globalSettings is set here.
		Fontain.init(instance, GlobalSharedData.globalSettings.getFontName());
		GlobalSharedData.init();

		loadBeaconServices();
		SharedDialogs.dismissProgressDialogIosStyle();
		EventsManager.createEvent(instance, EventsManager.EVENT_OPEN_MAIN_ACTIVITY, null, null);
	}

	private void loadBeaconServices() {
		String beaconIdArray = GlobalSharedData.globalSettings.getBeaconIDArray();
        Log.d(TAG, "beaconIdArray = " + beaconIdArray);
		String title = GlobalSharedData.globalSettings.getBusinessName();
		String text = GlobalSharedData.globalSettings.getIBeacon();
		// All three values must be present; otherwise the stored beacon data stays as it was and
		// the service is not started. The preferences are written before the service is started,
		// because its onStartCommand reads them.
		if (beaconIdArray != null && title != null && text != null) {
			BeaconData.setListOfBeacons(beaconIdArray);
			BeaconData.setIconId(R.drawable.ic_launcher);
			BeaconData.setColor(GlobalSharedData.MAIN_COLOR);
			BeaconData.setTitle(title);
			BeaconData.setText(text);
			BeaconUtils.wakeupService(this, BeaconsMonitoringService.class);
		}
	}

	private void loadParseUser() {
		ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
			public void done(ParseObject user, ParseException e) {
				if (e == null) {
					com.alledex.common.Log.d(TAG, "loaded ParseUser");
					finishMainLoading();
				} else {
					SharedDialogs.showConnexionInternetRequiseDialog(instance, reloadCallback);
				}
			}
		});
	}

}
