/*
 * Binds each MediaPhoto to a grid cell through a recycled ViewHolder, loads the picture with
 * Picasso, and handles taps. In select mode a tap toggles the item's selection and its overlays;
 * otherwise it opens the video or image. The holder is made once per row view and rebound to a new
 * item on every getView call, so its listener and load target always read the current item.
 */
package com.alledex.ixlanix.media;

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
import com.alledex.ixlanix.EventsManager;
import com.alledex.ixlanix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MediaPhotosAdapter extends CommonAdapter {

    private static final String TAG = MediaPhotosAdapter.class.getCanonicalName();

    public MediaPhotosAdapter(Context context, int layoutResourceId, ArrayList<MediaPhoto> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A new row gets its holder once. findViews must run before changeSelectIconColor, which
        // looks up the icon inside selectContainer, and the shared bitmap must already exist by
        // then.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.row = (RelativeLayout) row;
            holder.findViews();
            holder.changeSelectIconColor();
            holder.setParentActivity(parentActivity);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        MediaPhoto item = data.get(position);

        // Copies the adapter's mode onto the item, so the click listener, which reads the item's
        // flag, follows the current mode.
        item.setGridSelectable(isGridSelectable);

        holder.item = item;

        // Order matters: resetContainer shows the spinner and hides the video icon before
        // loadImage starts the requests whose callbacks undo that.
        holder.resetContainer();
        holder.updateIsSelected();
        holder.updateIsGridSelectable();
        holder.loadImage(context);

        holder.row.setOnClickListener(holder.onClickListener);

        return row;
    }

    static class ViewHolder {

        RelativeLayout row;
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

        /**
         * Kept in a field because Picasso holds targets weakly; the holder's reference keeps the
         * callbacks alive until the load ends.
         */
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The video icon appears only after a successful load; on failure only the spinner
                // is hidden, so a failed video shows no icon.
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
         * Sends two requests for the same URL. The first fills the ImageView, cropped to its size,
         * with a transparent placeholder and a gray error color. The second only drives the target
         * callbacks that hide the spinner and show the video icon.
         */
        void loadImage(Context context) {
            Picasso.with(context)
                    .load(item.getPictureURL())
                    .placeholder(R.color.transparent)
                    .error(R.color.picasso_gray)
                    .fit()
                    .centerCrop()
                    .into(picture);
            Picasso.with(context)
                    .load(item.getPictureURL())
                    .into(target);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode the tap toggles the selection and flips the check and overlay
                // directly, without notifyDataSetChanged; outside select mode it opens the
                // content.
                if(item.isGridSelectable()) {
                    item.setSelected(!item.isSelected());
                    if (item.isSelected()) {
                        selectContainer.setVisibility(View.VISIBLE);
                        pictureTransparent.setVisibility(View.GONE);
                    } else {
                        selectContainer.setVisibility(View.GONE);
                        pictureTransparent.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Open the video or show the image
                    if (item.isVideo()) {
                        // Parse and Amazon videos go to the in-app player event with the video
                        // URL. YouTube links go to whatever app handles ACTION_VIEW for that URL,
                        // and images go to the image display event.
                        if (item.isVideoParse() || item.isVideoAmazon()) {
                            EventsManager.createEvent(parentActivity, EventsManager.EVENT_OPEN_VIDEO_PLAYER_ACTIVITY, item.getVideoURL(), item.getPictureName());
                        } else if (item.isVideoYoutube()) {
                            Uri uri = Uri.parse(item.getVideoURL());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            parentActivity.startActivity(intent);
                        }
                    } else {
                        EventsManager.createEvent(parentActivity, EventsManager.EVENT_OPEN_IMAGE_DISPLAY_ACTIVITY, item.getPictureURL(), item.getPictureName());
                    }
                }

            }
        };

        void findViews() {
            picture = (ImageView) row.findViewById(R.id.picture);
            pictureTransparent = (ImageView) row.findViewById(R.id.picture_transparent);
            videoIcon = (ImageView) row.findViewById(R.id.video_icon);
            selectContainer = (RelativeLayout) row.findViewById(R.id.container_icon_select);
            progressBar = (ProgressBar) row.findViewById(R.id.progress_bar);
        }

        void changeSelectIconColor() {
            ImageView selectIcon = (ImageView) selectContainer.findViewById(R.id.icon_select);
            selectIcon.setImageBitmap(bitmapSelect);
        }

        void resetContainer() {
            videoIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            picture.setBackgroundColor(ApplicationContext.getContext().getResources().getColor(R.color.white));
        }

        /**
         * Overlay rules: in select mode an unselected item shows the overlay, and a selected one
         * hides it so the check stands out. Outside select mode the overlay is always hidden.
         */
        void updateIsGridSelectable(){
            if(item.isGridSelectable()){
                if(item.isSelected()) {
                    pictureTransparent.setVisibility(View.GONE);
                }else{
                    pictureTransparent.setVisibility(View.VISIBLE);
                }
            }else{
                pictureTransparent.setVisibility(View.GONE);
            }
        }

        void updateVideoIcon() {
            if (item.isVideo()) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }
        }

        void updateIsSelected() {
            if (item.isSelected()) {
                selectContainer.setVisibility(View.VISIBLE);
            } else {
                selectContainer.setVisibility(View.GONE);
            }
        }

    }

}
