/*
 * Shows a grid of media items that switches between viewing and selecting, with a bottom bar that
 * saves or shares the selected photos. Subclasses fill globalList and build customGridAdapter in
 * loadObjects and setAdapter; the toggle and both bottom-bar buttons then act on that list. Saving
 * is a chain. savePhotos resets the run state, and downloadPhoto starts one async download for the
 * next selected item. Each callback advances photosGlobalCounter and calls downloadPhoto again
 * until no selected item is left, then the chain reports, shares, or clears the selection.
 */
package com.alledex.ixlanix.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alledex.common.ApplicationContext;
import com.alledex.common.GlobalConstants;
import com.alledex.common.GlobalUtils;
import com.alledex.common.Log;
import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.fragments.BaseFragment;
import com.alledex.karry.loaders.DownloadPhotoAsyncTask;
import com.alledex.karry.loaders.LoaderCallback;
import com.alledex.karry.loaders.LoaderObject;
import com.cydero.fontain.views.FontTextView;

import java.util.ArrayList;

public abstract class CommonGridFragment extends BaseFragment {

    private static final String TAG = CommonGridFragment.class.getCanonicalName();
    protected ViewGroup mRootView;
    protected GridView gridView;
    protected boolean isGridSelectable = false;
    protected CommonAdapter customGridAdapter;
    protected ArrayList<MediaPhoto> globalList = new ArrayList<MediaPhoto>();
    protected LinearLayout bottomBarContainer;
    protected LinearLayout telechargerContainerLinear;
    protected LinearLayout partagerContainerLinear;
    private FontTextView actionBarRightButton;
    private String annuler, selectioner, loading, pleaseSelectPhoto, imagesSaved, errorSavingImages;
    /**
     * Index into globalList of the item being downloaded; downloadPhoto starts its search from
     * here.
     */
    private int photosGlobalCounter;
    /**
     * Turns false on any failed download, which makes the end of the chain show the error alert.
     */
    private boolean hasSavedPhotos = true;
    /**
     * When true, the end of a successful chain shares the photos instead of showing the saved
     * alert.
     */
    private boolean mustSharePhotos = false;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    protected abstract void loadObjects();
    protected abstract void setAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media, container, false);
        this.mRootView = (ViewGroup) v;
        customOnCreateView();
        return v;
    }

    /**
     * setStrings must run first, because the action bar button takes its label from annuler or
     * selectioner right away.
     */
    @Override
    protected void customOnCreateView(){
        setStrings();
        loadObjects();
        setVisibleActionBarRightButton();
        setBottomBarContainer();
    }

    /**
     * Stops at the first selected item; an empty list gives false.
     */
    private boolean hasItemsSelected(){
        boolean hasItemsSelected = false;

        for(MediaPhoto mediaPhoto : globalList){
            if(mediaPhoto.isSelected()){
                hasItemsSelected = true;
                break;
            }
        }
        return hasItemsSelected;
    }

    /**
     * Example with items 1 and 3 of five selected: counter 0 finds item 1 and downloads it. The
     * callback moves the counter to 2, and the next search finds item 3. The counter then becomes
     * 4, the last search finds nothing, and the chain ends.
     */
    private void downloadPhoto(){
        boolean downloadPhoto = false;
        String photoName = null;
        String photoURL = null;

        for(int i = photosGlobalCounter; i < globalList.size(); i++){
            MediaPhoto mediaPhoto = globalList.get(i);
            if(mediaPhoto.isSelected()){
                photoName = globalList.get(i).getPictureName();
                photoURL = globalList.get(i).getPictureURL();
                // Saved so the callback knows which item receives the returned Uri.
                photosGlobalCounter = i;
                downloadPhoto = true;
                break;
            }
        }

        if(downloadPhoto){
            DownloadPhotoAsyncTask downloadPhotoAsyncTask = new DownloadPhotoAsyncTask();
            downloadPhotoAsyncTask.execute(new LoaderCallback() {
                @Override
                public void callback(LoaderObject object) {
                    SharedDialogs.dismissDialog();
                    if(object.hasError()){
                        // One failure ends the whole run; items already downloaded keep their Uri.
                        hasSavedPhotos = false;
                        photosGlobalCounter = globalList.size();
                        Log.e(TAG, object.getParam().toString());
                        // Counter is past the end, so this only reports the error
                        downloadPhoto();
                    }else{
                        Uri uri = (Uri) object.getParam();
                        // Stored on the item so sharePhotos can attach the downloaded file later.
                        globalList.get(photosGlobalCounter).setUri(uri);
                        photosGlobalCounter++;
                        downloadPhoto();
                    }
                }
            }, photoURL, photoName, true);
        }else {
            // Reached when no selected item remains at or after the counter, including right after
            // an error.
            SharedDialogs.dismissDialog();
            if (!hasSavedPhotos) {
                SharedDialogs.showOkAlertDialog(parentActivity, errorSavingImages);
            } else {
                if(mustSharePhotos) {
                    sharePhotos();
                }else {
                    SharedDialogs.showOkAlertDialog(parentActivity, imagesSaved);
                    deselectAllSelectedPhotos();
                }

            }
        }
    }

    /**
     * Collects the Uri of every selected item, which the download chain has just filled in. For
     * videos the downloaded picture goes in as an image, and the video URL is added to the text,
     * one per line.
     */
    private void sharePhotos(){
        String bigSharingUrl = "";
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for(MediaPhoto mediaPhoto : globalList){
            if(mediaPhoto.isSelected()){
                imageUris.add(mediaPhoto.getUri());
                if(mediaPhoto.isVideo()){
                    bigSharingUrl += mediaPhoto.getVideoURL() + "\n";
                }
            }
        }
        GlobalUtils.shareTextAndListOfPhotos(parentActivity, imageUris, bigSharingUrl,
                GlobalConstants.TEXT_SHARE_WITH_LOVE);
    }

    /**
     * Resets the run state before each chain, since these fields keep their values from the
     * previous save or share.
     */
    private void savePhotos(boolean sharePhotos){
        this.mustSharePhotos = sharePhotos;
        this.hasSavedPhotos = true;
        this.photosGlobalCounter = 0;
        downloadPhoto();
    }

    /**
     * Refreshes the grid so the check marks disappear.
     */
    private void deselectAllSelectedPhotos(){
        for(MediaPhoto mediaPhoto : globalList){
            if(mediaPhoto.isSelected()){
                mediaPhoto.setSelected(false);
            }
        }
        customGridAdapter.notifyDataSetChanged();
    }

    private void setBottomBarContainer(){
        bottomBarContainer = (LinearLayout) mRootView.findViewById(R.id.media_bottom_bar_container);
        bottomBarContainer.setBackgroundColor(GlobalSharedData.MAIN_COLOR);

        telechargerContainerLinear = (LinearLayout) mRootView.findViewById(R.id.telecharger_container_linear);
        telechargerContainerLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog shown here is dismissed by downloadPhoto in each callback
                // and at the end of the chain.
                if(hasItemsSelected()){
                    SharedDialogs.showProgressDialogIosStyle(parentActivity);
                    savePhotos(false);
                }else{
                    SharedDialogs.showOkAlertDialog(parentActivity, pleaseSelectPhoto);
                }
            }
        });

        partagerContainerLinear = (LinearLayout) mRootView.findViewById(R.id.partager_container_linear);
        partagerContainerLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasItemsSelected()){
                    // Sharing runs the same download chain first, then shares once every selected
                    // item has a Uri.
                    savePhotos(true);
                }else{
                    SharedDialogs.showOkAlertDialog(parentActivity, pleaseSelectPhoto);
                }
            }
        });
    }

    private void setStrings() {
        this.loading = ApplicationContext.getContext().getResources().getString(R.string.loading);
        this.selectioner = ApplicationContext.getContext().getResources().getString(R.string.selectioner);
        this.annuler = ApplicationContext.getContext().getResources().getString(R.string.annuler);
        this.pleaseSelectPhoto = ApplicationContext.getContext().getResources().getString(R.string.please_select_photo);
        this.imagesSaved = ApplicationContext.getContext().getResources().getString(R.string.images_saved);
        this.errorSavingImages = ApplicationContext.getContext().getResources().getString(R.string.error_saving_images);
    }

    private void setVisibleActionBarRightButton(){
        this.actionBarRightButton = (FontTextView) actionBarView.findViewById(R.id.action_bar_right_button);
        this.actionBarRightButton.setTextColor(GlobalSharedData.MAIN_COLOR);
        this.actionBarRightButton.setVisibility(View.VISIBLE);

        this.actionBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips select mode. The adapter clears selections when the mode turns off, the
                // label swaps between annuler and selectioner, and the bottom bar shows only in
                // select mode.
                isGridSelectable = !isGridSelectable;
                customGridAdapter.setIsGridSelectable(isGridSelectable);
                updateActionBarRightButton();
                customGridAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        });
        updateActionBarRightButton();
    }

    private void updateActionBarRightButton(){
        if(isGridSelectable){
            this.actionBarRightButton.setText(annuler);
        }else{
            this.actionBarRightButton.setText(selectioner);
        }
    }

    private void updateBottomBar(){
        if(isGridSelectable){
            bottomBarContainer.setVisibility(View.VISIBLE);
        }else{
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

}
