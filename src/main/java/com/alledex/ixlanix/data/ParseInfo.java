/*
 * Wraps a business information record from Parse: contact details, social links, opening hours,
 * images and a translated title, motto and description. Plain columns are read directly, the three
 * text columns go through ParseHelper, and each has-method reports whether its field holds a
 * non-empty string so callers can skip empty entries.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

public class ParseInfo {

    private static final String DESCRIPTION_TRANSLATED = "Description";
    private static final String MOTTO_TRANSLATED = "Motto";
    private static final String TITLE_TRANSLATED = "Title";

    private ParseObject parseObject;

    public ParseInfo(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getAddress() {
        return parseObject.getString("Address");
    }

    public String getDescription() {
        return ParseHelper.getTranslatedString(parseObject, DESCRIPTION_TRANSLATED);
    }

    public String getEmailSupport() {
        return parseObject.getString("EmailSupport");
    }

    public String getFbURL() {
        return parseObject.getString("FbURL");
    }

    public List<ParseFile> getImagesArray() {
        // Unchecked cast of the array column; null means the record has no ImagesArray value.
        return (List<ParseFile>) parseObject.get("ImagesArray");
    }

    public String getInstagramURL() {
        return parseObject.getString("InstagramURL");
    }

    public String getMotto() {
        return ParseHelper.getTranslatedString(parseObject, MOTTO_TRANSLATED);
    }

    public String getOpenHours() {
        return parseObject.getString("OpenHours");
    }

    public String getPhonenumber() {
        return parseObject.getString("Phonenumber");
    }

    public String getTitle() {
        return ParseHelper.getTranslatedString(parseObject, TITLE_TRANSLATED);
    }

    public String getTwitterURL() {
        return parseObject.getString("TwitterURL");
    }

    public String getWebsiteURL() {
        return parseObject.getString("WebsiteURL");
    }

    public boolean hasFbURL() {
        // Both null and "" count as absent here and in the other has-methods; each getter is
        // called twice, reading the same record both times.
        return getFbURL() != null && getFbURL().length() > 0;
    }

    public boolean hasTwitterURL() {
        return getTwitterURL() != null && getTwitterURL().length() > 0;
    }

    public boolean hasInstagramURL() {
        return getInstagramURL() != null && getInstagramURL().length() > 0;
    }

    public boolean hasDescription() {
        // The description comes through ParseHelper, which falls back only on null: if
        // Description_de is "" on a German device, the base Description is never read and this
        // returns false.
        return getDescription() != null && getDescription().length() > 0;
    }

    public boolean hasAddress() {
        return getAddress() != null && getAddress().length() > 0;
    }

    public boolean hasEmailSupport() {
        return getEmailSupport() != null && getEmailSupport().length() > 0;
    }

    public boolean hasWebsiteURL() {
        return getWebsiteURL() != null && getWebsiteURL().length() > 0;
    }

    public boolean hasPhonenumber() {
        return getPhonenumber() != null && getPhonenumber().length() > 0;
    }
}
