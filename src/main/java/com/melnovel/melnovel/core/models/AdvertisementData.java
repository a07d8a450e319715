/*
 * Holds one BLE advertisement in a form that moves between a key-value map and Android scan
 * results. The map constructor and toMap use the same eight keys, so a map from toMap rebuilds the
 * same values, except that a null service list comes back empty; service UUIDs travel as strings
 * and become ParcelUuid on the way in. The ScanResult constructor fills the same fields from a
 * live scan, with fixed PHY and connectable values.
 */
package com.melnovel.melnovel.core.models;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisementData implements Serializable {

    /**
     * getOrDefault falls back only when a key is absent; a key present with null makes the int,
     * boolean and double casts throw NullPointerException on unboxing, and a boxed type other than
     * Integer, Boolean or Double throws ClassCastException.
     */
    public AdvertisementData(Map<String, Object> map) {
        this.kCBAdvDataLocalName = (String) map.getOrDefault("kCBAdvDataLocalName", "");
        this.kCBAdvDataRxPrimaryPHY = (int) map.getOrDefault("kCBAdvDataRxPrimaryPHY", 0);
        this.kCBAdvDataRxSecondaryPHY = (int) map.getOrDefault("kCBAdvDataRxSecondaryPHY", 0);
        this.kCBAdvDataIsConnectable = (boolean) map.getOrDefault("kCBAdvDataIsConnectable", false);
        this.kCBAdvDataTimestamp = (double) map.getOrDefault("kCBAdvDataTimestamp", 0.0);
        this.kCBAdvDataManufacturerData = (byte[]) map.getOrDefault("kCBAdvDataManufacturerData", new byte[0]);
        this.kCBAdvDataRemoteId = (String) map.getOrDefault("kCBAdvDataRemoteId", "");
        // Unchecked cast; each element must be a UUID string, since ParcelUuid.fromString throws
        // IllegalArgumentException on a malformed one.
        List<String> list = (List<String>) map.getOrDefault("kCBAdvDataServiceUUIDs", new ArrayList<String>());

        // Builds a fresh list rather than keeping the input, so later edits to the map's list do
        // not reach this object.
        this.kCBAdvDataServiceUUIDs = new ArrayList<>();
        for (String item : list) {
            this.kCBAdvDataServiceUUIDs.add(ParcelUuid.fromString(item));
        }
    }

    /**
     * Requires a result carrying a scan record, since getScanRecord() is dereferenced three times
     * without a check.
     */
    public AdvertisementData(ScanResult scanResult) {
        this.kCBAdvDataLocalName = scanResult.getScanRecord().getDeviceName();
        // PHY and connectable values are fixed constants here, not read from the scan result.
        this.kCBAdvDataRxPrimaryPHY = 1;
        this.kCBAdvDataRxSecondaryPHY = 2;
        this.kCBAdvDataIsConnectable = true;
        // The nanosecond long widens to double, exact up to 2^53 ns, about 104 days; larger values
        // round to the nearest double.
        this.kCBAdvDataTimestamp = scanResult.getTimestampNanos();
        // Stores the whole raw advertisement record, not only the manufacturer-specific section.
        this.kCBAdvDataManufacturerData = scanResult.getScanRecord().getBytes();
        this.kCBAdvDataRemoteId = scanResult.getDevice().getAddress();
        // This list may be null, whereas the map constructor always produces a non-null list.
        this.kCBAdvDataServiceUUIDs = scanResult.getScanRecord().getServiceUuids();
    }

    private String kCBAdvDataLocalName;
    private int kCBAdvDataRxPrimaryPHY;
    private int kCBAdvDataRxSecondaryPHY;
    private boolean kCBAdvDataIsConnectable;
    private double kCBAdvDataTimestamp;
    private byte[] kCBAdvDataManufacturerData;
    private List<ParcelUuid> kCBAdvDataServiceUUIDs;
    private String kCBAdvDataRemoteId;

    public String getkCBAdvDataLocalName() {
        return kCBAdvDataLocalName;
    }

    public void setkCBAdvDataLocalName(String kCBAdvDataLocalName) {
        this.kCBAdvDataLocalName = kCBAdvDataLocalName;
    }

    public int getkCBAdvDataRxPrimaryPHY() {
        return kCBAdvDataRxPrimaryPHY;
    }

    public void setkCBAdvDataRxPrimaryPHY(int kCBAdvDataRxPrimaryPHY) {
        this.kCBAdvDataRxPrimaryPHY = kCBAdvDataRxPrimaryPHY;
    }

    public int getkCBAdvDataRxSecondaryPHY() {
        return kCBAdvDataRxSecondaryPHY;
    }

    public void setkCBAdvDataRxSecondaryPHY(int kCBAdvDataRxSecondaryPHY) {
        this.kCBAdvDataRxSecondaryPHY = kCBAdvDataRxSecondaryPHY;
    }

    public boolean iskCBAdvDataIsConnectable() {
        return kCBAdvDataIsConnectable;
    }

    public void setkCBAdvDataIsConnectable(boolean kCBAdvDataIsConnectable) {
        this.kCBAdvDataIsConnectable = kCBAdvDataIsConnectable;
    }

    public double getkCBAdvDataTimestamp() {
        return kCBAdvDataTimestamp;
    }

    public void setkCBAdvDataTimestamp(double kCBAdvDataTimestamp) {
        this.kCBAdvDataTimestamp = kCBAdvDataTimestamp;
    }

    /**
     * Getters and setters pass the array and the list by reference, so callers share them with
     * this object.
     */
    public byte[] getkCBAdvDataManufacturerData() {
        return kCBAdvDataManufacturerData;
    }

    public void setkCBAdvDataManufacturerData(byte[] kCBAdvDataManufacturerData) {
        this.kCBAdvDataManufacturerData = kCBAdvDataManufacturerData;
    }

    public List<ParcelUuid> getkCBAdvDataServiceUUIDs() {
        return kCBAdvDataServiceUUIDs;
    }

    public void setkCBAdvDataServiceUUIDs(List<ParcelUuid> kCBAdvDataServiceUUIDs) {
        this.kCBAdvDataServiceUUIDs = kCBAdvDataServiceUUIDs;
    }

    public String getkCBAdvDataRemoteId() {
        return kCBAdvDataRemoteId;
    }

    public void setkCBAdvDataRemoteId(String kCBAdvDataRemoteId) {
        this.kCBAdvDataRemoteId = kCBAdvDataRemoteId;
    }

    /**
     * Produces the key set read by the map constructor; values keep their boxed types Integer,
     * Boolean and Double, which the casts there expect.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("kCBAdvDataLocalName", this.kCBAdvDataLocalName);
        map.put("kCBAdvDataRxPrimaryPHY", this.kCBAdvDataRxPrimaryPHY);
        map.put("kCBAdvDataRxSecondaryPHY", this.kCBAdvDataRxSecondaryPHY);
        map.put("kCBAdvDataIsConnectable", this.kCBAdvDataIsConnectable);
        map.put("kCBAdvDataTimestamp", this.kCBAdvDataTimestamp);
        map.put("kCBAdvDataManufacturerData", this.kCBAdvDataManufacturerData);
        List<String> list = new ArrayList<>();
        // advertisements without service UUIDs leave this list null
        if (this.kCBAdvDataServiceUUIDs != null) {
            for (ParcelUuid item : this.kCBAdvDataServiceUUIDs) {
                list.add(item.toString());
            }
        }
        map.put("kCBAdvDataServiceUUIDs", list);
        map.put("kCBAdvDataRemoteId", this.kCBAdvDataRemoteId);

        return map;
    }
}
