/*
 * Six notification categories with no codes or data attached.
 */
package com.melnovel.melnovel.core.enums;

public enum NotifyType {
    bleState, searchDevices, bindDevices, deviceLink, deviceData, testHistory
}
