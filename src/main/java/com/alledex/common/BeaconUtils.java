/*
 * Static helpers for the beacon feature. postNotification builds a notification from the title,
 * text and icon stored by BeaconData. wakeupService starts a service by class, and
 * serviceIsRunning scans the running services for a class name.
 */
package com.alledex.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alledex.beacon.BeaconData;

public class BeaconUtils {

    public static void postNotification(Context context, Class activity) {
        String title = BeaconData.getTitle();
        String text = BeaconData.getText();
        int iconId = BeaconData.getIconId();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(iconId)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, activity);
        // Brings the Activity to the top, clearing the activities above it
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one for this intent.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(notifyPendingIntent);
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(1, mBuilder.build());
    }

    public static void wakeupService(Context pContext, Class pClass){
        Intent lIntent = new Intent(pContext, pClass);
        // If the service already runs, this only delivers another onStartCommand call to it.
        pContext.startService(lIntent);
    }

    private static boolean serviceIsRunning(Context pContext, Class pClass){
        boolean lServiceRunning = false;
        try {
            ActivityManager lManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE leaves the list unbounded; a SecurityException from the lookup is
            // swallowed and reported as not running.
            for (ActivityManager.RunningServiceInfo lService : lManager.getRunningServices(Integer.MAX_VALUE)){
                if (pClass.getName().equals(lService.service.getClassName())){
                    lServiceRunning = true;
                    break;
                }
            }
        } catch (SecurityException ex){
        }
        return (lServiceRunning);
    }

}
