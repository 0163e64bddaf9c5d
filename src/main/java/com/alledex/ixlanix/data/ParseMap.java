/*
 * Wraps a map location record, exposing its coordinate as latitude and longitude and its
 * translated name.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseObject;

public class ParseMap {

    private static final String NAME_TRANSLATED = "Name";
    private ParseObject parseObject;

    public ParseMap(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public double getLatitude()
    {
        // Coordinate must be set: Parse returns null for a missing geo point, so this getter and
        // getLongitude would throw.
        return parseObject.getParseGeoPoint("Coordinate").getLatitude();
    }

    public double getLongitude()
    {
        return parseObject.getParseGeoPoint("Coordinate").getLongitude();
    }

    public String getName()
    {
        return ParseHelper.getTranslatedString(parseObject, NAME_TRANSLATED);
    }
}
