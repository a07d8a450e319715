/*
 * Registers the "Wl" platform as an eager singleton that joins the ICDeviceManager SDK to the
 * app's BLE layer through a single ICBleBridge. Construction makes that bridge both the SDK
 * delegate and its bluetooth system, pushes the current user, then initializes the manager. The
 * BleInterface receives the app's BLE events: on connection changes it adds or removes the device
 * in the SDK, and it forwards GATT results to the bridge's delegate with MACs and UUIDs as
 * strings. The "start" command re-runs the body-fat calculation on the bridge's last reading with
 * the last pushed user, and publishes the result through the bridge.
 */
package com.melnovel.melnovel.platforms.welland;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.CheckSign;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.BleInterface;
import com.melnovel.melnovel.core.interfaces.CmdInterface;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.Logs;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class PlatformWl extends Platforms {

    /**
     * Built eagerly when the class loads. The constructor needs the Melnovel context and the current
     * user to be available by then.
     */
    private static final PlatformWl instance = new PlatformWl();

    // 支持的查询命令
    public List<Cmd> supportCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "重新测算",
                    new CmdInterface() {
                        // Writes nothing to sc and ignores data. The recalculated reading goes
                        // back through onReceiveWeightData with a fresh ICDevice that carries only
                        // the MAC, so subscribers see it like a live reading, published as result
                        // or countDown according to its stabilized flag.
                        @Override
                        public void send(BleDevice device, BluetoothGattCharacteristic sc, ParmsModel data) {
                            // Both a previous reading and a pushed user are required. Sending the
                            // command before any reading arrives does nothing.
                            if(PlatformWl.this._getBridge().lastWeightData==null) return;
                            if(PlatformWl.this._lastUser==null) return;
                            final var result = ICDeviceManager.shared().getBodyFatAlgorithmsManager().reCalcBodyFatWithWeightData(PlatformWl.this._getBridge().lastWeightData, PlatformWl.this._lastUser);
                            if(result==null) return;
                            var d = new ICDevice();
                            d.macAddr = device.getMac();
                            getSingle()._getBridge().onReceiveWeightData(d,result);
                        }
                    })
    );

    /**
     * Set by updateUser, first during construction, and read by the recalculation command.
     */
    private ICUserInfo _lastUser;


    /**
     * Stores the matching registered device for startScan once the SDK has added it. A failed add
     * or a MAC not in the registry leaves useDevice unchanged.
     */
    private final ICConstant.ICAddDeviceCallBack _linkBack = new ICConstant.ICAddDeviceCallBack() {
        @Override
        public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
            Logs.print(String.format("沃莱 - addDevice 结果 --- 状态:%s", code.name()));
            if(code != ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess) return;

            final var d = Devices.getSingle().getDeviceWithMac(device.macAddr);
            if(d==null) return;

            PlatformWl.this._getBridge().useDevice = d;
        }
    };

    /**
     * Clears useDevice whatever code the removal reports, so startScan stops reporting the device.
     */
    private final ICConstant.ICRemoveDeviceCallBack _unlinkBack = new ICConstant.ICRemoveDeviceCallBack() {
        @Override
        public void onCallBack(ICDevice device, ICConstant.ICRemoveDeviceCallBackCode code) {
            PlatformWl.this._getBridge().useDevice = null;

        }
    };
    /**
     * Translates the app's BLE callbacks into the SDK delegate's string-keyed form, identifying
     * each device by its MAC.
     */
    private BleInterface _bleInterface = new BleInterface() {
        @Override
        public boolean onConnectionStateChange(BleDevice device, boolean isSuccess) {
            // The SDK add or remove runs before the state report. A successful connection adds the
            // device and an unsuccessful one removes it.
            addDevice(device,isSuccess);
            // The reported state follows the device's BleProcess and not isSuccess: any process
            // other than unlink is reported as Connected.
            PlatformWl.this._getBridge().getDelegate().onConnectionStateChange(device.getMac(),device.getBleProcess() != BleProcess.unlink?ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected:ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
            return false;
        }

        @Override
        public void onServicesDiscovered(BleDevice device,List<UUID> uuids) {
            final var sus = uuids.stream().map(UUID::toString).collect(Collectors.toList());
            PlatformWl.this._getBridge().getDelegate().onServicesDiscovered(device.getMac(), sus);
        }

        @Override
        public void onCharacteristicsDiscovered(BleDevice device,UUID serviceUuid, List<BleInterfaceCD> characteristicUuids) {
            // ICOPBleCharacteristic is an inner class of the bridge's type, so each instance is
            // created on the bridge. The app's state value is used as the property bitmask.
            final var cus = characteristicUuids.stream().map((cd)->{
                final var msc = PlatformWl.this._getBridge().new ICOPBleCharacteristic();
                msc.characteristicUuid = cd.characteristic.toString();
                msc.property = cd.state;
                return msc;
            }).collect(Collectors.toList());
            PlatformWl.this._getBridge().getDelegate().onCharacteristicsDiscovered(device.getMac(), serviceUuid.toString(), cus);
        }

        @Override
        public void onCharacteristicUploadData(BleDevice device,UUID serviceUuid, UUID characteristicUuid, byte[] value) {
            PlatformWl.this._getBridge().getDelegate().onCharacteristicUploadData(device.getMac(), serviceUuid.toString(), characteristicUuid.toString(), value);
        }

        @Override
        public void onCharacteristicWrite(BleDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isSuccess) {
            PlatformWl.this._getBridge().getDelegate().onCharacteristicWrite(device.getMac(), serviceUuid.toString(), characteristicUuid.toString(), isSuccess);
        }

        @Override
        public void onDescriptorWrite(BleDevice device, UUID descriptorUuid, boolean isSuccess) {
            PlatformWl.this._getBridge().getDelegate().onDescriptorWrite(device.getMac(),descriptorUuid.toString(),isSuccess);
        }

        @Override
        public void onUploadRssi(BleDevice device, int rssi) {
            PlatformWl.this._getBridge().getDelegate().onUploadRssi(device.getMac(),rssi);
        }

        @Override
        public void onMtuChanged(BleDevice device, int MTU, boolean isSuccess) {
            PlatformWl.this._getBridge().getDelegate().onMtuChanged(device.getMac(),MTU,isSuccess);
        }

        @Override
        public void onUpdateNotificationState(BleDevice device,UUID serviceUuid, UUID characteristicUuid, boolean isNotify, boolean isSuccess) {
            PlatformWl.this._getBridge().getDelegate().onUpdateNotificationState(device.getMac(),serviceUuid.toString(),characteristicUuid.toString(),isNotify,isSuccess);
        }

        // Always true, so this interface is never reported as unusable.
        @Override
        public boolean canUsed() {
            return true;
        }
    };

    /**
     * The SDK only receives an ICDevice holding the MAC. true adds the device with _linkBack and
     * false removes it with _unlinkBack.
     */
    public void addDevice(BleDevice device,boolean isAdd){
        ICDevice d = new ICDevice();
        d.macAddr = device.getMac();
        if(isAdd) {
            ICDeviceManager.shared().addDevice(d, _linkBack);
        }else{
            ICDeviceManager.shared().removeDevice(d, _unlinkBack);
        }
    }

    /**
     * Builds the SDK profile from the app user. Sex is always male, userIndex is always 1 and
     * units are fixed. intValue drops any fraction for a floating-point weight, so 70.9 becomes
     * 70. The profile is pushed to the SDK and kept for recalculation.
     */
    public void updateUser(User user){
        var u = new ICUserInfo();
        u.kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitG;
                u.rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;
                u.age = user.age;
                u.weight = user.weight.intValue();
                u.height = user.height;
                u.sex = ICConstant.ICSexType.ICSexTypeMale;
                u.userIndex = 1;
                u.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
        ICDeviceManager.shared().updateUserInfo(u);
    this._lastUser = u;
    }

    /**
     * Only the context is set on the config. The same bridge instance is installed as delegate and
     * then passed to initMgr as the bluetooth system, and it is created by the first _getBridge
     * call here.
     */
    private PlatformWl(){
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        config.context = Melnovel.getSingle().getContext();
        ICDeviceManager.shared().setDelegate(_getBridge());
        updateUser(Melnovel.getSingle().getCurrentUser());
        ICDeviceManager.shared().initMgr(_getBridge(),config);
    }

    public static PlatformWl getSingle() { return instance;}


    private ICBleBridge _bridge;
    /**
     * Created on first use, which happens during construction, and reused afterward, so every SDK
     * path shares one bridge and its useDevice and lastWeightData.
     */
    private ICBleBridge _getBridge(){
        if(_bridge==null){
            _bridge = new ICBleBridge(Melnovel.getSingle().getContext());
        }
        return _bridge;
    }


    @Override
    public String sortName() {
        return "Wl";
    }

    @Override
    public DecodeCmd getDecodeCmd(BleDevice device, BluetoothGattCharacteristic sc, byte[] data) {
        return null;
    }



    @Override
    public CheckSign getCheckSign() {
        return null;
    }

    @Override
    public ServiceUdid getServiceUdid() {
        return null;
    }

    @Override
    public BleInterface getBleInterface() {
        return _bleInterface;
    }
}
