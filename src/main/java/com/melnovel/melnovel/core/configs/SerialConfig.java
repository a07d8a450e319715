/*
 * Holds the serial device node name, defaulting to ttyS1 and replaceable through the public field.
 */
package com.melnovel.melnovel.core.configs;

public class SerialConfig {
    public String nodeFile = "ttyS1";
}
