/*
 * Looks the device up by MAC in Devices, lists the checks Products reports for it, and wires
 * buttons to disconnect and to clear the log view. Two Notify listeners registered through
 * MainActivity.listen append deviceData and testHistory events as lines, but only those whose
 * payload names this device. onDestroy removes both listeners, so they no longer write into the
 * views of a finished screen.
 */
package com.melnovel.yaseejava;

import android.app.Activity;
import android.os.Bundle;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.yaseejava.adapters.ChecksAda;
import com.melnovel.yaseejava.databinding.BleInfoBinding;

import java.util.List;

/**
 * The device screen (ble_info) for the device whose MAC comes as the "mac" extra: its supported
 * checks, a tapped check sends its first command, and its data and history are logged as JSON.
 */
public class BleInfoActivity extends Activity {
    private BleInfoBinding binding;
    private BleDevice device;
    private NotifyInterface dataListen, historyListen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BleInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        device = Devices.getSingle().getDeviceWithMac(getIntent().getStringExtra("mac"));

        binding.deviceName.setText(device.getModel() + "  " + device.getMac());
        List<Check> checks = Products.supportChecks(device);
        binding.supportsCheck.setAdapter(new ChecksAda(this, checks));
        binding.supportsCheck.setOnItemClickListener((parent, view, position, id) -> {
            Check check = checks.get(position);
            // Only the first command of the tapped check is sent, with a newly constructed
            // ParmsModel.
            Cmd cmd = check.getCmds().get(0);
            log("send " + check.name + " " + cmd.step);
            device.send(check.handwareCode, cmd.id, new ParmsModel());
        });
        binding.closeBle.setOnClickListener(v -> device.disConnect());
        binding.clearLog.setOnClickListener(v -> binding.sendData.setText(""));

        dataListen = MainActivity.listen(NotifyType.deviceData, r -> {
            // The device is compared by reference, so only events carrying the same BleDevice
            // object that Devices returned in onCreate are logged.
            if (((NotifyResp.BleNotifyData) r.data).device == device) log(MainActivity.line(r));
        });
        historyListen = MainActivity.listen(NotifyType.testHistory, r -> {
            if (((NotifyResp.BleHistoryData) r.data).device == device) log(MainActivity.line(r));
        });
    }

    @Override
    protected void onDestroy() {
        Notify.getSingle().remove(dataListen);
        Notify.getSingle().remove(historyListen);
        super.onDestroy();
    }

    private void log(String line) {
        binding.sendData.append(line + "\n");
        // The scroll is posted so it runs after the appended text has been laid out, which keeps
        // the newest line in view.
        binding.scrollView.post(() -> binding.scrollView.fullScroll(android.view.View.FOCUS_DOWN));
    }
}
