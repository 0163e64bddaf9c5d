/*
 * Shared string constants: preference keys, image and temporary file names, share texts and event
 * names.
 */
package com.alledex.common;

public class GlobalConstants {

    public static final String PREF_COUPONS_LAST_TIMESTAMP = "couponsLastTimestamp";
    public static final String PREF_MEDIA_LAST_TIMESTAMP = "mediaLastTimestamp";

    public static final String BACKGROUND_PHOTO_FILE_NAME_FILTERED ="menu_photo_filtered.jpg";
    public static final String BACKGROUND_PHOTO_FILE_NAME_ORIGINAL ="menu_photo_original.jpg";
    public static final String TEMP_FILE_NAME ="temporary.jpg";
    public static final String SHARE_PHOTO_FILE_NAME ="share_photo.jpg";
    public static final String NEW_TEMP_FILE_NAME = "temporary.file";

    /**
     * Placeholder the DateUtils formatters return when formatting fails.
     */
    public static final String COMPONENT_NOT_AVAILABLE = "N/A";

    public static String TEXT_SHARE_TO = "share to";
    public static String TEXT_SHARE_WITH_LOVE = "share with love";

    public static String SP_EMAIL_SUBSCRIBED_OBJECT_ID = "email.subscribed.object.id";
    /**
     * This default is the four-letter text "null", not a null reference.
     */
    public static String SP_EMAIL_SUBSCRIBED_OBJECT_ID_DEFAULT_VALUE = "null";

    public static String LOCAL_EVENT = "local_event";
    public static String UPDATE_BADGE_EVENT = "update_badge_event";


}
