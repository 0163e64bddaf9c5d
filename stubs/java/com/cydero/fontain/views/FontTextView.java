// Stand-in for Fontain's FontTextView: a TextView in Fontain's typeface, keeping the layout's text style (bold, italic).
package com.cydero.fontain.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydero.fontain.Fontain;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Fontain.getDefaultTypeface();
        if (typeface != null) setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }
}
