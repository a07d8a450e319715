/*
 * Two-valued on/off state; the trailing comma after on is legal Java and adds no constant.
 */
package com.melnovel.melnovel.core.enums;

public enum BleState {
    off, on,
}
