/*
 * Logs serial meter traffic. Two listeners, for deviceData and testHistory, pass notifications
 * from serial devices through MainActivity.line into the scrolling text. Each command button
 * builds a Check to pick a Cmd and sends its id through SerialTool. The port is opened and
 * serial_join pushed only at the end of onCreate, after both listeners are registered; onDestroy
 * removes both listeners and then pushes serial_out.
 */
package com.melnovel.yaseejava;

import android.app.Activity;
import android.os.Bundle;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.YLocalBroadcast;
import com.melnovel.melnovel.protocols.serial.SerialDevice;
import com.melnovel.melnovel.protocols.serial.SerialTool;
import com.melnovel.yaseejava.databinding.ActivitySerialBinding;

import java.util.HashMap;

/**
 * The serial meter screen: opens the port of Melnovel's serialConfig and starts the meter probe
 * ("serial_join"), sends the 血脂 / 校时 / 三合一 commands, and logs each frame the meter sends.
 * Leaving the screen ends the probe ("serial_out"); the port stays open for the app's life.
 */
public class SerialActivity extends Activity {
    private ActivitySerialBinding binding;
    private NotifyInterface dataListen, historyListen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySerialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        dataListen = MainActivity.listen(NotifyType.deviceData, r -> {
            // Frames from other device kinds are dropped, because other screens listen to the same
            // notification types.
            if (((NotifyResp.BleNotifyData) r.data).device instanceof SerialDevice) log(MainActivity.line(r));
        });
        historyListen = MainActivity.listen(NotifyType.testHistory, r -> {
            if (((NotifyResp.BleHistoryData) r.data).device instanceof SerialDevice) log(MainActivity.line(r));
        });
        // 血脂: check 4; 校时: check 1's timing command; 三合一: check 1
        binding.serialBf.setOnClickListener(v -> send(4, 0));
        binding.serialHc.setOnClickListener(v -> send(1, 1));
        binding.serialT2o.setOnClickListener(v -> send(1, 0));
        binding.clearText.setOnClickListener(v -> binding.serialDataShow.setText(""));

        try {
            // Applies the current serialConfig again with the enabled flag set to true, which
            // opens the port at its node file.
            Melnovel.getSingle().setSerialConfig(true, Melnovel.getSingle().serialConfig);
            log("open /dev/" + Melnovel.getSingle().serialConfig.nodeFile);
            YLocalBroadcast.push("serial_join");
        } catch (RuntimeException e) {
            log(String.valueOf(e.getCause()));
        }
    }

    @Override
    protected void onDestroy() {
        Notify.getSingle().remove(dataListen);
        Notify.getSingle().remove(historyListen);
        YLocalBroadcast.push("serial_out");
        super.onDestroy();
    }

    private void send(int code, int index) {
        // A fresh Check with an empty first argument is built only to look up its command list,
        // and index picks the command; send(1, 1) takes the second command of check 1.
        Cmd cmd = new Check("", code).getCmds().get(index);
        log("send " + code + " " + cmd.step);
        // The empty map sends the command without extra parameters.
        SerialTool.getSingle().send(code, cmd.id, new HashMap<>());
    }

    private void log(String line) {
        binding.serialDataShow.append(line + "\n");
        // Posted, so the scroll runs after the appended text has been laid out; scrolling right
        // away would stop short of the new line.
        binding.scrollView.post(() -> binding.scrollView.fullScroll(android.view.View.FOCUS_DOWN));
    }
}
