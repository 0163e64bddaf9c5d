/*
 * Static helpers for common activity actions. They log an exception's stack trace through the app
 * logger, show a short toast from any thread, send photos and text to a share chooser, and open
 * directions to a position through a maps link.
 */
package com.alledex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

public class GlobalUtils {

    public static void logException(String tag, Exception exception) {
        // The whole stack trace goes out as one error message under tag.
        Log.e(tag, android.util.Log.getStackTraceString(exception));
    }

    public static void showToastMessageOnUiThread(final Activity activity, final String message) {
        // Posting to the UI thread lets background threads call this, since the toast must be made
        // on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares the photos and, when not null, the text through the chooser titled chooserTitle.
     */
    public static void shareTextAndListOfPhotos(Activity activity, ArrayList<Uri> photoUris, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Every stream is declared as an image, whatever the URIs point to.
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * destination is "latitude,longitude"; opens the directions from the current position to it.
     */
    public static void openGetDirectionsMap(Activity activity, String destination) {
        // destination is appended as is, with no encoding, so it must already be URL-safe, e.g.
        // 48.85,2.35.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + destination));
        activity.startActivity(intent);
    }
}
