/*
 * Renders each coupon as a row with its image, title and creation date, and lets the user either
 * toggle a selection on it or open it. getView inflates a row once and keeps a ViewHolder in the
 * row's tag. On every call it rebinds that holder to the item at the position: it copies the
 * adapter's grid-selectable flag into the item, resets the row, applies selection and overlay
 * state, fills the texts and starts image loading. The holder's click listener reads the holder's
 * current item, so a recycled row acts on whichever item it was last bound to. Selection state
 * lives on MediaPhoto, so it survives row recycling.
 */
package com.alledex.ixlanix.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alledex.common.ApplicationContext;
import com.alledex.common.DateUtils;
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.media.CommonAdapter;
import com.alledex.ixlanix.media.MediaPhoto;
import com.cydero.fontain.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;

public class CouponsAdapter extends CommonAdapter {
    private static final String TAG = CouponsAdapter.class.getCanonicalName();

    /**
     * Keeps the layout, context and list that getView uses; the context must be an Activity,
     * because getView casts it to get a layout inflater.
     */
    public CouponsAdapter(Context context, int resource, ArrayList<MediaPhoto> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        this.context = context;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        // Only a new row needs view lookups, icon recoloring and the parent activity; a recycled
        // row reuses the holder stored in its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.row = (RelativeLayout) row;
            holder.findViews();
            holder.changeSelectIconColor();
            holder.setParentActivity(parentActivity);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        MediaPhoto item = data.get(position);
        // The adapter-wide selectable flag is pushed into each item as it is bound, so the
        // holder's update methods and click listener read it from the item.
        item.setGridSelectable(isGridSelectable);
        holder.item = item;
        // The reset runs before the state updates and the image load: it hides the video icon and
        // shows the progress bar, so a recycled row does not keep the previous item's video icon
        // until the new load's callback runs.
        holder.resetContainer();
        holder.updateIsSelected();
        holder.updateIsGridSelectable();
        holder.updateTexts();
        holder.loadImage(context);


        // The same listener object is set on every bind; it always reads holder.item, so it
        // follows the rebinding.
        holder.row.setOnClickListener(holder.onClickListener);
        return row;
    }

    /**
     * Caches one row's child views and the item currently bound to it; findViews must run before
     * the other methods, since they all use the looked-up views.
     */
    static class ViewHolder {
        RelativeLayout row;
        FontTextView titleView;
        FontTextView createdAtView;
        ImageView picture;
        ImageView pictureTransparent;
        ImageView videoIcon;
        RelativeLayout selectContainer;
        ProgressBar progressBar;
        MediaPhoto item;
        Activity parentActivity;
        void setParentActivity(Activity parentActivity){
            this.parentActivity = parentActivity;
        }

        void loadImage(Context context){
            // The picture shows transparent while loading and a gray color on error, and is fitted
            // and center-cropped to the view.
            Picasso.with(context).load(item.getPictureURL())
                    .placeholder(R.color.transparent)
                    .error(R.color.picasso_gray)
                    .fit()
                    .centerCrop()
                    .into(picture);

            // second load only drives the video icon and progress bar callbacks
            Picasso.with(context).load(item.getPictureURL()).into(target);

        }

        void findViews(){
            picture = (ImageView) row.findViewById(R.id.picture);
            pictureTransparent = (ImageView) row.findViewById(R.id.picture_transparent);
            videoIcon = (ImageView) row.findViewById(R.id.video_icon);
            selectContainer = (RelativeLayout) row.findViewById(R.id.container_icon_select);
            titleView = (FontTextView) row.findViewById(R.id.title);
            createdAtView = (FontTextView) row.findViewById(R.id.createdAt);
            progressBar = (ProgressBar) row.findViewById(R.id.progress_bar);
        }

        void changeSelectIconColor(){
            ImageView imageView = (ImageView) selectContainer.findViewById(R.id.icon_select);
            imageView.setImageBitmap(bitmapSelect);

        }

        void resetContainer(){
            videoIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            picture.setBackgroundColor(ApplicationContext.getContext().getResources().getColor(R.color.white));
        }

        /**
         * The dimming overlay shows only for selectable, unselected items: selectable and selected
         * gives GONE, selectable and unselected gives VISIBLE, and any non-selectable item gives
         * GONE.
         */
        void updateIsGridSelectable(){
            if (item.isGridSelectable()){
                if (item.isSelected())
                    pictureTransparent.setVisibility(View.GONE);
                else
                    pictureTransparent.setVisibility(View.VISIBLE);
            }
            else
                pictureTransparent.setVisibility(View.GONE);
        }

        void updateVideoIcon(){
            if (item.isVideo())
                videoIcon.setVisibility(View.VISIBLE);
            else
                videoIcon.setVisibility(View.GONE);
        }

        /**
         * On success this reveals the video icon for video items and hides the spinner; on failure
         * it only hides the spinner, so a video item whose load fails shows no video icon.
         */
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                updateVideoIcon();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        /**
         * The selection marker follows isSelected alone, whether or not the grid is selectable.
         */
        void updateIsSelected(){
            if (item.isSelected())
                selectContainer.setVisibility(View.VISIBLE);
            else
                selectContainer.setVisibility(View.GONE);
        }

        void updateTexts(){
            titleView.setText(item.getTitle());
            Date createdAt = item.getCreatedAt();
            // The date text is the coupon-specific format of the item's createdAt.
            String dateFormated = DateUtils.getStringFromDateForCoupons(createdAt);
            createdAtView.setText(dateFormated);
        }

        /**
         * In selectable mode a tap flips the item's selection and sets the marker and overlay in
         * place, matching updateIsSelected and updateIsGridSelectable without a rebind. Otherwise
         * a video item opens through an ACTION_VIEW intent on its video URL, and any other item
         * raises an event to open the image display with its picture URL and name.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (item.isGridSelectable()){
                    item.setSelected(!item.isSelected());
                    if (item.isSelected()){
                        selectContainer.setVisibility(View.VISIBLE);
                        pictureTransparent.setVisibility(View.GONE);
                    }
                    else {
                        selectContainer.setVisibility(View.GONE);
                        pictureTransparent.setVisibility(View.VISIBLE);
                    }
                }
                else if (item.isVideo()){
                    Uri uri = Uri.parse(item.getVideoURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Uses the activity from setParentActivity, which getView sets only when the
                    // row is first created.
                    parentActivity.startActivity(intent);
                }
                else
                    EventsManager.createEvent(parentActivity, EventsManager.EVENT_OPEN_IMAGE_DISPLAY_ACTIVITY, item.getPictureURL(), item.getPictureName());
            }
        };
    }
}
