/*
 * Drives the CS2300 analyser through the PlatformPelmetix singleton. Reset, battery and status
 * write their returned values straight into the result text, while start only writes "start". A
 * deviceData listener registered in onCreate shows the WiFi device's model and the message
 * together with MainActivity.line's output, and onDestroy removes that listener.
 */
package com.melnovel.yaseejava;

import android.app.Activity;
import android.os.Bundle;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.platforms.pelmetix.PlatformPelmetix;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;
import com.melnovel.yaseejava.databinding.ActivityPelmetixBinding;

/**
 * The CS2300 analyser screen: start, reset, battery and status call PlatformPelmetix; the check's
 * progress, result or failure (errMsg code) arrive as deviceData and show in pelmetix_result.
 */
public class PelmetixActivity extends Activity {
    private ActivityPelmetixBinding binding;
    private NotifyInterface dataListen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPelmetixBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        PlatformPelmetix pelmetix = PlatformPelmetix.getInstance();
        // startCheck's return value is not shown; the outcome arrives later through the deviceData
        // listener below.
        binding.pelmetixStart.setOnClickListener(v -> {
            binding.pelmetixResult.setText("start");
            pelmetix.startCheck();
        });
        binding.pelmetixReset.setOnClickListener(v -> binding.pelmetixResult.setText("reset: " + pelmetix.resetMachine()));
        binding.pelmetixBattery.setOnClickListener(v -> binding.pelmetixResult.setText("battery: " + pelmetix.querySoc()));
        binding.pelmetixStatus.setOnClickListener(v -> binding.pelmetixResult.setText("status: " + pelmetix.queryState()));

        dataListen = MainActivity.listen(NotifyType.deviceData, r -> {
            // The payload is cast before the device check, so every deviceData notification is
            // expected to carry BleNotifyData.
            NotifyResp.BleNotifyData data = (NotifyResp.BleNotifyData) r.data;
            // Data from devices that are not WifiDevice is ignored on this screen.
            if (!(data.device instanceof WifiDevice)) return;
            binding.pelmetixLinedDevice.setText(data.device.getModel());
            binding.pelmetixResult.setText(r.message + "\n" + MainActivity.line(r));
        });
    }

    @Override
    protected void onDestroy() {
        Notify.getSingle().remove(dataListen);
        super.onDestroy();
    }
}
