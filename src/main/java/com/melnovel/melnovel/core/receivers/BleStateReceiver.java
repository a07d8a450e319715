package com.melnovel.melnovel.core.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

/**
 * Registered by Ble for ACTION_STATE_CHANGED: publishes bleState on when the adapter is on and off
 * when it is off; the turning states are not published.
 */
public class BleStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            Notify.getSingle().onNext(new NotifyResp(NotifyType.bleState, BleState.on));
        } else if (state == BluetoothAdapter.STATE_OFF) {
            Notify.getSingle().onNext(new NotifyResp(NotifyType.bleState, BleState.off));
        }
    }
}
