/*
 * Checks beacon monitoring under Robolectric. startAppWith runs the launcher until the settings
 * row loads, rewrites three beacon settings in memory and goes on to the main screen. The service
 * the app asked for is then built by hand, and managerOf reads its private beacon manager. Tests
 * call the manager's monitoring listener directly and count the notifications posted.
 */
package com.alledex.beacon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alledex.ixlanix.AppTestCase;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.MainActivity;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.ixlanix.curves.R;
import com.ixlanix.testapp.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Beacon notifications: start-up starts the monitoring service, which notifies on entering a beacon region. */
public class BeaconNotificationTest extends AppTestCase {

	/** Launcher to main screen, with the beacon settings put (or removed) in memory on the settings row as it loads. */
	private static void startAppWith(String ids, String name, String text) {
		// Cleared so the loop below can tell when the settings callback has filled it again.
		GlobalSharedData.globalSettings = null;
		// As setup() does, but the looper runs its tasks one by one up to the settings callback, before the user fetch ends.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume();
		// Running single tasks lets the edit below land before any later main-thread task reads
		// the settings.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 30000;
		while (GlobalSharedData.globalSettings == null) {
			assertTrue(System.currentTimeMillis() < deadline);
			// An idle looper means the answer is still on a background thread, so the loop sleeps
			// 5 ms rather than spinning; after 30 seconds the assertion fails.
			if (main.isIdle()) SystemClock.sleep(5); else main.runOneTask();
		}
		String[] keys = {"iBeaconIDArray", "BusinessName", "iBeacon"}, values = {ids, name, text};
		for (int i = 0; i < 3; i++) {
			// A null value removes the key, which is how a test makes a setting missing.
			if (values[i] == null) GlobalSharedData.globalSettings.remove(keys[i]);
			else GlobalSharedData.globalSettings.put(keys[i], values[i]);
		}
		next(splash.visible().get(), MainActivity.class);
	}

	/** The beacon manager the service set up (null when it made none), once its delayed connect callback ran. */
	private static BeaconManager managerOf(ServiceController<BeaconsMonitoringService> service) throws Exception {
		// Advancing the looper clock five seconds runs postings delayed by up to that much before
		// the field is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The field is private, so it is read by reflection; renaming it in the service makes this
		// throw NoSuchFieldException.
		Field f = BeaconsMonitoringService.class.getDeclaredField("beaconManager");
		f.setAccessible(true);
		return (BeaconManager) f.get(service.get());
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static ShadowBluetoothAdapter bluetooth() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter());
	}

	@Test
	public void startUpMonitorsTheBeaconsAndEnteringOnePostsTheNotification() throws Exception {
		bluetooth().setEnabled(true);
		// Each comma-separated entry is UUID/major/minor; the other two arguments become the
		// notification title and text.
		startAppWith("B9407F30-F5F8-466E-AFF9-25556B57FE6D/100/7,E2C56DB5-DFFB-48D2-B060-D0F5A71096E0/3/4", "Curves Beacon", "Bienvenue chez Curves !");
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric records the start request instead of running the service, so the test builds
		// the service from that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BeaconsMonitoringService.class.getName(), started.getComponent().getClassName());
		long start = System.currentTimeMillis();
		ServiceController<BeaconsMonitoringService> service = Robolectric.buildService(BeaconsMonitoringService.class, started).create().startCommand(0, 1);
		// startCommand has to return within two seconds, so slow work must stay off the main
		// thread.
		assertTrue("the start command blocks the main thread", System.currentTimeMillis() - start < 2000);
		BeaconManager manager = managerOf(service);
		List<Region> regions = manager.getMonitoredRegions();
		assertEquals(2, regions.size());
		assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", regions.get(0).getProximityUUID());
		assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0/3/4", regions.get(1).getProximityUUID() + "/" + regions.get(1).getMajor() + "/" + regions.get(1).getMinor());
		assertTrue(notifications().isEmpty());
		// Calling the listener directly simulates entering the second region, with an empty beacon
		// list.
		manager.getMonitoringListener().onEnteredRegion(regions.get(1), new ArrayList<Beacon>());
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
		assertEquals("Curves Beacon", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bienvenue chez Curves !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		// Auto-cancel removes the notification once it is tapped, and its content intent reopens
		// the app at SplashActivity.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		n.contentIntent.send();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void regionsStopAtABadEntryAndNothingIsMonitoredWithoutAListOrBluetooth() throws Exception {
		// B/x/3 has a major that is not a number, so parsing stops there and C/4/5 after it is
		// dropped as well.
		BeaconData.setListOfBeacons("A/1/2,B/x/3,C/4/5");
		List<Region> regions = BeaconData.getRegions();
		assertEquals(1, regions.size());
		assertEquals("A/1/2", regions.get(0).getProximityUUID() + "/" + regions.get(0).getMajor() + "/" + regions.get(0).getMinor());
		// An entry with only two parts also ends the list, leaving A alone.
		BeaconData.setListOfBeacons("A/1/2,B/3");
		assertEquals(1, BeaconData.getRegions().size());

		// With no list, the service creates no beacon manager at all.
		BeaconData.setListOfBeacons(null);
		bluetooth().setEnabled(true);
		ServiceController<BeaconsMonitoringService> service = Robolectric.buildService(BeaconsMonitoringService.class).create().startCommand(0, 1);
		assertNull(managerOf(service));
		BeaconData.setListOfBeacons("A/1/2");
		// Bluetooth is off in both passes, once supported and once absent; either way a manager
		// exists, but it has no listener and no regions.
		for (boolean absent : new boolean[] {false, true}) {
			bluetooth().setEnabled(false);
			ShadowBluetoothAdapter.setIsBluetoothSupported(!absent);
			BeaconManager manager = managerOf(service.startCommand(0, 2));
			// hasBluetooth follows hardware support, not whether the adapter is enabled.
			assertEquals(absent, !manager.hasBluetooth());
			assertNull(manager.getMonitoringListener());
			assertTrue(manager.getMonitoredRegions().isEmpty());
		}
	}

	@Test
	public void aSecondEntryNotifiesOnlyTwoHoursAfterTheLastNotification() throws Exception {
		// Sets the beacon data directly instead of launching the app, then starts the service
		// itself.
		BeaconData.setListOfBeacons("A/1/2");
		BeaconData.setIconId(R.drawable.ic_launcher);
		BeaconData.setTitle("Curves");
		BeaconData.setText("Bonjour");
		bluetooth().setEnabled(true);
		BeaconManager manager = managerOf(Robolectric.buildService(BeaconsMonitoringService.class).create().startCommand(0, 1));
		Region region = manager.getMonitoredRegions().get(0);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.getMonitoringListener().onEnteredRegion(region, new ArrayList<Beacon>());
		assertEquals(1, notifications().size());
		long twoHours = TimeUnit.HOURS.toMillis(2);
		// With ago 0 the time the first entry just recorded is kept, so nothing is posted. Two
		// hours less a minute is still too recent. Exactly two hours is enough, so the limit
		// includes its boundary.
		for (long ago : new long[] {0, twoHours - 60000, twoHours}) {
			// Clears earlier notifications so each case counts only its own.
			nm.cancelAll();
			if (ago > 0) BeaconData.saveLastNotificationTime(System.currentTimeMillis() - ago);
			manager.getMonitoringListener().onEnteredRegion(region, new ArrayList<Beacon>());
			assertEquals(ago == twoHours ? 1 : 0, notifications().size());
		}
		// The notifying last case stored the current time again.
		assertTrue(System.currentTimeMillis() - BeaconData.getLastNotificationTime() < 60000);
	}

	@Test
	public void startUpWithoutAllThreeSettingsStartsNoServiceAndKeepsTheEarlierValues() {
		BeaconData.setListOfBeacons("A/1/2");
		BeaconData.setTitle("Ancien titre");
		BeaconData.setText("Ancien texte");
		BeaconData.setIconId(7);
		// The text setting is removed, so only two of the three are present; the values set above
		// must survive.
		startAppWith("B/3/4", "Curves Beacon", null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("A/1/2|Ancien titre|Ancien texte|7", BeaconData.getListOfBeacons() + "|" + BeaconData.getTitle() + "|" + BeaconData.getText() + "|" + BeaconData.getIconId());
	}
}
