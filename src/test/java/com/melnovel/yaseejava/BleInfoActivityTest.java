/*
 * Runs the path from the main screen to the device info screen against a FakePeripheral: connect
 * by MAC, open the device's row, then start BleInfoActivity from the intent MainActivity fired. It
 * taps the 肺功能 check and inspects the frame written to the peripheral, then pushes a notification
 * frame and checks the decoded value in the on-screen log. The peripheral offers service FFF0 with
 * a write-without-response characteristic (FFF1) and a notify characteristic (FFF4).
 */
package com.melnovel.yaseejava;

import static com.melnovel.melnovel.FakePeripheral.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.platforms.tmd.CheckSignTMD;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.yaseejava.databinding.BleInfoBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleInfoActivityTest {
    /**
     * 16-bit UUIDs placed in the Bluetooth base UUID: FFF1 takes the app's commands and FFF4
     * carries the meter's data back.
     */
    private static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    @Test
    public void aTappedCheckWritesItsCommandAndReceivedDataIsLogged() {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        LinearLayout rows = main.getWindow().getDecorView().findViewWithTag("devices");
        FakePeripheral meter = new FakePeripheral("00:11:22:33:44:11");
        meter.offer(FFF0, FFF1, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        meter.offer(FFF0, FFF4, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Sets the name the adapter reports for this MAC; the header assertion further down
        // expects only "Y917" from it.
        shadowOf(FakePeripheral.adapter().getRemoteLeDevice(meter.mac, BluetoothDevice.ADDRESS_TYPE_PUBLIC)).setName("Y917-A");

        // connect by MAC, then open the device's row
        ((EditText) main.findViewById(R.id.mac_input)).setText(meter.mac);
        main.findViewById(R.id.link_btn).performClick();
        // The fake accepts the connection for the device the library holds under this MAC.
        meter.accept(Devices.getSingle().getDeviceWithMac(meter.mac));
        // The row may not exist yet, hence the null check before its link label is read; "rwIsOk"
        // is the label state this wait requires before the row is tapped.
        waitFor(() -> MainActivityTest.row(rows, meter.mac) != null
                && "rwIsOk".equals(MainActivityTest.row(rows, meter.mac).bleLinked.getText().toString()), 10000);
        MainActivityTest.row(rows, meter.mac).listItem.performClick();
        // The info screen is built from the exact intent the row click started, so it gets
        // whatever extras that click put in.
        ActivityController<BleInfoActivity> infoScreen = Robolectric.buildActivity(BleInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BleInfoActivity info = infoScreen.get();
        // The activity's own layout is the first child of android.R.id.content, and it is rebound
        // here to reach the views by field.
        BleInfoBinding view = BleInfoBinding.bind(((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0));

        assertEquals("Y917  00:11:22:33:44:11", view.deviceName.getText().toString());
        GridView grid = view.supportsCheck;
        // The grid lists 17 supported checks for this device.
        assertEquals(17, grid.getAdapter().getCount());
        int lung = 0;
        while (!"肺功能".equals(((TextView) grid.getAdapter().getView(lung, null, grid).findViewById(R.id.check_name)).getText().toString())) lung++;

        // 肺功能's first command sends the current user: AA 55 0A 9C 0A sex age height weight 1 smoking + sum
        grid.performItemClick(null, lung, 0);
        // Waits until at least one frame has been written.
        waitFor(() -> !meter.written.isEmpty(), 5000);
        // Only the newest write is examined.
        byte[] sent = meter.written.get(meter.written.size() - 1);
        // Only the fixed five-byte header is compared, because the user fields after it can vary;
        // the whole frame's checksum is then checked with CheckSignTMD.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x0A, (byte) 0x9C, 0x0A}, Arrays.copyOf(sent, 5));
        assertTrue(new CheckSignTMD().check(sent));

        // a 三合一 result frame from the meter: 血糖 900 mg/dL/18 = 50.0
        meter.notify(FFF4, new byte[]{(byte) 0xAA, 0x55, 0x0C, (byte) 0x88, 0x01, 0x39, 0x30, (byte) 0x84, 0x03, (byte) 0xFA, 0x00, 0x00, 0x10, 0x02, (byte) 0x83});
        // Waits for "result" to show up in the log, then requires the JSON value 50.0; the full
        // log text is the failure message.
        waitFor(() -> view.sendData.getText().toString().contains("result"), 5000);
        assertTrue(view.sendData.getText().toString(), view.sendData.getText().toString().contains("\"value\":\"50.0\""));

        // Clear log must empty the text view completely.
        view.clearLog.performClick();
        assertEquals("", view.sendData.getText().toString());
        // The info screen is destroyed before the main screen that launched it.
        infoScreen.destroy();
        mainScreen.destroy();
    }
}
