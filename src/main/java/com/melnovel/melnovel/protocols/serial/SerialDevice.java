/*
 * Describes a serial-port device tied to the TMD platform singleton: the constructor stores the
 * given model and sets the serial protocol type, while getModel returns the fixed string "M10"
 * rather than that field.
 */
package com.melnovel.melnovel.protocols.serial;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;

public class SerialDevice extends Device {
    public String model;

    public SerialDevice(String model) {
        this.model = model;
        this.protocolType = ProtocolType.serial;
    }
    @Override
    public Platforms getPlatform() {
        return PlatformTmd.getSingle();
    }
    @Override
    public String getModel() {
        return "M10";
    }
}
