/*
 * Parse subclass for a navigation menu entry read from the MenuItem class: category, icon,
 * visibility, order, translated screen name and table name. Besides these columns it keeps a local
 * counter and hasCounter flag that callers set; this class never saves them to Parse. The category
 * checks compare CategoryName with the CATEGORY constants ignoring case.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("MenuItem")
public class ParseMenuItem extends ParseObject {

    /**
     * Public and non-final, so any code can reassign these and change what isCoupons and isMedia
     * match.
     */
    public static String CATEGORY_HOME = "Home";
    public static String CATEGORY_SHOP = "Shop";
    public static String CATEGORY_BOOKING = "Booking";
    public static String CATEGORY_COUPONS = "Coupons";
    public static String CATEGORY_MEDIA = "Media";
    public static String CATEGORY_MAP = "Map";
    public static String CATEGORY_WEBVIEW = "Webview";

    private static final String SCREEN_NAME_TRANSLATED = "ScreenName";

    /**
     * Per-instance client state, starting at false and 0 for each object Parse creates.
     */
    private boolean hasCounter = false;
    private int counter = 0;

    public boolean isCoupons() {
        // CategoryName must be set, since a null makes this throw; case is ignored, so "coupons"
        // matches too.
        return getCategoryName().equalsIgnoreCase(CATEGORY_COUPONS);
    }

    public boolean isMedia() {
        return getCategoryName().equalsIgnoreCase(CATEGORY_MEDIA);
    }

    public String getCategoryName() {
        return getString("CategoryName");
    }

    public ParseFile getIcon() {
        return getParseFile("Icon");
    }

    public boolean getIsVisible() {
        return getBoolean("IsVisible");
    }

    public int getOrder() {
        return getInt("Order");
    }

    public String getScreenName() {
        return ParseHelper.getTranslatedString(this, SCREEN_NAME_TRANSLATED);
    }

    public String getTableName() {
        return getString("TableName");
    }

    public boolean hasCounter() {
        return hasCounter;
    }

    public void setHasCounter(boolean hasCounter) {
        this.hasCounter = hasCounter;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
