/*
 * Collects what one scan report holds: the advertised name, signal strength, services and raw
 * manufacturer data, plus the type, subtype and other values read from them. It has public fields
 * only and no logic.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * A scanned device as the Bluetooth handler reports it.
 */
public class ICBleUScanDeviceModel {
    public String broadcastName;
    public int rssi;
    public List<String> services;
    /**
     * The raw manufacturer-specific bytes of the advertisement, kept undecoded.
     */
    public byte[] manfactureData;
    public ICConstant.ICDeviceType type;
    public ICConstant.ICDeviceCommunicationType communication_type;
    public int deviceSubType;
    public int subType;
    public int st_no;
    public int nodeId;
    public int pole;
    public int freqCount;
    public int protocol_ver;
    public int deviceFlag;
    public int otaType;
    public List<ICConstant.ICDeviceFunction> deviceFuns;
    public String macAddr;
}
