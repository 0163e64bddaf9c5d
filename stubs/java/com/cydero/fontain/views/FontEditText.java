// Stand-in for Fontain's FontEditText: an EditText in Fontain's typeface, keeping the layout's text style (bold, italic).
package com.cydero.fontain.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cydero.fontain.Fontain;

public class FontEditText extends EditText {

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Fontain.getDefaultTypeface();
        if (typeface != null) setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }
}
