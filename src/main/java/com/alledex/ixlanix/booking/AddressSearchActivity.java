/*
 * Collects an address either as typed text, with no coordinates, or from a device location fix
 * that the Geocoder turns into text. Both paths end in choose, which stores the address as the
 * selected one, broadcasts its text locally and closes with RESULT_OK; the position path also
 * stores it as the current address. locateDevice gets the fix and geocodes on a worker thread,
 * then returns to the UI thread for the dialogs.
 */
package com.alledex.ixlanix.booking;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.alledex.common.GlobalConstants;
import com.alledex.common.Log;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.IxlaNixApplication;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.components.TopBarComponent;
import com.alledex.location.FullAddress;
import com.cydero.fontain.views.FontEditText;
import com.peldetor.devicelocation.LocateDeviceCommandService;

import java.util.List;

/**
 * The user types an address and confirms it, or takes the device's current position. The choice
 * becomes the selected address, is sent as a LOCAL_EVENT "param" and the screen closes with
 * RESULT_OK. Back closes it without a result.
 */
public class AddressSearchActivity extends Activity {

	private static final String TAG = AddressSearchActivity.class.getCanonicalName();

	/**
	 * Used inside listeners and runnables, where this would mean the anonymous class.
	 */
	private AddressSearchActivity instance = this;
	private FontEditText addressEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_search);

		TopBarComponent topBarComponent = new TopBarComponent(this,
				(ViewGroup) findViewById(R.id.address_search_container));
		topBarComponent.setListenerBackButton();
		topBarComponent.setTitle(getString(R.string.address_search_title));
		topBarComponent.changeButtonsColor(GlobalSharedData.MAIN_COLOR);

		addressEdit = (FontEditText) findViewById(R.id.address_search_edit);

		View validate = findViewById(R.id.address_search_validate);
		validate.setBackgroundColor(GlobalSharedData.MAIN_COLOR);
		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input counts as empty: "  " trims to zero length and shows the alert
				// instead of choosing.
				String text = addressEdit.getText().toString().trim();
				if (text.length() == 0) {
					SharedDialogs.showOkAlertDialog(instance, getString(R.string.address_search_empty));
					return;
				}
				// A typed address has no position: the order screen geocodes it.
				FullAddress address = new FullAddress();
				address.setValues(text, null, null);
				choose(address);
			}
		});

		View currentPosition = findViewById(R.id.address_search_current_position);
		currentPosition.setBackgroundColor(GlobalSharedData.MAIN_COLOR);
		currentPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locateDevice();
			}
		});
	}

	/**
	 * The lookup blocks until the device reports (at most its timeout), so it runs off the main
	 * thread; the position is turned into an address line by the Geocoder when it can.
	 */
	private void locateDevice() {
		// Shown before the thread starts and dismissed in every outcome on the UI thread.
		SharedDialogs.showProgressDialogIosStyle(instance);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Takes the application context, so the service holds no reference to this
				// activity.
				LocateDeviceCommandService service = new LocateDeviceCommandService(getApplicationContext());
				service.doTheWork();
				final Location location = service.getLocation();
				// Geocoding can also block on lookups, so it stays on this worker thread.
				final String text = location == null ? null : getAddressText(location);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SharedDialogs.dismissProgressDialogIosStyle();
						if (location == null) {
							SharedDialogs.showOkAlertDialog(instance, getString(R.string.address_search_position_not_found));
						} else {
							FullAddress address = new FullAddress();
							// The coordinates are stored as decimal strings, e.g. "48.8566" and
							// "2.3522".
							address.setValues(text, location.getLatitude() + "", location.getLongitude() + "");
							// Only this path sets the current address, because only this one knows
							// where the device is.
							GlobalSharedData.setCurrentAddress(address);
							choose(address);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The first address line found for the position, else the position itself as text.
	 */
	private String getAddressText(Location location) {
		try {
			// Asks for at most one result.
			List<Address> addresses = new Geocoder(this).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			// An empty list, or a result with no first line, falls through to the coordinate text.
			if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// The Geocoder throws when its service or the network is unavailable; the coordinates
			// are used instead.
			Log.e(TAG, "getAddressText: " + e.getMessage());
		}
		// e.g. "48.8566, 2.3522".
		return location.getLatitude() + ", " + location.getLongitude();
	}

	private void choose(FullAddress address) {
		GlobalSharedData.setSelectedAddress(address);
		Intent intent = new Intent(GlobalConstants.LOCAL_EVENT);
		intent.putExtra("param", address.getAddress());
		// Sent through the application's manager, the single one that getInstance returns for the
		// process, so receivers registered by other screens get it.
		LocalBroadcastManager.getInstance(IxlaNixApplication.instance).sendBroadcast(intent);
		// The result is set before finish so the caller's onActivityResult receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
}
