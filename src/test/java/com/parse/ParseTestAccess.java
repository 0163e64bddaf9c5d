/*
 * Lets tests tear down and tune the Parse SDK through package-private calls, which is why it sits
 * in the com.parse package.
 */
package com.parse;

/** Reaches package-private Parse SDK internals for tests. */
public final class ParseTestAccess {
	/**
	 * Undoes Parse.initialize so that the next test's Application may initialize again. The
	 * Application initializes before a test can grant ACCESS_NETWORK_STATE, which leaves the
	 * command cache without a notifier to remove: the resets that follow are then done here.
	 */
	public static void destroy() {
		// Only a NullPointerException is caught; any other failure still reaches the test.
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
	/** Network failures are retried with 1 s, 2 s, 4 s, 8 s back-off by default. */
	public static void setRetryDelayMillis(long ms) { ParseRequest.setDefaultInitialRetryDelay(ms); }
}
