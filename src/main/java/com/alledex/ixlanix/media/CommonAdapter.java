/*
 * Backs a media grid with a shared list of MediaPhoto items, keeps the adapter's select mode in
 * step with each item's flags, and builds one recolored check bitmap that every row reuses.
 * setParentActivity must run before changeSelectBitmapColor, because the bitmap is made from that
 * activity.
 */
package com.alledex.ixlanix.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import com.alledex.common.ImageUtils;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;

import java.util.ArrayList;

public class CommonAdapter extends ArrayAdapter<MediaPhoto> {

    protected Context context;
    protected Activity parentActivity;
    protected int layoutResourceId;
    protected boolean isGridSelectable;
    protected ArrayList<MediaPhoto> data = null;
    /**
     * Static, so one bitmap serves every adapter instance; it stays null until
     * changeSelectBitmapColor runs.
     */
    protected static Bitmap bitmapSelect = null;

    public CommonAdapter(Context context, int layoutResourceId, ArrayList<MediaPhoto> data) {
        super(context, layoutResourceId, data);
        this.isGridSelectable = false;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Turning select mode off also clears every selection, so re-entering the mode starts with
     * nothing ticked.
     */
    public void setIsGridSelectable(boolean isGridSelectable){
        this.isGridSelectable = isGridSelectable;
        for(MediaPhoto mediaPhoto : data){
            mediaPhoto.setGridSelectable(isGridSelectable);
            if(!isGridSelectable){
                mediaPhoto.setSelected(false);
            }
        }
    }

    public void setParentActivity(Activity parentActivity){
        this.parentActivity = parentActivity;
    }

    public void changeSelectBitmapColor(){
        // Built only once per process: later calls keep the first bitmap even if MAIN_COLOR has
        // changed.
        if(bitmapSelect == null) {
            int originalColor = Color.parseColor("#60AC5C");
            int newColor = GlobalSharedData.MAIN_COLOR;
            bitmapSelect = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.media_icon_selected, originalColor, newColor);
        }
    }

}
