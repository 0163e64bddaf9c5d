/*
 * Keeps the beacon notification settings and the beacon list in key-value preferences through
 * static Prefs calls, so writers and readers in different components share no objects. getRegions
 * turns the stored beacon list into Estimote regions, and hasBeacons tells whether a list was ever
 * stored. Unset values come back as -1 for numbers and null for strings.
 */
package com.alledex.beacon;

import com.estimote.sdk.Region;
import com.alledex.common.GlobalUtils;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BeaconData {

    private static final String TAG = BeaconData.class.getCanonicalName();

    private static final String LAST_NOTIFICATION_TIME = "lastNotificationTime";
    private static final String ICON_ID = "iconId";
    private static final String COLOR = "color";
    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String LIST_OF_BEACONS = "listOfBeacons";

    public static long getLastNotificationTime() {
        // The -1 default makes the current time minus this value larger than any throttle window,
        // so the first region entry is not held back.
        return Prefs.getLong(LAST_NOTIFICATION_TIME, -1L);
    }
    public static int getIconId() { return Prefs.getInt(ICON_ID, -1); }
    public static int getColor() { return Prefs.getInt(COLOR, -1); }
    public static String getTitle() { return Prefs.getString(TITLE, null); }
    public static String getText() { return Prefs.getString(TEXT, null); }

    public static void saveLastNotificationTime(long time) {
        Prefs.putLong(LAST_NOTIFICATION_TIME, time);
    }
    public static void setIconId(int iconId) {
        Prefs.putInt(ICON_ID, iconId);
    }
    public static void setColor(int color) { Prefs.putInt(COLOR, color); }
    public static void setTitle(String title) { Prefs.putString(TITLE, title); }
    public static void setText(String text) { Prefs.putString(TEXT, text); }

    public static List<Region> getRegions() {
        List<Region> result = new ArrayList<Region>();
        try {
            // The list is read as uuid, major, minor triples split on commas and slashes:
            // "A/1/2,B/3/4" gives regionId0 (A, 1, 2) and regionId1 (B, 3, 4). A null list, a
            // missing token or a non-numeric major or minor throws. The exception is caught below,
            // and the regions parsed up to that point are returned.
            StringTokenizer listOfBeacons = new StringTokenizer(getListOfBeacons(), ",/");
            while (listOfBeacons.hasMoreElements()) {
                String uuid = (String) listOfBeacons.nextElement();
                String majorStr = (String) listOfBeacons.nextElement();
                int major = Integer.parseInt(majorStr);
                String minorStr = (String) listOfBeacons.nextElement();
                int minor = Integer.parseInt(minorStr);
                // Each region gets its own identifier ("regionId0", "regionId1", ...): monitoring a
                // region replaces the one with the same identifier.
                Region region = new Region("regionId" + result.size(), uuid, major, minor);
                result.add(region);
            }
        }
        catch (Exception e) {
            GlobalUtils.logException(TAG, e);
        }
        return result;
    }

    public static String getListOfBeacons() {
        return Prefs.getString(LIST_OF_BEACONS, null);
    }

    public static boolean hasBeacons() {
        // True for any stored string, even an empty one, for which getRegions yields no regions.
        return (getListOfBeacons() != null);
    }

    public static void setListOfBeacons(String listOfBeacons) {
        try {
            Prefs.putString(LIST_OF_BEACONS, listOfBeacons);
        }
        catch (Exception e) {
        }
    }

}
