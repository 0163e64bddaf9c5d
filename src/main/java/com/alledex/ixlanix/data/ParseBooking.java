/*
 * Wraps a booking-form field record fetched from Parse and exposes its columns as typed getters,
 * so callers can read the field's category, order, mandatory flag, title and menu choices without
 * knowing column names. Each category predicate compares getCategory() with a fixed uppercase
 * string, and the title goes through ParseHelper so the device language picks the column.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseObject;

import java.util.List;

public class ParseBooking {

    private static final String TITLE_TRANSLATED = "Title";
    private ParseObject parseObject;

    public ParseBooking(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getCategory() {
        return parseObject.getString("Category");
    }

    public boolean isMandatory() {
        return parseObject.getBoolean("Mandatory");
    }

    public int getOrder() {
        return parseObject.getInt("Order");
    }

    public String getTitle() {
        return ParseHelper.getTranslatedString(parseObject, TITLE_TRANSLATED);
    }

    public boolean isCategoryLongText() {
        // Category must be set: a null from getCategory() makes equals throw, here and in every
        // isCategory check below. Matching is case-sensitive, so "long_text" matches none.
        return getCategory().equals("LONG_TEXT");
    }

    public boolean isCategoryLocation() {
        return getCategory().equals("LOCATION");
    }

    public boolean isCategoryDateTime() {
        return getCategory().equals("DATE_TIME");
    }

    public boolean isCategoryNumber() {
        return getCategory().equals("NUMBER");
    }

    public boolean isCategoryText() {
        return getCategory().equals("TEXT");
    }

    public boolean isCategoryScrollMenu() {
        return getCategory().equals("SCROLL_MENU");
    }

    public List<String> getScrollMenu() {
        // Unchecked cast of the array column; a missing column gives null, and element types are
        // only checked when items are read.
        return (List<String>) parseObject.get("ScrollMenu");
    }
}
