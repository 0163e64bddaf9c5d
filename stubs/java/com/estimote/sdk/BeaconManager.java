// Stand-in for the Estimote SDK's BeaconManager (a device): Bluetooth from Android's BluetoothAdapter; keeps its listener and monitored regions.
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);
        void onExitedRegion(Region region);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final BluetoothAdapter adapter;
    private final List<Region> monitoredRegions = new ArrayList<Region>();
    private MonitoringListener monitoringListener;

    public BeaconManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean hasBluetooth() { return adapter != null; }
    public boolean isBluetoothEnabled() { return adapter != null && adapter.isEnabled(); }

    /** The stand-in does not scan: regions are entered through the kept listener. */
    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setMonitoringListener(MonitoringListener listener) { monitoringListener = listener; }
    public MonitoringListener getMonitoringListener() { return monitoringListener; }

    /** The scanning service is bound asynchronously: the callback runs later on the main thread. */
    public void connect(final ServiceReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onServiceReady);
    }

    /** As on the device, a region replaces the monitored one with the same identifier. */
    public void startMonitoring(Region region) throws RemoteException {
        for (int i = 0; i < monitoredRegions.size(); i++) {
            if (monitoredRegions.get(i).getIdentifier().equals(region.getIdentifier())) {
                monitoredRegions.set(i, region);
                return;
            }
        }
        monitoredRegions.add(region);
    }

    /** Unbinds from the scanning service: nothing is monitored any more. */
    public void disconnect() {
        monitoredRegions.clear();
    }

    public List<Region> getMonitoredRegions() { return monitoredRegions; }
}
