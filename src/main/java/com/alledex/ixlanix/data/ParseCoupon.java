/*
 * Wraps a coupon record from Parse, reading its image file, translated title and server
 * timestamps. Both image getters re-read the "Image" file on each call and return null when the
 * coupon has none.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

public class ParseCoupon {

    private static final String TITLE_TRANSLATED = "Title";

    /**
     * Package-private, unlike the sibling wrappers' private field, so classes in this package can
     * reach the raw record.
     */
    ParseObject parseObject;

    public ParseCoupon(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getImageURL() {
        ParseFile parseFile = this.parseObject.getParseFile("Image");
        return parseFile == null ? null : parseFile.getUrl();
    }

    public String getImageName() {
        ParseFile parseFile = this.parseObject.getParseFile("Image");
        return parseFile == null ? null : parseFile.getName();
    }

    public String getTitle() {
        return ParseHelper.getTranslatedString(parseObject, TITLE_TRANSLATED);
    }

    public Date getCreatedAt() { return parseObject.getCreatedAt(); }

    public Date getUpdatedAt() { return parseObject.getUpdatedAt(); }
}
