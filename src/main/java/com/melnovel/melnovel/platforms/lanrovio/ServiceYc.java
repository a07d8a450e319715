/*
 * Describes the single GATT service this platform uses, with three characteristics: a command
 * channel that is written and indicated, a bulk channel the app writes without response, and a
 * bulk channel the device indicates.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ServiceYc extends ServiceUdid {
    @Override
    public List<BleService> getServices() {
        return _services;
    }

    /**
     * Fixed per instance, and getServices hands out this same fixed-size list; only the command
     * characteristic passes the extra true argument.
     */
    private List<BleService> _services = Arrays.asList(
            new BleService(UUID.fromString("BE940000-7333-BE46-B7AE-689E71722BD5"),Arrays.asList(
                    new BleService.BleCharacteristic("【说明】本特征属性用于APP或设备发送命令和接收回复，用于控制、配置、信息查询等。", UUID.fromString("BE940001-7333-BE46-B7AE-689E71722BD5"),Arrays.asList(BleService.BleCharacteristicPt.write, BleService.BleCharacteristicPt.indicate),true),
                    new BleService.BleCharacteristic("【说明】本特征属性用于APP发送批量数据，通常用于发送数据量大的数据，如固件升级时传输固件。", UUID.fromString("BE940002-7333-BE46-B7AE-689E71722BD5"),Arrays.asList(BleService.BleCharacteristicPt.write_nores)),
                    new BleService.BleCharacteristic("【说明】本特征属性用于设备发送批量数据，通常用于APP获取设备端的运动、睡眠、心率记录等。", UUID.fromString("BE940003-7333-BE46-B7AE-689E71722BD5"),Arrays.asList(BleService.BleCharacteristicPt.indicate))
            ))
    );
}
