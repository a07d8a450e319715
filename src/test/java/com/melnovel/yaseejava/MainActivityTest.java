/*
 * Drives MainActivity through scan, connect, the bound-only filter and MAC validation against two
 * FakePeripherals. Results are read from the device rows in the LinearLayout tagged "devices" and
 * from the notify_view toasts. The row helper is shared with BleInfoActivityTest and finds a row
 * by the MAC at the end of its text.
 */
package com.melnovel.yaseejava;

import static com.melnovel.melnovel.FakePeripheral.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.yaseejava.databinding.BleItemBinding;
import com.melnovel.yaseejava.databinding.NotifyViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void scanShowsFoundDevicesAndConnectingUpdatesTheRow() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // the user allows the Bluetooth permissions the screen asks for
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The row container is found by its tag, not by an id.
        LinearLayout rows = main.getWindow().getDecorView().findViewWithTag("devices");
        FakePeripheral meter = new FakePeripheral("00:11:22:33:44:01");
        FakePeripheral other = new FakePeripheral("00:11:22:33:44:02");

        // The fab starts the scan, and the fakes advertise only after the click.
        main.findViewById(R.id.fab).performClick();
        meter.advertise("Y917-A", null);
        other.advertise("GLM-1", null);
        // Both rows must appear within 5 s.
        waitFor(() -> row(rows, meter.mac) != null && row(rows, other.mac) != null, 5000);
        // Row text is the name, a newline, then the MAC, which is the layout row() relies on.
        assertEquals("Y917-A\n00:11:22:33:44:01", row(rows, meter.mac).textView.getText().toString());
        assertEquals("unlink", row(rows, meter.mac).bleLinked.getText().toString());
        // each notification shows through notify_view
        assertTrue(ShadowToast.shownToastCount() > 0);
        // other advertised last, so the newest toast is about it and its MAC is expected in the
        // info text.
        NotifyViewBinding notice = NotifyViewBinding.bind(ShadowToast.getLatestToast().getView());
        assertEquals("searchDevices", notice.textView.getText().toString());
        assertTrue(notice.incInfo.getText().toString().contains(other.mac));

        // Tapping the link label of an unlinked row starts connecting; the fake then accepts.
        row(rows, meter.mac).bleLinked.performClick();
        meter.accept(Devices.getSingle().getDeviceWithMac(meter.mac));
        waitFor(() -> "linked".equals(row(rows, meter.mac).bleLinked.getText().toString()), 5000);

        // filter: bound devices only
        main.findViewById(R.id.filter).performClick();
        // other was never connected, so the bound-only filter removes its row.
        assertNull(row(rows, other.mac));
        assertEquals("linked", row(rows, meter.mac).bleLinked.getText().toString());

        // a malformed MAC is refused and connects nothing
        EditText mac = main.findViewById(R.id.mac_input);
        // Two groups instead of six, so the input must be refused.
        mac.setText("12:34");
        main.findViewById(R.id.link_btn).performClick();
        // The refusal is shown as an error on the input field.
        assertNotNull(mac.getError());
        // Only the linked meter row remains, so the refused MAC added no row.
        assertEquals(1, rows.getChildCount());
        screen.destroy();
    }

    /** The ble_item row that shows this MAC, or null. */
    static BleItemBinding row(LinearLayout rows, String mac) {
        // Binds each child as a ble_item and returns the first whose text ends with the MAC, e.g.
        // "Y917-A\n00:11:22:33:44:01" for 00:11:22:33:44:01; with an empty container it returns
        // null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            BleItemBinding row = BleItemBinding.bind(rows.getChildAt(i));
            if (row.textView.getText().toString().endsWith(mac)) return row;
        }
        return null;
    }
}
