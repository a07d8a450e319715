// Stand-in for the JieLi RCSP library (not on Maven Central): reads the contact list of the
// in-memory watch (WatchOpImpl).
package com.jieli.jl_rcsp.task.contacts;

import android.content.Context;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.task.SimpleTaskListener;

import java.util.List;

public class ReadContactsTask {

    private final WatchOpImpl watch;
    private SimpleTaskListener listener;
    private List<DeviceContacts> contacts;

    public ReadContactsTask(WatchOpImpl watch, Context context) {
        this.watch = watch;
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onBegin();
        contacts = watch.readContacts();
        listener.onFinish();
    }

    public List<DeviceContacts> getContacts() {
        return contacts;
    }
}
