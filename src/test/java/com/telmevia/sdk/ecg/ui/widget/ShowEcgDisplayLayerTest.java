package com.telmevia.sdk.ecg.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.telmevia.sdk.ecg.ble.filter.EcgStreamHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShowEcgDisplayLayerTest {

    @Test
    public void setBufferFillsTheSweep() throws Exception {
        ShowEcgDisplayLayer view = new ShowEcgDisplayLayer(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.onFinishInflate();
        view.layout(0, 0, 1080, 400);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        float[] samples = new float[100];
        for (int i = 0; i < samples.length; i++) samples[i] = i + 1;
        view.setBuffer(samples);

        // 1080 px at 16 px per cell, 25 cells per second, 250 Hz: 675 samples across; the first
        // 80 at least are drained (batches of 10 while 20 or more wait)
        Field field = ShowEcgDisplayLayer.class.getDeclaredField("mBuffer");
        field.setAccessible(true);
        // the stream drains on its own clock: let time pass until the batches are in
        for (int i = 0; i < 100 && ((float[]) field.get(view))[79] != 80f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
            Thread.sleep(10);
        }
        float[] buffer = (float[]) field.get(view);
        assertEquals(675, buffer.length);
        for (int i = 0; i < 80; i++) assertEquals(i + 1, buffer[i], 0f);
        assertEquals(Integer.MAX_VALUE, buffer[100], 0f);

        // the draw thread ends with the surface, and a new one starts when the surface comes back
        Field handlerField = ShowEcgDisplayLayer.class.getDeclaredField("drawHandler");
        handlerField.setAccessible(true);
        Thread drawThread = ((Handler) handlerField.get(view)).getLooper().getThread();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        drawThread.join(2000);
        assertFalse(drawThread.isAlive());
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(((Handler) handlerField.get(view)).getLooper().getThread().isAlive());
    }

    @Test
    public void streamCountsTheBytesReallyRead() {
        // 10 floats queued; a read asking for more gets the 40 bytes there and leaves none counted
        EcgStreamHandler stream = new EcgStreamHandler(Looper.getMainLooper(), 2048);
        stream.writeFloats(new float[10]);
        assertEquals(40, stream.read(new byte[100], 0, 100));
        assertEquals(0, stream.getAvailable());
    }
}
