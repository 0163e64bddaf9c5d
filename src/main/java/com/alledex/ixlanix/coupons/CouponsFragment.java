/*
 * Shows the coupons of one table in a single-column grid. loadObjects first checks a static map
 * keyed by table name, and on a hit it reuses the cached list. On a miss it shows a progress
 * dialog, broadcasts a badge update for the table and records the request time. It then queries
 * that table in the background, most recently updated first, and turns each result into a
 * MediaPhoto. Both paths end in setAdapter, which builds a CouponsAdapter over globalList and
 * attaches it to the grid.
 */
package com.alledex.ixlanix.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alledex.common.GlobalConstants;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.IxlaNixApplication;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseCoupon;
import com.alledex.ixlanix.media.CommonGridFragment;
import com.alledex.ixlanix.media.MediaPhoto;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponsFragment extends CommonGridFragment {
    private static final String TAG = CouponsFragment.class.getCanonicalName();

    @Override
    public String getFragmentName(){
        return TAG;
    }


    /**
     * Static, so entries outlive fragment instances; an entry is added only after a successful
     * query, so a failed query leaves none and the next load queries again.
     */
    private static HashMap< String , ArrayList< MediaPhoto >> couponsCache = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(mLayoutId, container, false);
        mRootView = (ViewGroup)v;

        GridView gridView = (GridView) mRootView.findViewById(R.id.pictures_container);
        // One column makes each coupon take a full-width row.
        gridView.setNumColumns(1);
        // mRootView must be assigned before this and before setAdapter, which finds the grid
        // through it.
        customOnCreateView();

        return v;
    }

    @Override
    protected void loadObjects(){
        ArrayList< MediaPhoto > objects = couponsCache.get(getTableName());
        if (objects == null) {
            SharedDialogs.showProgressDialogIosStyle(parentActivity);
            // Instantiate Intent
            Intent intent = new Intent(GlobalConstants.UPDATE_BADGE_EVENT);
            // Add data to it, in this case a String
            intent.putExtra("tableName", getTableName());
            // Send the broadcast
            LocalBroadcastManager.getInstance(IxlaNixApplication.instance).sendBroadcast(intent);

            // Stored when the request starts, under the table name plus PREF_COUPONS_LAST_TIMESTAMP, so
            // a failed query still updates it.
            Prefs.putLong(getTableName() + GlobalConstants.PREF_COUPONS_LAST_TIMESTAMP, System.currentTimeMillis());

            ParseQuery<ParseObject> mQuery = ParseQuery.getQuery(getTableName());
            mQuery.addDescendingOrder("updatedAt");
            mQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {

                    // The dialog is dismissed before either outcome is handled, so it also closes
                    // on error.
                    SharedDialogs.dismissDialog();
                    if (e != null)
                        SharedDialogs.showAlertDialogOnParseException(parentActivity, "loadObjects", e);
                    else {
                        Log.d(TAG, "loaded ParseCoupon list");
                        for (ParseObject po : list) {
                            ParseCoupon pCoupon = new ParseCoupon(po);
                            MediaPhoto mediaPhoto = new MediaPhoto(pCoupon);
                            // Results are appended to whatever globalList already holds.
                            globalList.add(mediaPhoto);
                        }
                        // The map stores the globalList instance itself, so the cache and this
                        // fragment share one list.
                        couponsCache.put(getTableName(), globalList);
                        setAdapter();
                    }
                }
            });
        }
        else {
            // A cache hit shows the stored list at once, with no dialog, broadcast or timestamp
            // update.
            globalList = couponsCache.get(getTableName());
            setAdapter();
        }
    }

    @Override
        protected void setAdapter(){
        gridView = (GridView) mRootView.findViewById(R.id.pictures_container);
        int layoutResourceId = R.layout.coupons_item;
        customGridAdapter = new CouponsAdapter(parentActivity, layoutResourceId, globalList);
        customGridAdapter.setParentActivity(parentActivity);
        customGridAdapter.changeSelectBitmapColor();
        gridView.setAdapter(customGridAdapter);
        // The selectable flag is set after the adapter is attached; getView copies it into each
        // item every time a row is bound.
        customGridAdapter.setIsGridSelectable(isGridSelectable);

    }
}
