/*
 * Describes a Wi-Fi device: it sets the wifi protocol type, reports a fixed model string, and
 * returns null as its platform.
 */
package com.melnovel.melnovel.protocols.wifi;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.enums.ProtocolType;

public class WifiDevice extends Device {
    public WifiDevice() {
        this.protocolType = ProtocolType.wifi;
    }

    @Override
    public String getModel() {
        return "wifi-白细胞";
    }

    @Override
    public Platforms getPlatform() {
        return null;
    }
}
