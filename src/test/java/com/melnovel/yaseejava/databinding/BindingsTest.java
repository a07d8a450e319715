/*
 * Inflates each generated view binding with a plain Activity's inflater and checks that sample
 * fields were bound. The FrameLayout parent only supplies layout params, since attachToParent is
 * false. The assertSame checks cover layouts whose root view is itself a named field.
 */
package com.melnovel.yaseejava.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void everyBindingInflatesItsLayoutAndFindsItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);

        // false keeps the inflated view detached, so one parent can serve every binding.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater, parent, false);
        assertNotNull(main.fab);
        assertNotNull(main.macInput);
        BleItemBinding item = BleItemBinding.inflate(inflater, parent, false);
        // In ble_item the root view itself is the listItem field.
        assertSame(item.getRoot(), item.listItem);
        BleInfoBinding info = BleInfoBinding.inflate(inflater, parent, false);
        assertNotNull(info.supportsCheck);
        assertNotNull(info.sendData);
        CheckItemBinding check = CheckItemBinding.inflate(inflater, parent, false);
        assertNotNull(check.checkName);
        NotifyViewBinding notify = NotifyViewBinding.inflate(inflater, parent, false);
        assertNotNull(notify.titleImg);
        ActivityPelmetixBinding pelmetix = ActivityPelmetixBinding.inflate(inflater, parent, false);
        assertNotNull(pelmetix.pelmetixResult);
        ActivitySerialBinding serial = ActivitySerialBinding.inflate(inflater, parent, false);
        assertNotNull(serial.serialDataShow);
        // In the serial layout the root view itself is the main field.
        assertSame(serial.getRoot(), serial.main);
    }
}
