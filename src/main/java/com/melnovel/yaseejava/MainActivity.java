/*
 * Runs the device list screen. onCreate hands the application context to the Melnovel singleton,
 * asks for Bluetooth and location permissions, and wires the toolbar, scan, filter and MAC-connect
 * controls. It then registers Notify listeners: every notification type gets a toast, and the
 * searchDevices, bindDevices and deviceLink listeners replace the lists and call show, which
 * rebuilds every row from scratch. Each listener is kept in listens so onDestroy can remove it,
 * and the static listen and line helpers are also used by the other screens.
 */
package com.melnovel.yaseejava;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.yaseejava.databinding.ActivityMainBinding;
import com.melnovel.yaseejava.databinding.BleItemBinding;
import com.melnovel.yaseejava.databinding.NotifyViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The app's start: scan (fab), found + bound devices as ble_item rows (filter: bound only),
 * connect by MAC, the toolbar menu to the CS2300 and serial screens, and every notification
 * shown as a notify_view toast.
 */
public class MainActivity extends Activity {
    /** Row button colours by BleProcess ordinal: unlink, linked, rwIsOk. */
    private static final int[] STATE_COLORS = {0xFF757575, 0xFFE65100, 0xFF2E7D32};

    private ActivityMainBinding binding;
    private LinearLayout rows;
    /**
     * When true, show lists only the bound devices; the filter button flips it.
     */
    private boolean onlyBinds = false;
    /**
     * Replaced whole by each searchDevices notification, never merged; the payload is cast
     * unchecked to a list of BleDevice.
     */
    private List<BleDevice> found = new ArrayList<>();
    /**
     * Replaced whole by each bindDevices notification, in the same way as found.
     */
    private List<BleDevice> binds = new ArrayList<>();
    /**
     * Every listener this activity registers, so that onDestroy can remove each one.
     */
    private final List<NotifyInterface> listens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before any of the scan or connect handlers below can run.
        Melnovel.getSingle().setContext(getApplicationContext());
        // The request is asynchronous, and the layout is inflated without waiting for the user's
        // answer; request code 1 is not read anywhere in this class.
        requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Rows go into the view tagged "devices", found by tag rather than through a binding
        // field.
        rows = binding.getRoot().findViewWithTag("devices");

        binding.toolbar.setTitle(R.string.app_name);
        // Each menu handler returns open's true, which reports the click as handled.
        binding.toolbar.getMenu().add("CS2300").setOnMenuItemClickListener(i -> open(PelmetixActivity.class));
        binding.toolbar.getMenu().add("Serial").setOnMenuItemClickListener(i -> open(SerialActivity.class));
        binding.fab.setOnClickListener(v -> Melnovel.getSingle().scan());
        binding.filter.setOnClickListener(v -> {
            onlyBinds = !onlyBinds;
            show();
        });
        binding.linkBtn.setOnClickListener(v -> {
            // Trimmed and upper-cased before validation, so "aa:bb:cc:dd:ee:ff " still passes
            // checkBluetoothAddress, which accepts only upper-case hex in colon form.
            String mac = binding.macInput.getText().toString().trim().toUpperCase();
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                binding.macInput.setError("Not a MAC address");
                return;
            }
            // Reuses the device Devices already knows for this MAC; otherwise it builds one with
            // no model and empty advertisement data, so a device that was never scanned can still
            // be bound and connected.
            BleDevice d = Optional.ofNullable(Devices.getSingle().getDeviceWithMac(mac))
                    .orElseGet(() -> new BleDevice(mac, null, new AdvertisementData(new HashMap<>())));
            // Marked bound before connect, the same order the row button uses for an unlinked
            // device.
            Devices.getSingle().updateBindDevice(d, true);
            d.connect();
        });

        // The loop gives every type a toast, and the three listeners after it add list updates.
        // searchDevices, bindDevices and deviceLink notifications therefore both toast and redraw.
        for (NotifyType type : NotifyType.values()) listens.add(listen(type, this::toast));
        listens.add(listen(NotifyType.searchDevices, r -> { found = (List<BleDevice>) r.data; show(); }));
        listens.add(listen(NotifyType.bindDevices, r -> { binds = (List<BleDevice>) r.data; show(); }));
        listens.add(listen(NotifyType.deviceLink, r -> show()));
        // Draws the rows once from the still-empty lists, before any notification arrives.
        show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters each listener from the Notify singleton, so none of this screen's handlers
        // runs after it is destroyed.
        listens.forEach(Notify.getSingle()::remove);
        super.onDestroy();
    }

    /**
     * Returns true so it can serve directly as a menu click listener.
     */
    private boolean open(Class<? extends Activity> screen) {
        startActivity(new Intent(this, screen));
        return true;
    }

    /** Bound devices first, then (unless filtered) the found ones; a row opens the device screen. */
    private void show() {
        binding.toolbar.setSubtitle(onlyBinds ? "bound" : "found + bound");
        rows.removeAllViews();
        // Starts from a copy of binds, so appending found never changes binds itself.
        List<BleDevice> all = new ArrayList<>(binds);
        if (!onlyBinds) all.addAll(found);
        for (BleDevice d : all) {
            // attachToParent true adds each row to rows as it is inflated, in list order.
            BleItemBinding item = BleItemBinding.inflate(getLayoutInflater(), rows, true);
            item.textView.setText(d.getModel() + "\n" + d.getMac());
            item.bleLinked.setText(d.getBleProcess().name());
            item.bleLinked.setTextColor(Color.WHITE);
            // The ordinal indexes STATE_COLORS, so the array needs one entry per BleProcess value
            // in declaration order; for example, linked (ordinal 1) gets 0xFFE65100.
            item.bleLinked.setBackgroundColor(STATE_COLORS[d.getBleProcess().ordinal()]);
            item.bleLinked.setOnClickListener(v -> {
                // An unlinked device is bound and connected; any other state disconnects. Only the
                // disconnect path calls show at once, while a connect redraws when its deviceLink
                // notification arrives.
                switch (d.getBleProcess()) {
                    case unlink:
                        Devices.getSingle().updateBindDevice(d, true);
                        d.connect();
                        break;
                    default:
                        d.disConnect();
                        show();
                }
            });
            // The device screen receives only the MAC, as the "mac" extra.
            item.listItem.setOnClickListener(v -> startActivity(new Intent(this, BleInfoActivity.class).putExtra("mac", d.getMac())));
        }
    }

    private void toast(NotifyResp resp) {
        NotifyViewBinding view = NotifyViewBinding.inflate(getLayoutInflater());
        // The icon follows resp.success. The message is appended after a space only when it is
        // non-empty, so type searchDevices with message "" shows just "searchDevices".
        view.titleImg.setImageResource(resp.success ? R.drawable.notify_success : R.drawable.notify_failure);
        view.textView.setText(resp.notifyType + (resp.message.isEmpty() ? "" : " " + resp.message));
        view.incInfo.setText(line(resp));
        Toast toast = new Toast(this);
        toast.setView(view.getRoot());
        // A custom-view toast, pinned to the top edge across the full width.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    /** Registers a Notify listener for one type; remove it with Notify.getSingle().remove. */
    static NotifyInterface listen(NotifyType type, Consumer<NotifyResp> action) {
        // The anonymous listener fixes its type at creation and forwards each message to action.
        NotifyInterface ni = new NotifyInterface() {
            @Override
            public NotifyType getType() {
                return type;
            }

            @Override
            public void message(NotifyResp resp) {
                action.accept(resp);
            }
        };
        // Registered before it is returned, so the caller only has to keep the handle in order to
        // remove it later.
        Notify.getSingle().listen(ni);
        return ni;
    }

    /** One log line for a notification: the step and JSON of device data, else the JSON payload. */
    static String line(NotifyResp resp) {
        // The checks run in order: device data, then history data, then any other payload
        // serialized whole with Gson.
        if (resp.data instanceof NotifyResp.BleNotifyData) {
            NotifyResp.BleNotifyData data = (NotifyResp.BleNotifyData) resp.data;
            return data.step + " " + data.dataToJson();
        }
        if (resp.data instanceof NotifyResp.BleHistoryData) {
            // History lines start with the notification type instead of a step, followed by only
            // the inner data field as JSON.
            return resp.notifyType + " " + new Gson().toJson(((NotifyResp.BleHistoryData) resp.data).data);
        }
        return new Gson().toJson(resp.data);
    }
}
