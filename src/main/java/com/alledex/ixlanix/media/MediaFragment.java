/*
 * Loads the media items of one Parse table into the grid and keeps the result in a static
 * per-table cache, so later instances skip the query. On a first load it also broadcasts a badge
 * update and records the load time in preferences. The query result becomes MediaPhoto items that
 * are handed to setAdapter.
 */
package com.alledex.ixlanix.media;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.GridView;

import com.alledex.common.GlobalConstants;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.IxlaNixApplication;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseMedia;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaFragment extends CommonGridFragment {

    private static final String TAG = MediaFragment.class.getCanonicalName();
    /**
     * Keyed by getTableName() and static, so it outlives each fragment; the stored value is the
     * very list the fragment appended to.
     */
    private static HashMap<String, ArrayList<MediaPhoto>> mediaCache = new HashMap<>();

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void loadObjects() {

        if(mediaCache.get(getTableName()) == null) {

            SharedDialogs.showProgressDialogIosStyle(parentActivity);

            // Update notification counter
            Intent intent = new Intent(GlobalConstants.UPDATE_BADGE_EVENT);
            intent.putExtra("tableName", getTableName());
            LocalBroadcastManager.getInstance(IxlaNixApplication.instance).sendBroadcast(intent);

            // Store current time in preferences
            Prefs.putLong(getTableName() + GlobalConstants.PREF_MEDIA_LAST_TIMESTAMP, System.currentTimeMillis());

            ParseQuery<ParseObject> query = ParseQuery.getQuery(getTableName());
            // Most recently updated records come first in the grid.
            query.addDescendingOrder("updatedAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // The dialog is dismissed on both outcomes; on error the grid gets no adapter.
                    SharedDialogs.dismissDialog();
                    if (e != null) {
                        SharedDialogs.showAlertDialogOnParseException(parentActivity, "loadObjects", e);
                    } else {
                        Log.d(TAG, "loaded ParseMedia list");

                        for (ParseObject objectParse : list) {
                            ParseMedia parseMedia = new ParseMedia(objectParse);
                            MediaPhoto mediaPhoto = new MediaPhoto(parseMedia);
                            globalList.add(mediaPhoto);
                        }

                        // Cached only on success, so a failed load is retried the next time.
                        mediaCache.put(getTableName(), globalList);

                        setAdapter();
                    }
                }
            });
        }else{
            // Reuses the cached list object itself, not a copy.
            globalList = mediaCache.get(getTableName());
            setAdapter();
        }

    }

    @Override
    protected void setAdapter() {
        this.gridView = (GridView) mRootView.findViewById(R.id.pictures_container);
        this.customGridAdapter = new MediaPhotosAdapter(parentActivity, R.layout.media_photo_item, this.globalList);
        // This must come before changeSelectBitmapColor, which builds the shared check bitmap from
        // the activity before the grid asks for rows. The final call makes every item's flag match
        // the fragment's mode and clears selections when that mode is off.
        customGridAdapter.setParentActivity(parentActivity);
        customGridAdapter.changeSelectBitmapColor();
        this.gridView.setAdapter(customGridAdapter);
        customGridAdapter.setIsGridSelectable(this.isGridSelectable);
    }

}
