// Stand-in for the JieLi RCSP library (not on Maven Central): writes the contact list to the
// in-memory watch (WatchOpImpl).
package com.jieli.jl_rcsp.task.contacts;

import android.content.Context;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.task.SimpleTaskListener;

import java.util.List;

public class UpdateContactsTask {

    private final WatchOpImpl watch;
    private final List<DeviceContacts> contacts;
    private SimpleTaskListener listener;

    public UpdateContactsTask(WatchOpImpl watch, Context context, List<DeviceContacts> contacts) {
        this.watch = watch;
        this.contacts = contacts;
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onBegin();
        watch.writeContacts(contacts);
        listener.onFinish();
    }
}
