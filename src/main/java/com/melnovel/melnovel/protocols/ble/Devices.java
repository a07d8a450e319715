/*
 * Keeps a single process-wide registry of BLE devices in two lists: devices seen while scanning
 * and devices that are bound, meaning ones that have connected or were restored through
 * initDevices. Scan results enter the search list through addSearchDevice, and when BleDevice
 * reports a link, updateBindDevice moves the device to the bound list. After each change the
 * affected list itself is posted through Notify as searchDevices or bindDevices. BleDevice's MAC
 * constructor calls getDeviceWithMac to reuse an existing BluetoothDevice.
 */
package com.melnovel.melnovel.protocols.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Devices {
    private  static final Devices instance = new Devices();

    private Devices() {}

    public static Devices getSingle() {

        return instance;
    }

    private List<BleDevice> _searchs = new ArrayList<>();

    private List<BleDevice> _binds = new ArrayList<>();

    //region public Methods.
    public void addSearchDevice(BluetoothDevice device, ScanResult scanResult){

        //已在搜索列表中的设备不再重复添加
        List<BleDevice> dv = _searchs.stream().filter(c-> c.device.getAddress().equals(device.getAddress())).collect(Collectors.toList());
        // Devices are matched by address, so only the first scan result for a device is kept,
        // together with its advertisement.
        if(dv.stream().count() > 0) return;

        _searchs.add(new BleDevice(device,new AdvertisementData(scanResult)));

        NotifyResp<List<BleDevice>> s = new NotifyResp(NotifyType.searchDevices, _searchs);
        Notify.getSingle().onNext(s);
    }

    public void updateBindDevice(BleDevice bleDevice,boolean isAdd) {
        //从搜索队列干掉指定设备,并同步执行信息。
        boolean remove = _searchs.removeIf(d -> d.device.getAddress().equals(bleDevice.device.getAddress()));

        //进行设定上线线判定
        List<BleDevice> s = _binds.stream().filter(d -> d.device.getAddress().equals(bleDevice.device.getAddress())).collect(Collectors.toList());

        //将设备添加到 binds 中。
        if(s.isEmpty() && isAdd) _binds.add(bleDevice);

        if(remove){
            NotifyResp<List<BleDevice>> s1 = new NotifyResp(NotifyType.searchDevices, _searchs);
            Notify.getSingle().onNext(s1);
        }

        NotifyResp<List<BleDevice>> d = new NotifyResp(NotifyType.bindDevices, _binds);
        Notify.getSingle().onNext(d);
    }

    /**
     * Connects or disconnects every bound device, then posts the bound list.
     */
    public void allAction(Boolean connect){
        Logs.print("当前在"+Thread.currentThread().getName());

        if (connect){
            for (BleDevice bleDevice : _binds) {
                bleDevice.connect();
            }
        }else {
            for (BleDevice bleDevice  : _binds) {
                bleDevice.disConnect();
            }
        }
        NotifyResp<List<BleDevice>> d = new NotifyResp(NotifyType.bindDevices, _binds);
        Notify.getSingle().onNext(d);
    }

    public void delDevice(BleDevice bleDevice){
        bleDevice.disConnect();
        _binds.remove(bleDevice);

        NotifyResp<List<BleDevice>> d = new NotifyResp(NotifyType.bindDevices, _binds);
        Notify.getSingle().onNext(d);
    }

    /**
     * 根据蓝牙 MAC 将设备删除
     * @param mac
     */
    public void delWithMac(final String mac){
        //将 binds 中指定的设备进行删除。
        _binds.removeIf(new Predicate<BleDevice>() {
            @Override
            public boolean test(BleDevice bleDevice) {
                // Matching ignores case, so "aa:bb:cc:dd:ee:ff" removes a device whose address is
                // "AA:BB:CC:DD:EE:FF". A matched device is disconnected as it is removed.
                boolean s = bleDevice.device.getAddress().toUpperCase().equals(mac.toUpperCase());
                if(s){
                    bleDevice.disConnect();
                }
                return s;
            }
        });
        //同步数据。。。
        NotifyResp<List<BleDevice>> d = new NotifyResp(NotifyType.bindDevices, _binds);
        Notify.getSingle().onNext(d);
    }


    public void initDevices(List<BleDevice> devices) {
        // The given list object itself becomes the bound list, and every device in it is then
        // asked to connect.
        _binds = devices;

        allAction(true);
    }


    //获取设备。
    public BleDevice getDeviceWithMac(String mac){
        List<BleDevice> all = new ArrayList<>();
        all.addAll(_binds);
        all.addAll(_searchs);

        // Matching here is exact and case-sensitive. Bound devices are checked before search
        // results, so a bound entry is returned ahead of a scanned one with the same MAC.
        List<BleDevice> ds = all.stream().filter(b -> b.getMac().equals(mac)).collect(Collectors.toList());
        if(ds.size() == 0){
            return null;
        }

        return ds.get(0);
    }

    //endregion public Methods.
}
