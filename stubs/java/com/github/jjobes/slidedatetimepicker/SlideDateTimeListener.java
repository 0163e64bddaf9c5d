// Stand-in for jjobes' SlideDateTimeListener: told the date and time picked, or that the picker was cancelled.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * The library declares this as an abstract class, where onDateTimeCancel is optional.
 */
public interface SlideDateTimeListener {
    void onDateTimeSet(Date date);
    void onDateTimeCancel();
}
