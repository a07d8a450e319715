/*
 * Adapts Android's adapter-state broadcast to a one-method delegate and ignores any other action
 * the receiver is registered for.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each adapter state change (BluetoothAdapter.STATE_*) to its delegate.
 */
public class ICBluetoothStateBroadcastReceiver extends BroadcastReceiver {

    public interface BluetoothStateDelegate {
        void onBleState(int state);
    }

    private final BluetoothStateDelegate _delegate;

    public ICBluetoothStateBroadcastReceiver(BluetoothStateDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A broadcast missing the state extra reports BluetoothAdapter.ERROR, and the value
            // goes to the delegate unchanged.
            _delegate.onBleState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        }
    }
}
