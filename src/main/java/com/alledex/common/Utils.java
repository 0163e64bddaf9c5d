/*
 * Static helpers for resource strings, string checks, exception logging, opening a URL in a
 * browser and building an app store link.
 */
package com.alledex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class Utils {

	private static final String TAG = Utils.class.getCanonicalName();

	//app level static method
	public static String getStringFromResources(final int uID) {
		// Needs ApplicationContext.init to have run; before that getContext returns null and this
		// call throws a NullPointerException.
		return (ApplicationContext.getContext().getResources().getString(uID));
	}

	public static boolean isValidString(String text) {
		// Only null and the empty string fail; a string of spaces passes.
		boolean result = (text != null && text.length() > 0);
		return (result);
	}

	public static void forceANR() {
		try {
			Thread.sleep(10000); // force an Application Not Responding
		} catch (Exception ex) {}
	}

	/**
	 * Logs the full stack trace, then the message as a second error entry when there is one; a
	 * null exception logs nothing.
	 */
	public static void logException(Exception exception) {
		if (exception != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(byteArrayOutputStream);
			exception.printStackTrace(ps);
			ps.flush();
			android.util.Log.e(TAG, byteArrayOutputStream.toString());
			if (exception.getMessage() != null) {
				android.util.Log.e(TAG, exception.getMessage());
			}
		}
	}

	public static void openBrowser(Activity activity, String urlStr) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// add a scheme when the url has none
		if (urlStr.contains("http://") == false && urlStr.contains("https://") == false) {
			browserIntent.setData(Uri.parse("http://" + urlStr));
		} else {
			browserIntent.setData(Uri.parse(urlStr));
		}
		activity.startActivity(browserIntent);
	}

	public static String createShareLink(String alias) {
		String result;

		result = "https://play.google.com/store/apps/details?id=" + alias;

		return (result);
	}

}
