// Stand-in for the Fontain library: init picks the app's default typeface from the settings' font name.
package com.cydero.fontain;

import android.content.Context;
import android.graphics.Typeface;

public class Fontain {

    private static Typeface defaultTypeface;

    public static void init(Context context, String fontName) {
        defaultTypeface = Typeface.create(fontName, Typeface.NORMAL);
    }

    /** null until init ran: views then keep the system typeface. */
    public static Typeface getDefaultTypeface() { return defaultTypeface; }
}
