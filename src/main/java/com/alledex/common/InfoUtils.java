/*
 * Thin wrappers that start system screens for an info page: a mail composer for one address
 * through a chooser, the browser through Utils, and the dialer after a yes/no confirmation.
 */
package com.alledex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Actions of the info screen: e-mail, website and phone.
 */
public class InfoUtils {

    public static void openSendEmailDialog(Activity activity, String emailAddress) {
        // The mailto URI from fromParts limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        activity.startActivity(Intent.createChooser(intent, "Envoyer un e-mail"));
    }

    public static void openBrowser(Activity activity, String url) {
        Utils.openBrowser(activity, url);
    }

    /**
     * Asks first, then opens the dialer with the number.
     */
    public static void openCallNumberDialog(final Activity activity, final String phoneNumber) {
        SharedDialogs.showYesNoAlertDialog(activity, "Appeler le " + phoneNumber + " ?", new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number and the user still presses call, so no call
                // permission is needed.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
            }
        });
    }
}
