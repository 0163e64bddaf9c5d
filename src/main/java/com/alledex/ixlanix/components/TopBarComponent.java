/*
 * Wires up a top bar that sits inside the root view passed in. Every method looks up its child
 * views in that root by id on each call, so the root must already contain the bar's layout. The
 * back area closes the owning activity and the title text is set directly. The plus area is made
 * visible only when a listener is attached, and both icons can be recolored by building new
 * bitmaps.
 */
package com.alledex.ixlanix.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alledex.common.ImageUtils;
import com.alledex.ixlanix.R;
import com.cydero.fontain.views.FontTextView;

public class TopBarComponent{

    private Activity parentActivity;
    private ViewGroup rootView;

    public TopBarComponent(Activity parentActivity, ViewGroup rootView) {
        this.parentActivity = parentActivity;
        this.rootView = rootView;
    }

    public void setListenerBackButton(){
        RelativeLayout backButtonTouchArea = (RelativeLayout) rootView.findViewById(R.id.back_button_touch_area);
        backButtonTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity passed to the constructor is the whole back action; nothing
                // else is done here.
                parentActivity.finish();
            }
        });
    }

    public void setTitle(String text){
        FontTextView title = (FontTextView) rootView.findViewById(R.id.title);
        title.setText(text);
    }

    public void changeButtonsColor(int newColor){
        int initColor;

        //get back icon and change its color
        initColor = Color.parseColor("#FFFFFFFF");
        Bitmap backIcon = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.back_arrow, initColor, newColor);
        ImageView backImageView = (ImageView) rootView.findViewById(R.id.back_button);
        // The view gets a newly built bitmap on every call, so calling this again with another
        // color replaces the previous result.
        backImageView.setImageBitmap(backIcon);

        //get plus icon and change its color
        initColor = Color.parseColor("#F49623");
        Bitmap plusIcon = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.plus_icon, initColor, newColor);
        ImageView plusImageView = (ImageView) rootView.findViewById(R.id.plus_button);
        plusImageView.setImageBitmap(plusIcon);
    }

    public void setListenerPlusButton(View.OnClickListener onClickListener){
        RelativeLayout plusButtonTouchArea = (RelativeLayout) rootView.findViewById(R.id.plus_button_touch_area);
        // Visibility is set in the same call as the listener, which ties showing the plus button
        // to giving it a click handler.
        plusButtonTouchArea.setVisibility(View.VISIBLE);
        plusButtonTouchArea.setOnClickListener(onClickListener);
    }
}
