/*
 * Initializes the SDK with the Robolectric application and fixes the stored timestamp. It then
 * runs two MessageFileWriter instances one after the other on that same timestamp, each writing
 * two 0x22 packets. Finally, EcgRecorder is expected to read the combined file back with a length
 * of "2".
 */
package com.telmevia.sdk.ecg.ble;

import static org.junit.Assert.assertEquals;

import com.telmevia.sdk.ecg.SDKInit;
import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.prefs.EcgStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageFileWriterTest {

    @Test
    public void aSecondWriterAppendsReadably() {
        SDKInit.INSTANCE.init(RuntimeEnvironment.getApplication());
        // A fixed timestamp makes both writers use the same session.
        EcgStore.saveStaticTktm(1000L);
        // two sessions on the same timestamp, one pair of live packets each
        for (int seq = 0; seq < 4; seq += 2) {
            MessageFileWriter writer = new MessageFileWriter();
            // Each packet carries a zero-filled 261-byte payload.
            writer.writeMessage(new MessageBean((byte) 0x22, seq, new byte[261], (byte) 1));
            writer.writeMessage(new MessageBean((byte) 0x22, seq + 1, new byte[261], (byte) 1));
        }
        assertEquals("2", new EcgRecorder(2).saveEcgFile().getLength());
    }
}
