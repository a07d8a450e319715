/*
 * Describes a BLE service as a UUID plus its characteristics, each carrying a label, its access
 * modes and whether commands may be sent through it.
 */
package com.melnovel.melnovel.core.models;

import java.util.List;
import java.util.UUID;

public class BleService {
    private final UUID _uuid;
    /**
     * Stored as given, not copied, so the caller's list and this object stay shared.
     */
    private final List<BleCharacteristic> _characteristics;

    public BleService(UUID uuid, List<BleCharacteristic> characteristics) {
        this._uuid = uuid;
        this._characteristics = characteristics;
    }

    public UUID getUuid() {
        return this._uuid;
    }

    public List<BleCharacteristic> getCharacteristics() {
        return this._characteristics;
    }

    public static class BleCharacteristic {
        private final UUID _uuid;
        public final String info;

        //读写模式
        private final List<BleCharacteristicPt> _pts;
        ////是否可发送
        public final boolean isCmd;

        public BleCharacteristic(String info, UUID uuid, List<BleCharacteristicPt> pts, boolean isCmd) {
            this.info = info;
            this.isCmd = isCmd;
            this._uuid = uuid;
            this._pts = pts;
        }
        /**
         * Shorter constructor for characteristics that are not command targets: isCmd is fixed to
         * false.
         */
        public BleCharacteristic(String info, UUID uuid, List<BleCharacteristicPt> pts) {
            this.info = info;
            this.isCmd = false;
            this._uuid = uuid;
            this._pts = pts;
        }

        public UUID getUuid() {
            return this._uuid;
        }

        public List<BleCharacteristicPt> getPts() {
            return _pts;
        }
    }

    /**
     * Access modes a characteristic may list in its pts; one characteristic may list several.
     */
    public enum BleCharacteristicPt {
        write, write_nores, indicate, indicate_nores, notify, read
    }
}
