/*
 * Watches the stored beacon regions in the background and posts a notification when one is
 * entered, at most once per two hours. onStartCommand runs setupBeaconAndStartMonitoring only
 * while monitoring has not started. The manager connects five seconds later in
 * startMonitoringBeacon, and the started flag is set only once every region is monitored.
 * onDestroy disconnects the manager.
 */
package com.alledex.beacon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.ixlanix.testapp.SplashActivity;
import com.alledex.common.BeaconUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconsMonitoringService extends Service {

    private static final String TAG = "estimote";
    private static final long REFRESH_TIME = TimeUnit.HOURS.toMillis(2);

    /**
     * Read later by the connect callback, so it is filled before startMonitoringBeacon runs.
     */
    private List<Region> arrayOfRegions;
    private BeaconManager beaconManager;

    /**
     * Stays false if the API level is below 18, Bluetooth is missing or off, or starting
     * monitoring fails, so a later start command repeats the whole setup.
     */
    private boolean isBeaconManagerStarted = false;

    public BeaconsMonitoringService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Beacons monitoring service created");
    }

    @Override
    public void onDestroy() {
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
        Log.d(TAG, "Beacons monitoring service destroyed");
    }

    private void setupBeaconAndStartMonitoring(final Context context) {
        // API 18 is the first Android level with Bluetooth Low Energy; below it nothing is set up.
        if (Build.VERSION.SDK_INT >= 18) {
            arrayOfRegions = BeaconData.getRegions();
            // Disconnects the manager left by an earlier setup before replacing it.
            if (beaconManager != null) {
                beaconManager.disconnect();
            }
            beaconManager = new BeaconManager(context);
            if (beaconManager.hasBluetooth() && beaconManager.isBluetoothEnabled()) {
                // Scan for one second in background, with no waiting time between scans.
                beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
                beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {

                    @Override
                    public void onEnteredRegion(Region region, List<Beacon> list) {
                        long now = System.currentTimeMillis();
                        // Throttles with the stored time. If the last notification was 90 minutes
                        // ago, 5,400,000 ms is under REFRESH_TIME's 7,200,000 ms, and nothing is
                        // posted. The time lives in preferences, so the window spans all regions
                        // and service restarts.
                        if ((now - BeaconData.getLastNotificationTime()) >= REFRESH_TIME) {
                            BeaconData.saveLastNotificationTime(now);
                            BeaconUtils.postNotification(context, SplashActivity.class);
                        }
                    }
                    @Override
                    public void onExitedRegion(Region region) {
                    }
                });
                // onStartCommand runs on the main thread: monitoring starts five seconds later
                // without blocking it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMonitoringBeacon();
                    }
                }, 5 * 1000L);
            }
        }
    }

    private void startMonitoringBeacon() {
        // connect is asynchronous; monitoring of each region starts in onServiceReady.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    // Iterate through array of regions and start monitoring all of them
                    for (Region region : arrayOfRegions) {
                        beaconManager.startMonitoring(region);
                    }
                    isBeaconManagerStarted = true;
                } catch (RemoteException e) {
                    Log.d(TAG, "Error while starting monitoring");
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (BeaconData.hasBeacons()) {
            if (!isBeaconManagerStarted) {
                setupBeaconAndStartMonitoring(this);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again and restarts monitoring from the stored list.
        return (START_STICKY);
    }

}
