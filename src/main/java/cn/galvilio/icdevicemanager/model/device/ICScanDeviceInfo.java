/*
 * Holds one scan result: name, signal strength, address and advertised services, plus the type,
 * subtype, communication type and function list the SDK worked out for the device. Each field is
 * public and has a setter that stores its argument unchanged, with no checks.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * A device found by scanDevice, with the kind the SDK classified it as.
 */
public class ICScanDeviceInfo {
    public String name;
    public int rssi;
    public String macAddr;
    public List<String> services;
    public ICConstant.ICDeviceType type;
    public ICConstant.ICDeviceCommunicationType communicationType;
    public ICConstant.ICDeviceSubType subType;
    public int deviceFlag;
    public int st_no;
    public int nodeId;
    /**
     * The setter stores the caller's list itself, so later changes the caller makes to that list
     * show here too.
     */
    public List<ICConstant.ICDeviceFunction> deviceFunctions;

    public void setName(String name) { this.name = name; }

    public void setRssi(int rssi) { this.rssi = rssi; }

    public void setMacAddr(String macAddr) { this.macAddr = macAddr; }

    public void setServices(List<String> services) { this.services = services; }

    public void setType(ICConstant.ICDeviceType type) { this.type = type; }

    public void setCommunicationType(ICConstant.ICDeviceCommunicationType communicationType) { this.communicationType = communicationType; }

    public void setSubType(ICConstant.ICDeviceSubType subType) { this.subType = subType; }

    public void setDeviceFlag(int deviceFlag) { this.deviceFlag = deviceFlag; }

    public void setSt_no(int st_no) { this.st_no = st_no; }

    public void setNodeId(int nodeId) { this.nodeId = nodeId; }

    public void setDeviceFunctions(List<ICConstant.ICDeviceFunction> deviceFunctions) { this.deviceFunctions = deviceFunctions; }
}
