/*
 * Describes the Elva platform's BLE services as an empty list, so no service or characteristic is
 * declared.
 */
package com.melnovel.melnovel.platforms.elva;

import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;

public class ServiceElva extends ServiceUdid {

    @Override
    public List<BleService> getServices() {
        return Arrays.asList(
        );
    }
}
