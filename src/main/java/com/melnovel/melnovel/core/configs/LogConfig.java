/*
 * Carries three public boolean switches for send, receive and raw output, all set by the single
 * constructor and mutable afterwards.
 */
package com.melnovel.melnovel.core.configs;

public class LogConfig {
    public LogConfig(boolean openSend, boolean openReceive, boolean openRaw) {
        this.openSend = openSend;
        this.openReceive = openReceive;
        this.openRaw = openRaw;
    }

    public boolean openSend;
    public boolean openReceive;
    public boolean openRaw;
}
