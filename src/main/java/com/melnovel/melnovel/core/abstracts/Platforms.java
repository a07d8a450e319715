/*
 * The base for each device platform, which supplies decoding, service UUIDs, signing and the BLE
 * callbacks. The static getPlatform maps a BleDevice to the singleton platform for its model.
 * tranName gives the name to use for an advertised device.
 */
package com.melnovel.melnovel.core.abstracts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.interfaces.BleInterface;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.PlatformYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

public abstract class Platforms {

    //linked device
    public BleDevice linkDevice;

    /**
     * The device and characteristic come with the raw bytes so the platform can decode them in
     * context.
     */
    abstract public DecodeCmd getDecodeCmd(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] data);
    abstract public String sortName();
    abstract public ServiceUdid getServiceUdid();
    abstract public CheckSign getCheckSign();
    abstract public BleInterface getBleInterface();

    // picks the platform by the first part of the device model name
    public static Platforms getPlatform(BleDevice bleDevice){

        String model = bleDevice.getModel();
        // The model is split on a space, an underscore or a hyphen, and only the first piece is
        // matched. For example, "E263-01" gives "E263", and "Y906 X" gives "Y906".
        String[] modelstrs = model.split("[ _-]");

        switch(modelstrs[0]){
            case "E5100YC":
            case "E5200YC":
            case "HLW":
            case "E5100YD1":
                return PlatformHlw.getInstance();
            case "galvilio":
            case "E263":
            case "22071":
            // "MY_SCALE" splits to "MY"
            case "MY":
            case "AAA002":
            case "E22017": {
                // Only the PlatformWl and PlatformTmd branches record the device in linkDevice;
                // the HLW and Yc singletons are returned without it.
                PlatformWl platform = PlatformWl.getSingle();
                platform.linkDevice = bleDevice;
                return platform;
            }
            case "M3":
            case "M5":
            case "T9":
            case "T20":
                return PlatformYc.getInstance();
            case "GLM":
            case "Y906":
            case "Y911":
            case "Y916":
            case "Y917":
            case "Y163D":
            case "Y610B":
            case "Y623B":
            // The listed Tmd models share this branch with default, so any model prefix not
            // matched above also ends up on PlatformTmd.
            default:
                PlatformTmd.getSingle().linkDevice = bleDevice;
                return PlatformTmd.getSingle();
        }
    }

    // HLW devices carry their real name in the manufacturer specific data
    public static String tranName(String name, byte[] data){
        // The match is case-sensitive and can occur anywhere in the name, so "MYHLW1" is also read
        // from the manufacturer data.
        return name.contains("HLW") ? ByteTool.getManufacturerSpecificString(data) : name;
    }
}
