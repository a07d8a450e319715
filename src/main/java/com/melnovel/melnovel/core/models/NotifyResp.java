/*
 * Generic notification envelope carrying a success flag, a message, a NotifyType and a payload.
 * Nested types carry BLE history batches, BLE notifications and link-state changes. These nested
 * types read device data or global settings in their constructors, and their fields are final, so
 * those values are fixed from then on.
 */
package com.melnovel.melnovel.core.models;

import com.google.gson.Gson;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;

import java.util.List;

public final class NotifyResp<T> {
    public final boolean success;

    public final String message;

    public final NotifyType notifyType;

    public final T data;

    public NotifyResp(boolean success, String message, NotifyType notifyType, T data) {
        this.success = success;
        this.message = message;
        this.notifyType = notifyType;
        this.data = data;
    }

    /**
     * Shorthand for a successful notification with an empty message.
     */
    public NotifyResp(NotifyType notifyType, T data) {
        this.success = true;
        this.message = "";
        this.notifyType = notifyType;
        this.data = data;
    }

    public final static class BleHistoryData<T extends List> {
        public final Device device;

        public final String platform;

        public final T data;

        public final Check check;

        public BleHistoryData(Device device,Check check, T data) {
            this.device = device;
            this.check = check;
            this.data = data;
            // The platform short name is read from the device once here; a null device throws.
            this.platform = device.getPlatform().sortName();
        }
    }

    public final static class BleNotifyData<T extends Device, D> {
        public final T device;

        public final byte[] raw;

        public final CmdType step;

        public final D data;

        public BleNotifyData(T device, byte[] raw, CmdType step, D data) {
            this.device = device;
            // Raw bytes are kept only when raw logging is on in Melnovel's log config; otherwise
            // an empty array is stored.
            this.raw = Melnovel.getSingle().logConfig.openRaw ? raw : new byte[]{};
            this.step = step;
            this.data = data;
        }

        public String dataToJson() {
            // Serializes only data, not device or raw, using a new Gson on each call.
            return (new Gson()).toJson(data);
        }
    }

    public final static class BleLink {
        public final Device device;

        public final BleProcess process;

        public BleLink(Device device, BleProcess process) {
            this.device = device;
            this.process = process;
        }
    }
}
