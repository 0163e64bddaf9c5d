/*
 * Shows a home screen built from one row of the Parse table named by getTableName(): a slide show
 * of remote images, a motto, a description, contact rows and link buttons. loadObjects takes the
 * row from a static cache or fetches it in the background, stores it in info and calls
 * updateViews, which posts all view setup to the UI thread. Inside that runnable, setContact must
 * run before updateContactImages, because it assigns the container fields that the icon code
 * searches. startSlideShow builds the image adapter, and onStop later shuts that adapter down.
 */
package com.alledex.ixlanix.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alledex.common.ImageUtils;
import com.alledex.common.InfoUtils;
import com.alledex.common.SharedDialogs;
import com.alledex.common.Utils;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseInfo;
import com.marvinlabs.widget.slideshow.SlideShowAdapter;
import com.marvinlabs.widget.slideshow.SlideShowView;
import com.marvinlabs.widget.slideshow.picasso.GenericPicassoBitmapAdapter;
import com.marvinlabs.widget.slideshow.picasso.PicassoRemoteBitmapAdapter;
import com.marvinlabs.widget.slideshow.transition.SlideTransitionFactory;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private final static String TAG = HomeFragment.class.getCanonicalName();

    /**
     * Static, so a row fetched once is reused by every later instance that asks for the same table
     * name, until the process ends. No code here removes entries.
     */
    private static HashMap<String, ParseInfo> homeCache = new HashMap<String, ParseInfo>();

    private LinearLayout addressContainer;
    private LinearLayout emailContainer;
    private LinearLayout websiteContainer;
    private LinearLayout phoneContainer;
    private SlideShowView slideShowView;

    /**
     * Set by loadObjects before updateViews runs. Every set* method and every click handler reads
     * it and assumes it is non-null.
     */
    private ParseInfo info;
    /**
     * Null when the row has no image list. Otherwise it holds the remote-image adapter that onStop
     * shuts down.
     */
    private SlideShowAdapter adapter;

    @Override
    protected void customOnCreateView() {
        loadObjects();
    }

    private void updateViews() {

        // This method can be called from the Parse callback as well as directly, so all view work
        // is posted through runOnUiThread rather than done in place.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RelativeLayout slideShowContainer = (RelativeLayout) mRootView.findViewById(R.id.slideshow_container);
                // The slide show area is made visible only here, once data exists.
                slideShowContainer.setVisibility(View.VISIBLE);


                // get slide show object
                slideShowView = (SlideShowView) mRootView.findViewById(R.id.slideshow);
                slideShowView.setSelected(false);

                setSlideShowTexts();
                setBottomBar();
                setDescription();
                // Must come before updateContactImages, which calls findViewById on the four
                // container fields that setContact assigns.
                setContact();
                updateContactImages();

                startSlideShow();
            }
        });
    }

    private void loadObjects() {

        // On a cache miss, a progress dialog covers the background query and is dismissed in the
        // callback on both failure and success. On a hit, the views are filled at once with no
        // dialog.
        if (homeCache.get(getTableName()) == null){

            SharedDialogs.showProgressDialogIosStyle(parentActivity);

            ParseQuery<ParseObject> query = ParseQuery.getQuery(getTableName());

            // Only one row is returned and no ordering is added to the query, so with several rows
            // the code does not choose which one is shown.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    SharedDialogs.dismissProgressDialogIosStyle();

                    if (e != null) {
                        // On failure nothing is cached and info is left unchanged, so a later
                        // creation of this fragment runs the query again.
                        SharedDialogs.showAlertDialogOnParseException(parentActivity, "loadInfo", e);
                    } else {
                        Log.d(TAG, "loaded Info");
                        info = new ParseInfo(object);

                        // Keyed by the same table name used for the query, so the next instance
                        // for that table skips the network.
                        homeCache.put(getTableName(), info);
                        updateViews();
                    }
                }
            });

        } else {
            info = homeCache.get(getTableName());
            updateViews();
        }
    }

    /**
     * Builds each of the four icons from its drawable, with pixels of originalColor replaced by
     * MAIN_COLOR, so the icons follow the app's main color. The same color pair serves all four
     * drawables.
     */
    private void updateContactImages() {

        // address icon
        ImageView iconAddress = (ImageView) addressContainer.findViewById(R.id.icon_address);
        int originalColor = Color.parseColor("#399EBB");
        int newColor = GlobalSharedData.MAIN_COLOR;
        Bitmap bitmap = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.icon_address, originalColor, newColor);
        iconAddress.setImageBitmap(bitmap);

        // email icon
        ImageView iconEmail = (ImageView) emailContainer.findViewById(R.id.icon_email);
        bitmap = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.icon_email_support, originalColor, newColor);
        iconEmail.setImageBitmap(bitmap);

        // website icon
        ImageView iconWebsite = (ImageView) websiteContainer.findViewById(R.id.icon_website);
        bitmap = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.icon_website, originalColor, newColor);
        iconWebsite.setImageBitmap(bitmap);

        // phone icon
        ImageView iconPhone = (ImageView) phoneContainer.findViewById(R.id.icon_phone);
        bitmap = ImageUtils.createBitmapAndReplaceColor(parentActivity, R.drawable.icon_phone, originalColor, newColor);
        iconPhone.setImageBitmap(bitmap);

    }

    /**
     * Each contact row is hidden when its field is missing and otherwise shown with its text. The
     * row references are kept in fields for updateContactImages. The click handlers read info when
     * clicked, not when attached.
     */
    private void setContact() {

        addressContainer = (LinearLayout) mRootView.findViewById(R.id.container_address);
        if (! info.hasAddress() ) {
            addressContainer.setVisibility(View.GONE);
        } else {
            addressContainer.setVisibility(View.VISIBLE);
            TextView text = (TextView) mRootView.findViewById(R.id.text_address);
            text.setText(info.getAddress());
        }

        emailContainer = (LinearLayout) mRootView.findViewById(R.id.container_email);
        if (! info.hasEmailSupport() ) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailContainer.setVisibility(View.VISIBLE);
            TextView text = (TextView) mRootView.findViewById(R.id.text_email);
            text.setText(info.getEmailSupport());
        }

        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoUtils.openSendEmailDialog(parentActivity, info.getEmailSupport());
            }
        });

        websiteContainer = (LinearLayout) mRootView.findViewById(R.id.container_website);
        if (! info.hasWebsiteURL() ) {
            websiteContainer.setVisibility(View.GONE);
        } else {
            websiteContainer.setVisibility(View.VISIBLE);
            TextView text = (TextView) mRootView.findViewById(R.id.text_website);
            text.setText(info.getWebsiteURL());
        }

        websiteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoUtils.openBrowser(parentActivity, info.getWebsiteURL());
            }
        });

        phoneContainer = (LinearLayout) mRootView.findViewById(R.id.container_phone);
        if (! info.hasPhonenumber() ) {
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneContainer.setVisibility(View.VISIBLE);
            TextView text = (TextView) mRootView.findViewById(R.id.text_phone);
            text.setText(info.getPhonenumber());
        }

        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoUtils.openCallNumberDialog(parentActivity, info.getPhonenumber());
            }
        });
    }

    private void setDescription() {

        TextView text = (TextView) mRootView.findViewById(R.id.text_description);
        // Visibility is set in both branches, so the view's state always matches the current row.
        if (! info.hasDescription() ) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(info.getDescription());
            text.setVisibility(View.VISIBLE);
        }
    }

    private SlideShowView.OnSlideClickListener slideClickListener = new SlideShowView.OnSlideClickListener() {
        @Override
        public void onItemClick(SlideShowView parent, int position) {
        }
    };


    /**
     * A button gets a click handler only when its link exists. The visibility pass at the end
     * decides which buttons are shown. The outer bar container is made visible even when the inner
     * icon strip ends up hidden.
     */
    private void setBottomBar() {

        ImageView facebookButton = (ImageView) mRootView.findViewById(R.id.icon_facebook);
        if (! info.hasFbURL() ) {
            facebookButton.setVisibility(View.GONE);
        } else {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openBrowser(parentActivity, info.getFbURL());
                }
            });
        }

        ImageView twitterButton = (ImageView) mRootView.findViewById(R.id.icon_twitter);
        if (! info.hasTwitterURL() ) {
            twitterButton.setVisibility(View.GONE);
        } else {
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openBrowser(parentActivity, info.getTwitterURL());
                }
            });
        }

        ImageView instagramButton = (ImageView) mRootView.findViewById(R.id.icon_instagram);
        if (! info.hasInstagramURL() ) {
            instagramButton.setVisibility(View.GONE);
        } else {
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openBrowser(parentActivity, info.getInstagramURL());
                }
            });
        }

        RelativeLayout bottomBarContainer = (RelativeLayout) mRootView.findViewById(R.id.home_bottom_bar_container);
        bottomBarContainer.setVisibility(View.VISIBLE);


        // set bottom bar color
        RelativeLayout bottomBarIconsContainer = (RelativeLayout) mRootView.findViewById(R.id.bottom_bar_icons_container);
        // The strip background follows MAIN_COLOR, the same color used for the recolored contact
        // icons.
        bottomBarIconsContainer.setBackgroundColor(GlobalSharedData.MAIN_COLOR);

      // With none of the three links, the whole strip is hidden. With at least one, each button's
      // visibility is set again from its own check, so present buttons become VISIBLE and missing
      // ones stay GONE.
      if ( !(info.hasFbURL()) && !(info.hasTwitterURL()) && !(info.hasInstagramURL())) {
            bottomBarIconsContainer.setVisibility(View.GONE);
        } else {

            if (! info.hasFbURL() ) {
                facebookButton.setVisibility(View.GONE);
            } else {
                facebookButton.setVisibility(View.VISIBLE);
            }
            if (! info.hasTwitterURL() ) {
                twitterButton.setVisibility(View.GONE);
            } else {
                twitterButton.setVisibility(View.VISIBLE);
            }
            if (! info.hasInstagramURL() ) {
                instagramButton.setVisibility(View.GONE);
            } else {
                instagramButton.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setSlideShowTexts() {
        String strMotto = info.getMotto();

        TextView mottoView = (TextView) mRootView.findViewById(R.id.motto);

        // A missing or zero-length motto hides both the container and the text view.
        if (strMotto == null || strMotto.length() == 0) {
            LinearLayout mottoContainer = (LinearLayout) mRootView.findViewById(R.id.motto_container);
            mottoContainer.setVisibility(View.GONE);
            mottoView.setVisibility(View.GONE);
        } else {
            mottoView.setText(strMotto);
            // Selecting the text view is what starts a marquee scroll when its layout uses marquee
            // ellipsizing.
            mottoView.setSelected(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {

        // The cast needs the adapter from createPicassoRemoteAdapter to be a
        // GenericPicassoBitmapAdapter, the type that declares shutdown. The shutdown happens
        // before super.onStop.
        if (adapter != null) {
            ((GenericPicassoBitmapAdapter) adapter).shutdown();
        }
        super.onStop();
    }

    private SlideShowView.OnSlideShowEventListener slideShowListener = new SlideShowView.OnSlideShowEventListener() {
        @Override
        public void beforeSlideShown(SlideShowView parent, int position) {
            Log.d("SlideShowDemo", "OnSlideShowEventListener.beforeSlideShown: " + position);
        }

        @Override
        public void onSlideShown(SlideShowView parent, int position) {
            Log.d("SlideShowDemo", "OnSlideShowEventListener.onSlideShown: " + position);
        }

        @Override
        public void beforeSlideHidden(SlideShowView parent, int position) {
            Log.d("SlideShowDemo", "OnSlideShowEventListener.beforeSlideHidden: " + position);
        }

        @Override
        public void onSlideHidden(SlideShowView parent, int position) {
            Log.d("SlideShowDemo", "OnSlideShowEventListener.onSlideHidden: " + position);
        }
    };

    /**
     * Turns the row's image files into URL strings, in list order, for the remote adapter. A null
     * list leaves adapter null, so startSlideShow skips playback. An empty list gives an adapter
     * with no slides.
     */
    private void createPicassoRemoteAdapter() {

        List<ParseFile> listOfParseFiles = info.getImagesArray();
        if (listOfParseFiles == null) {
            adapter = null;
        } else {
            String[] slideUrls = new String[listOfParseFiles.size()];

            int count = 0;
            // The counter fills the array by position. For example, three files give slideUrls[0],
            // slideUrls[1] and slideUrls[2], and count ends at 3, which equals the array length.
            for (ParseFile parseFile: listOfParseFiles){
                slideUrls[count] = parseFile.getUrl();
                count++;
            }

            adapter = new PicassoRemoteBitmapAdapter(parentActivity, Arrays.asList(slideUrls));
        }


    }


    private void startSlideShow() {

        createPicassoRemoteAdapter();

        // With no image list there is no adapter, and the slide show view is left visible but
        // never played.
        if (adapter != null) {

            slideShowView.setAdapter(adapter);
            slideShowView.setTransitionFactory(new SlideTransitionFactory());
            // Both listeners are set to null, so slide events and slide clicks are not reported to
            // this fragment.
            slideShowView.setOnSlideShowEventListener(null);
            slideShowView.setOnSlideClickListener(null);
            slideShowView.play();
        }
    }

    @Override
    public String getFragmentName() {
        // Returns the canonical class name held in TAG, the same string used as the log tag.
        return TAG;
    }
}
