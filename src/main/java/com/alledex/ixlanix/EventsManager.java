/*
 * Turns an event id into the start of another activity: createEvent maps each id to a target
 * activity and to one of three private helpers that build the Intent and start it from the caller.
 * One helper clears the task and suppresses animations, one starts plainly, and one adds the "url"
 * and "name" extras that the photo and video screens receive. startAddressSearchActivity is
 * separate and starts the address search for a result, so the caller gets it back with the given
 * request code.
 */
package com.alledex.ixlanix;

import android.app.Activity;
import android.content.Intent;

import com.alledex.ixlanix.booking.AddressSearchActivity;
import com.alledex.ixlanix.media.VideoPlayerActivity;
import com.alledex.ixlanix.media.ViewPhotoActivity;
import com.alledex.ixlanix.shop.CommandActivity;
import com.alledex.ixlanix.shop.ShopCardListActivity;

/**
 * @hide
 *
 *
 * Effectue la transition d'une activity vers une autre.
 *
 */
public class EventsManager {
	/**
	 * Event ids accepted by createEvent; no constant has the value 2, so createEvent has no case
	 * for it.
	 */
	public static final int EVENT_OPEN_MAIN_ACTIVITY = 0;
	public static final int EVENT_OPEN_IMAGE_DISPLAY_ACTIVITY = 1;
	public static final int EVENT_OPEN_COMMAND_ACTIVITY = 3;
	public static final int EVENT_OPEN_CARD_LIST_ACTIVITY = 4;
    public static final int EVENT_OPEN_VIDEO_PLAYER_ACTIVITY = 5;
	/**
	 * Extra keys under which startActivityWithFileUrl stores the url and name for the started
	 * activity to read.
	 */
	public static final String INTENT_EXTRA_LABEL_URL = "url";
	
	public static final String INTENT_EXTRA_LABEL_NAME = "name";
	public static final String INTENT_CURRENT_LATITUDE = "current_latitude";
	public static final String INTENT_CURRENT_LONGITUDE = "current_longitude";
	public static final String INTENT_CURRENT_ADDRESS = "current_address";

	public static void createEvent(Activity currentActivity,
								   int eventId, String url, String name) {
		// Only ids with a case start an activity; any other id falls through the switch and
		// nothing happens. The url and name arguments are read only by the image and video cases.
		switch (eventId) {
			case EVENT_OPEN_MAIN_ACTIVITY: {
				startActivityAndClearStack(
						currentActivity, MainActivity.class);
				break;
			}
			case EVENT_OPEN_IMAGE_DISPLAY_ACTIVITY: {
				startActivityWithFileUrl(currentActivity,
						ViewPhotoActivity.class,url,name);
				break;
			}
			case EVENT_OPEN_COMMAND_ACTIVITY: {
				startActivity(
						currentActivity, CommandActivity.class);
				break;
			}
			case EVENT_OPEN_CARD_LIST_ACTIVITY: {
				startActivity(
						currentActivity, ShopCardListActivity.class);
				break;
			}
			case EVENT_OPEN_VIDEO_PLAYER_ACTIVITY: {
				startActivityWithFileUrl(currentActivity,
						VideoPlayerActivity.class,url,name);
				break;
			}
		}
	}

	private static void startActivityAndClearStack(
			Activity currentActivity, 
			Class<?> newActivityClass) {
		Intent intent = new Intent(currentActivity, newActivityClass);
		// FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK; together they
		// empty the existing task, so the new activity becomes its root and Back does not return
		// to earlier screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		currentActivity.startActivity(intent);
		// Passing 0, 0 right after startActivity removes the enter and exit animations, along with
		// the NO_ANIMATION flag.
		currentActivity.overridePendingTransition(0, 0);		
	}
	
	private static void startActivity(
			Activity currentActivity, 
			Class<?> newActivityClass) {
		Intent intent = new Intent(
				currentActivity, newActivityClass);
		currentActivity.startActivity(intent);		
	}
	
	public static void startAddressSearchActivity(
			Activity currentActivity, 
			int requestCode) {
		Intent intent = new Intent(
				currentActivity, AddressSearchActivity.class);
		// The result comes back to currentActivity's onActivityResult with this same requestCode,
		// so the caller can tell it apart from its other requests.
		currentActivity.startActivityForResult(intent, requestCode);		
	}
	
	private static void startActivityWithFileUrl(
			Activity currentActivity, 
			Class<?> newActivityClass,
			String url, String name) {
		Intent intent = new Intent(
				currentActivity, newActivityClass);
		intent.putExtra(INTENT_EXTRA_LABEL_URL, url);
		intent.putExtra(INTENT_EXTRA_LABEL_NAME, name);
		currentActivity.startActivity(intent);		
	}
}
