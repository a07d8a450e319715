/*
 * Three connection stages; declaration order fixes their ordinals at 0, 1 and 2.
 */
package com.melnovel.melnovel.core.enums;

public enum BleProcess {
    unlink, linked, rwIsOk;
}
