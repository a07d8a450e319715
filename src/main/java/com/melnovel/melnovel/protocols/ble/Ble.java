/*
 * Runs BLE discovery for the app. scan starts the system LE scanner with one shared callback and
 * arms a timer that stops it after bleConfig.scanTimer seconds, while stop ends it at once. Each
 * result gets its name through Platforms.tranName, is filtered by the configured pattern and is
 * handed to Devices. The singleton also registers a BleStateReceiver for adapter on/off broadcasts
 * and, two seconds after construction, pushes the current adapter state to Notify.
 */
package com.melnovel.melnovel.protocols.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.receivers.BleStateReceiver;
import com.melnovel.melnovel.core.tools.PermissionTool;

import java.util.List;

public class Ble {
    /**
     * Built eagerly. The constructor needs Melnovel's context and calls new Handler(), so the first
     * access must be on a thread with a Looper.
     */
    private static final Ble instance = new Ble();
    public static Ble getSingle() {return instance;}

    public void scan() {_scan();}

    public void stop() {_stop();}

    private Ble() {
        IntentFilter intentFilter =new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered once, since the constructor runs only for the singleton.
        Melnovel.getSingle().getContext().registerReceiver(_bleStateReceiver, intentFilter);
        // Report the initial adapter state after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is read when the runnable fires, 2000 ms after construction, not when
                // the object is built.
                NotifyResp notifyResp = new NotifyResp(NotifyType.bleState, getBm().getAdapter().isEnabled() ? BleState.on : BleState.off);
                Notify.getSingle().onNext(notifyResp);
            }
        },2000);
    }
    private BluetoothManager _bm;
    private BleStateReceiver _bleStateReceiver = new BleStateReceiver();

    private BluetoothManager getBm() {
        // Looked up on first use and cached for later calls.
        if (_bm == null)
            _bm = (BluetoothManager) Melnovel.getSingle().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return _bm;
    }
    public static BluetoothManager getBluetoothManager() {return Ble.getSingle().getBm();}

    private final Handler _scanTimer = new Handler();

    private void _scan() {
        // Without Bluetooth permission, neither the timer nor the scan is started.
        if(!PermissionTool.checkBle()) return;
        // Stop scanning automatically after the configured number of seconds; a new scan restarts
        // the count.
        _scanTimer.removeCallbacksAndMessages(null);
        // The delay is scanTimer times 1000 ms, so a scanTimer of 10 stops the scan after 10000
        // ms. stopScan gets the same callback object that startScan registered, which is how the
        // scanner knows which scan to end.
        _scanTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The adapter has no scanner while Bluetooth is off.
                BluetoothLeScanner scanner = getBm().getAdapter().getBluetoothLeScanner();
                if (scanner != null) scanner.stopScan(_scanResult);
            }
        },Melnovel.getSingle().bleConfig.scanTimer*1000);
        // With Bluetooth off there is no scanner, so nothing starts, but the stop timer stays
        // armed.
        BluetoothLeScanner scanner = getBm().getAdapter().getBluetoothLeScanner();
        if (scanner != null) scanner.startScan(_scanResult);
    }

    private final ScanCallback _scanResult = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result){
            super.onScanResult(callbackType, result);

            String deviceName = result.getScanRecord().getDeviceName();
            // Advertisements without a name are dropped before the pattern is checked.
            if (deviceName == null) return;
            deviceName = Platforms.tranName(deviceName,result.getScanRecord().getBytes());
            // The pattern is tested against the name returned by tranName, and matches() requires
            // the whole name to fit.
            if(!Melnovel.getSingle().bleConfig.getPattern().matcher(deviceName).matches()) return;

            Devices.getSingle().addSearchDevice(result.getDevice(),result);
            Log.i("Melnovel-Ble", String.format("scaned: name-%s",deviceName));
        }
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batch results are only logged; they are never added to Devices.
            for (ScanResult result : results) {
                Log.d("Yasse-Ble", "Device: " + result.getDevice().getAddress() + ", RSSI: " + result.getRssi());
            }
        }
        @Override
        public void onScanFailed(int errorCode){
            super.onScanFailed(errorCode);
            Log.i("Melnovel-Ble", String.format("错误信息为:%d",errorCode));
        }
    };

    private void _stop() {
        if(!PermissionTool.checkBle()) return;
        BluetoothLeScanner scanner = getBm().getAdapter().getBluetoothLeScanner();
        // Does nothing when the adapter has no scanner, for example while Bluetooth is off.
        if (scanner != null) scanner.stopScan(_scanResult);
    }

}
