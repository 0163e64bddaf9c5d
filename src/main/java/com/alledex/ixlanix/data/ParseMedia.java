/*
 * Wraps a media record that may carry an image, a Parse-hosted video file and a video link string,
 * and classifies which video source applies. The VideoS3 link is split by whether it contains
 * "youtube", so hasVideoYoutube and hasVideoAmazon never both hold, while hasVideoParse is checked
 * independently and can hold alongside either.
 */
package com.alledex.ixlanix.data;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

public class ParseMedia {

    private ParseObject parseObject;

    public ParseMedia(ParseObject parseObject)
    {
        this.parseObject = parseObject;
    }

    public String getImageURL() {
        ParseFile parseFile = this.parseObject.getParseFile("Image");
        return parseFile == null ? null : parseFile.getUrl();
    }

    public String getImageName() {
        ParseFile parseFile = this.parseObject.getParseFile("Image");
        return parseFile == null ? null : parseFile.getName();
    }

    public ParseFile getVideo()
    {
        return this.parseObject.getParseFile("Video");
    }

    public String getVideoS3()
    {
        return this.parseObject.getString("VideoS3");
    }

    public boolean hasVideoYoutube()
    {
        // The match is case-sensitive: a link containing "YouTube" but not "youtube" is counted by
        // hasVideoAmazon instead.
        return getVideoS3() != null && getVideoS3().length() > 0 && getVideoS3().contains("youtube");
    }

    public boolean hasVideoAmazon()
    {
        return getVideoS3() != null && getVideoS3().length() > 0 && !getVideoS3().contains("youtube");
    }

    public boolean hasVideoParse()
    {
        // Requires a non-null file whose URL is non-empty; the file is fetched twice from the
        // record.
        return getVideo() != null && getVideo().getUrl().length() > 0;
    }

    public Date getUpdatedAt() { return parseObject.getUpdatedAt(); }

}
