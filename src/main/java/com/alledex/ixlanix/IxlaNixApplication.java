/*
 * Runs once per process before any activity. It stores itself in instance for code that needs a
 * context, initializes the shared context and the preferences, then configures the Parse client
 * with its subclasses.
 */
package com.alledex.ixlanix;

import android.app.Application;

import com.alledex.common.ApplicationContext;
import com.alledex.ixlanix.data.ParseGlobalSettings;
import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.ixlanix.data.ParseProduct;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Sets up the shared context, the preferences and Parse before any screen starts.
 */
public class IxlaNixApplication extends Application {

	public static IxlaNixApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApplicationContext.getInstance().init(this);
		Prefs.initPrefs(this);

		// Subclasses must be registered before Parse.initialize so that queries return these types
		// and not plain ParseObject.
		ParseObject.registerSubclass(ParseGlobalSettings.class);
		ParseObject.registerSubclass(ParseMenuItem.class);
		ParseObject.registerSubclass(ParseProduct.class);
		// The server address is the parse_server_url setting (res/values/config.xml).
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(ClientConstants.PARSE_APPLICATION_ID)
				.clientKey(ClientConstants.PARSE_CLIENT_ID)
				.server(getString(R.string.parse_server_url))
				.build());
		// With automatic users, the current user is an anonymous one from the start rather than
		// null.
		ParseUser.enableAutomaticUser();
	}
}
