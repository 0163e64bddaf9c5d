/*
 * Locks the read permissions of the GobalSettings schema through the backend, starts the splash
 * screen against that, and restores them before the dialog is checked and its OK pressed. The
 * retry can only reach the main screen because the settings are readable again by then.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.ixlanix.testapp.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up's error path: a backend that refuses the settings shows the connection dialog, whose OK loads again. */
public class SplashActivityTest extends AppTestCase {

	private static void settingsReadable(boolean readable) {
		// json("*", true) opens find, get and count to every client, while the empty map refuses
		// them; create, update, delete and addField get the empty map in both cases.
		Object all = readable ? json("*", true) : json();
		rest("PUT", "schemas/GobalSettings", json("classLevelPermissions", json("find", all, "get", all,
				"count", all, "create", json(), "update", json(), "delete", json(), "addField", json())));
	}

	@Test
	public void refusedSettingsShowTheConnectionDialogAndOkRetries() {
		settingsReadable(false);
		SplashActivity splash;
		try {
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			// Restored here, before OK is pressed, so that the reload it starts can read the
			// settings. Being in finally also keeps later tests from meeting locked settings if
			// start-up throws or the wait fails.
			settingsReadable(true);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connexion internet requise", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Nothing has been started while the dialog is up: start-up stopped at the error instead
		// of going on to the main screen.
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.findViewById(R.id.button_ok).performClick();
		next(splash, MainActivity.class);
	}
}
