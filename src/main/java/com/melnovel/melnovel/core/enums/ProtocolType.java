/*
 * Transport kinds a device can use: Bluetooth LE, serial and Wi-Fi.
 */
package com.melnovel.melnovel.core.enums;

public enum ProtocolType {
    ble, serial, wifi;
}
