/*
 * Opens PelmetixActivity after handing the library singleton the application context, presses
 * start and then status, and checks the text of the result view each time. The context has to be
 * set before the activity is built.
 */
package com.melnovel.yaseejava;

import static com.melnovel.melnovel.FakePeripheral.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnovel.melnovel.Melnovel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelmetixActivityTest {
    @Test
    public void startShowsTheSdkExpiryAndTheButtonsTheMachine() {
        // Done before building the activity so the screen can use the library context from
        // onCreate on.
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
        ActivityController<PelmetixActivity> controller = Robolectric.buildActivity(PelmetixActivity.class).setup();
        PelmetixActivity screen = controller.get();
        TextView result = screen.findViewById(R.id.pelmetix_result);

        // the SDK's expiry check stays in force: errMsg 311
        screen.findViewById(R.id.pelmetix_start).performClick();
        // Waits for "311" anywhere in the text, then requires the exact JSON field "code":311.
        waitFor(() -> result.getText().toString().contains("311"), 5000);
        assertTrue(result.getText().toString(), result.getText().toString().contains("\"code\":311"));
        // After start, the lined-device label is expected to read wifi-白细胞.
        assertEquals("wifi-白细胞", ((TextView) screen.findViewById(R.id.pelmetix_lined_device)).getText().toString());

        screen.findViewById(R.id.pelmetix_status).performClick();
        // The status button replaces the whole result text rather than appending to it.
        assertEquals("status: FREE", result.getText().toString());
        controller.destroy();
    }
}
