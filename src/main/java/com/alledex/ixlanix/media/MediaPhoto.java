/*
 * Models one grid item: a picture URL and name, a media type code, an optional video URL, the
 * local Uri set after download, and the selection flags the adapters toggle. Items come from a
 * ParseMedia, whose video fields decide the type, or from a ParseCoupon, which is always an image
 * with a title and creation date. The Parcelable part carries only the picture URL, the type and
 * the two flags.
 */
package com.alledex.ixlanix.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alledex.ixlanix.GlobalSharedData;
import com.alledex.ixlanix.data.ParseCoupon;
import com.alledex.ixlanix.data.ParseMedia;

import java.util.Date;

public class MediaPhoto implements Parcelable {


    /**
     * Type codes. isVideo is true for any of the three non-zero codes, and TYPE_IMAGE is the
     * default when no video field is set.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO_PARSE = 1;
    public static final int TYPE_VIDEO_AMAZON = 2;
    public static final int TYPE_VIDEO_YOUTUBE = 3;

    /**
     * Null until the download chain stores the saved file's Uri.
     */
    private Uri uri;
    private String pictureURL;
    private String pictureName;
    private String videoURL;
    private int type;
    private boolean isSelected;
    private boolean isGridSelectable;
    private String title;
    private Date createdAt;

    /**
     * New items start selectable and unselected.
     */
    public MediaPhoto(ParseMedia parseMedia){
        findOutType(parseMedia);
        this.isSelected = false;
        this.isGridSelectable = true;
        this.pictureURL = parseMedia.getImageURL();
        this.pictureName = parseMedia.getImageName();
    }

    public MediaPhoto(ParseCoupon parseCoupon){
        setType(TYPE_IMAGE);
        this.isSelected = false;
        this.isGridSelectable = true;
        this.pictureURL = parseCoupon.getImageURL();
        this.pictureName = parseCoupon.getImageName();
        this.title = parseCoupon.getTitle();
        this.createdAt = parseCoupon.getCreatedAt();
    }

    public String getTitle(){
        return title;
    }
    public Date getCreatedAt(){
        return createdAt;
    }

    public Uri getUri(){
        return uri;
    }

    public void setUri(Uri uri){
        this.uri = uri;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public boolean isGridSelectable() {
        return isGridSelectable;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setGridSelectable(boolean isGridSelectable) {
        this.isGridSelectable = isGridSelectable;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    private void findOutType(ParseMedia parseMedia){
        int type = MediaPhoto.TYPE_IMAGE;
        if(parseMedia.hasVideoAmazon()){
            type = TYPE_VIDEO_AMAZON;
            videoURL = parseMedia.getVideoS3();
            if(!videoURL.contains("youtube")){
                this.videoURL = "http://" + GlobalSharedData.globalSettings.getAmazonBucketName() + ".s3.amazonaws.com/" + videoURL;
            }
        }else if(parseMedia.hasVideoYoutube()){
            type = TYPE_VIDEO_YOUTUBE;
            videoURL = parseMedia.getVideoS3();
        }else if(parseMedia.hasVideoParse()){
            type = TYPE_VIDEO_PARSE;
            videoURL = parseMedia.getVideo().getUrl();
        }
        setType(type);
    }

    //======================== PARCEL START ===============================================
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads these four values back in this same order, so
        // changing one side means changing the other.
        dest.writeString(this.pictureURL);
        dest.writeInt(this.type);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeByte((byte) (this.isGridSelectable ? 1 : 0));
    }

    public static final Parcelable.Creator<MediaPhoto> CREATOR = new Parcelable.Creator<MediaPhoto>() {
        public MediaPhoto createFromParcel(Parcel in) {
            return new MediaPhoto(in);
        }

        public MediaPhoto[] newArray(int size) {
            return new MediaPhoto[size];
        }
    };

    private MediaPhoto(Parcel in) {
        this.pictureURL = in.readString();
        this.type = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 written above.
        this.isSelected = in.readByte() != 0;
        this.isGridSelectable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //======================== PARCEL END ===============================================

    public boolean isVideo(){
        return type == TYPE_VIDEO_PARSE || type == TYPE_VIDEO_AMAZON || type == TYPE_VIDEO_YOUTUBE;
    }

    public boolean isVideoParse(){
        return type == TYPE_VIDEO_PARSE;
    }

    public boolean isVideoAmazon(){
        return type == TYPE_VIDEO_AMAZON;
    }

    public boolean isVideoYoutube(){
        return type == TYPE_VIDEO_YOUTUBE;
    }
}
