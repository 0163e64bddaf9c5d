/*
 * Tests extending this class start the real app and seed data over REST. waitFor idles the main
 * looper until a condition holds, and next follows an activity to the one it starts. rest, create,
 * find and json build and send backend requests. Each test ends by destroying Parse state.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlanix.testapp.SplashActivity;
import com.parse.ParseTestAccess;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as it joins itself: the manifest's Application against the backend started from
 * stubs/, which tests fill through its REST API with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final String SERVER = "http://127.0.0.1:1337/parse/";
	static final String MASTER_KEY = "masterKey";


	@After
	public void destroyParse() {
		// Runs after each test, since every test starts the app, and with it Parse, again.
		ParseTestAccess.destroy();
	}

	/** Idles the main looper, where Parse posts its callbacks, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs the callbacks already posted before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// After 30 seconds the assertion fails the test instead of looping forever; each round
			// sleeps 10 ms so background threads can post.
			assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Starts the launcher activity and follows it to the screen it opens next. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	public static MainActivity startApp() {
		return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
	}

	/** A REST call to the backend with the master key; returns the answer's JSON. */
	public static JSONObject rest(String method, String path, Object body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("X-Parse-Application-Id", ClientConstants.PARSE_APPLICATION_ID);
			c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
			c.setRequestProperty("Content-Type", "application/json");
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
			}
			// Answers of 400 and above are read from the error stream, so their JSON is returned
			// instead of an exception being thrown.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			// The start-of-input delimiter reads the whole body as one token; an empty body
			// becomes an empty JSON object.
			try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { return new JSONObject(s.hasNext() ? s.next() : "{}"); }
		} catch (Exception e) {
			// Every failure becomes an AssertionError, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Saves a row and returns its objectId. */
	public static String create(String className, JSONObject row) {
		// optString gives an empty string when the answer has no objectId, as on an error.
		return rest("POST", "classes/" + className, row).optString("objectId");
	}

	public static JSONArray find(String className, JSONObject where) {
		try {
			// The where clause is URL-encoded JSON; json() with no arguments matches every row.
			return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static JSONObject json(Object... keysAndValues) {
		try {
			JSONObject o = new JSONObject();
			// Arguments alternate key and value; an odd count reads past the end and fails as an
			// AssertionError.
			for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			return o;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
