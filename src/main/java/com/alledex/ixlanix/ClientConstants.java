package com.alledex.ixlanix;

public class ClientConstants {
		/**
		 * Wrapped in slashes on both sides, e.g. "/com.ixlanix.curves/".
		 */
		public final static String SD_CARD_FOLDER = "/" +
	          "com.ixlanix.curves" + "/";
		/**
		 * Holds the same string as BuildConfig.APPLICATION_ID.
		 */
		public final static String BUNDLE_ID = "com.ixlanix.curves";
		/** Application ID qui apparait dans le tableau de bord
		 * de la liste des applications parse.com.
		 */
		public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
		/** Application Client ID qui apparait dans le tableau de bord
		 * de la liste des applications parse.com.
		 * C'est une clé top-secrète différente pour chaque application. 
		 */
		public static final String  PARSE_CLIENT_ID = "YOUR_PARSE_CLIENT_ID";
}
