/*
 * A device that knows its platform and model, and defaults to the ble protocol.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.enums.ProtocolType;

public abstract class Device {

    public ProtocolType protocolType = ProtocolType.ble;


    public abstract Platforms getPlatform();
    public abstract String getModel();
}
