/*
 * Twenty-one command kinds; valueOf matches names exactly, including the underscore forms such as
 * thp_result.
 */
package com.melnovel.melnovel.core.enums;

public enum CmdType {
    battery, timing, history, wakeup, start, countDown,
    result, error, message, join, pullOut, pwd, standard,
    setUser, thp_result, points_result, end,
    unknown, callData, serial_join, serial_out
}
