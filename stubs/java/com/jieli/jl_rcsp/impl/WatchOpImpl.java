// Stand-in for the JieLi RCSP library (not on Maven Central): plays a watch that keeps its dial
// files and contacts in memory. A dial file is kept under its file name.
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_fatfs.interfaces.OnFatFileProgressListener;
import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.jieli.jl_rcsp.task.contacts.DeviceContacts;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WatchOpImpl {

    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 280;
    /** The SDK type this watch reports (9 would ask for the other bitmap conversion mode). */
    public static final int SDK_TYPE = 0;

    public static class DeviceInfo {
        public int getSdkType() {
            return SDK_TYPE;
        }
    }

    private final Map<String, FatFile> files = new LinkedHashMap<>();
    private final List<DeviceContacts> contacts = new ArrayList<>();
    private FatFile current;

    /**
     * Reads the file and stores it on the watch, replacing one of the same name whatever the flag,
     * reporting progress, then 0; a file that cannot be read stops with 1 and stores nothing.
     */
    public synchronized void createWatchFile(String path, boolean replace, OnFatFileProgressListener listener) {
        File file = new File(path);
        listener.onStart(path);
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            listener.onStop(1);
            return;
        }
        listener.onProgress(50f);
        files.put(file.getName(), new FatFile(file.getName(), data.length));
        listener.onProgress(100f);
        listener.onStop(0);
    }

    /**
     * Removes the file; 0 when it was there, 1 otherwise.
     */
    public synchronized void deleteWatchFile(String name, OnFatFileProgressListener listener) {
        listener.onStart(name);
        FatFile removed = files.remove(new File(name).getName());
        if (removed != null && removed == current) {
            current = null;
        }
        listener.onStop(removed != null ? 0 : 1);
    }

    public synchronized void setCurrentWatchInfo(String name, OnWatchOpCallback<FatFile> callback) {
        FatFile file = files.get(new File(name).getName());
        if (file == null) {
            callback.onFailed(new BaseError(1, "no such dial: " + name));
            return;
        }
        current = file;
        callback.onSuccess(file);
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return new DeviceInfo();
    }

    public synchronized void writeContacts(List<DeviceContacts> list) {
        contacts.clear();
        contacts.addAll(list);
    }

    public synchronized List<DeviceContacts> readContacts() {
        return new ArrayList<>(contacts);
    }
}
