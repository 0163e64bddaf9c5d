/*
 * Parse subclass holding app-wide settings: branding (colors, font, background), contact and
 * payment or store identifiers, and feature flags. Most getters read their column directly, while
 * share text and iBeacon text go through ParseHelper so a per-language column wins over the base
 * one. As with any ParseObject subclass, Parse must have it registered before queries return this
 * type.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * The annotation string must match the server-side class name exactly; changing its spelling
 * points the subclass at a different class.
 */
@ParseClassName("GobalSettings")
public class ParseGlobalSettings extends ParseObject {

    private static final String SHARE_TEXT_TRANSLATED = "ShareText";
    private static final String IBEACON_TRANSLATED = "iBeacon";

    public ParseFile getBackgroundImage() {
        return getParseFile("BackgroundImage");
    }

    public String getBusinessName() {
        return getString("BusinessName");
    }

    /**
     * Parse's getBoolean yields false for an absent column, so an unset flag here and in the other
     * is-methods reads as disabled.
     */
    public boolean isCreditsAvailable() {
        return getBoolean("CreditsAvailable");
    }

    public String getEmailSupport()
    {
        return getString("EmailSupport");
    }

    public String getFacebookID() {
        return getString("FacebookID");
    }

    public String getFontName() {
        return getString("FontName");
    }

    public String getMailgunID() {
        return getString("MailgunID");
    }

    public String getMainColor() {
        return getString("MainColor");
    }

    public String getSecondaryColor() {
        return getString("SecondaryColor");
    }

    public ParseFile getSharePhoto() {
        return getParseFile("SharePhoto");
    }

    public String getShareText() {
        return ParseHelper.getTranslatedString(this, SHARE_TEXT_TRANSLATED);
    }

    public boolean isShopActivated() {
        return getBoolean("ShopActivated");
    }

    public String getStripePublicKey() {
        return getString("StripePublicKey");
    }

    public String getAmazonBucketName() {
        return getString("AmazonBucketName");
    }

    public String getGoogleStoreID() {
        return getString("GoogleStoreID");
    }

    /**
     * Returned as one string, not a list; any splitting into separate IDs is left to the caller.
     */
    public String getBeaconIDArray() {
        return getString("iBeaconIDArray");
    }

    /**
     * Passes the base name "iBeacon", so a column such as iBeacon_fr overrides it on a French
     * device.
     */
    public String getIBeacon() {
        return ParseHelper.getTranslatedString(this, IBEACON_TRANSLATED);
    }

    public boolean isPaymentRequired() {
        return getBoolean("PaymentRequired");
    }
}
