package com.alledex.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date getDateFromString(String dateAsString) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The input
        // is a date only in dd.MM.yyyy; noon is appended because hh with aa is a 12-hour clock, and
        // its English marker is read in English whatever the device's language. If parsing fails,
        // the current time is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss aa", Locale.ENGLISH);
        Date date = new Date();
        try {
            date = sdf.parse(dateAsString + " 12:00:00 PM");
        } catch (Exception ex) {
            Utils.logException(ex);
        }
        return (date);
    }

    public static String getStringFromDate(Date date) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss aa");
        // "N/A" is returned when formatting throws, for example on a null date.
        String result = GlobalConstants.COMPONENT_NOT_AVAILABLE;
        try {
            result = sdf1.format(date);
        } catch (Exception ex) {
            Utils.logException(ex);
        }
        return (result);
    }

    //for dates on coupons
    public static String getStringFromDateForCoupons(Date date) {
        // Day, month and year only, with no time.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        String result = GlobalConstants.COMPONENT_NOT_AVAILABLE;
        try {
            result = sdf1.format(date);
        } catch (Exception ex) {
            Utils.logException(ex);
        }
        return (result);
    }

    //for dates on bookings
    public static String getStringFromDateForBooking(Date date) {
        // 12-hour time with an AM/PM marker and no seconds.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        String result = GlobalConstants.COMPONENT_NOT_AVAILABLE;
        try {
            result = sdf1.format(date);
        } catch (Exception ex) {
            Utils.logException(ex);
        }
        return (result);
    }

}
