/*
 * Declares the BLE services and characteristics the Tmd platform expects, as a list built once per
 * instance that PlatformTmd hands out through getServiceUdid.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class ServiceTmd extends ServiceUdid {
    /**
     * Two services: the first holds a write-without-response command characteristic, the only one
     * given the extra true argument, and a notify characteristic for incoming data; the second
     * holds three read-only characteristics labelled manufacturer, model and serial number.
     * Arrays.asList gives fixed-size lists, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    private List<BleService> _services = Arrays.asList(
            new BleService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                    Arrays.asList(
                            //一般作为写入
                            new BleService.BleCharacteristic("用于App发送命令", UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), Arrays.asList(BleService.BleCharacteristicPt.write_nores),true),
                            new BleService.BleCharacteristic("用于App接收 Notify 数据", UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"), Arrays.asList(BleService.BleCharacteristicPt.notify))
                    )
            ),
            new BleService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                    Arrays.asList(
                            new BleService.BleCharacteristic("设备制造商的信息", UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"), Arrays.asList(BleService.BleCharacteristicPt.read)),
                            new BleService.BleCharacteristic("设备型号信息", UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"), Arrays.asList(BleService.BleCharacteristicPt.read)),
                            new BleService.BleCharacteristic("序列号信息", UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"), Arrays.asList(BleService.BleCharacteristicPt.read))
                    )
            )
    );

    @Override
    public List<BleService> getServices() {
        // Returns the same list object on each call, so every caller sees the one shared layout.
        return _services;
    }
}
