/*
 * Picks the language-specific variant of a Parse text column and falls back to the base column.
 * Every wrapper in this package routes its translated fields through here.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseObject;

import java.util.Locale;

public class ParseHelper {

    public static String getTranslatedString(ParseObject pObject, String stringColumnName)
    {
        // Get language translated parse column
        String stringColumnTranslated = null;
        // For "Title" on a French device the column read is "Title_fr"; if that lookup throws or
        // yields null, "Title" is read instead.
        String language = Locale.getDefault().getLanguage();
        try {
            stringColumnTranslated = pObject.getString(stringColumnName + "_" + language);
        } catch (Exception e)
        {
            stringColumnTranslated = pObject.getString(stringColumnName);
        }
        // Get default language parse column if translated is not provided
        if (stringColumnTranslated == null) {
            stringColumnTranslated = pObject.getString(stringColumnName);
        }
        return stringColumnTranslated;
    }
}
