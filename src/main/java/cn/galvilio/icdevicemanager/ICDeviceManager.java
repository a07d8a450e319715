/*
 * Coordinates discovery and management of Bluetooth scales and related devices through a lazily
 * created singleton. Most public calls hold a shared lock only while queueing work onto the
 * ICThreadManager worker thread. That work changes state and publishes BLE, worker or global
 * events through ICNotificationCenter. init subscribes to BLE and worker upload events, and their
 * handlers turn scan results, adapter state, connection changes and measurements into
 * ICDeviceManagerDelegate or ICScanDeviceDelegate calls posted to the main thread. getScanDevice
 * classifies a raw advertisement into an ICScanDeviceInfo or null, using the service list and
 * broadcast decoder that init sets up. Device operations only proceed after the first Bluetooth
 * state report marks initialisation finished.
 */
package cn.galvilio.icdevicemanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.common.ICCacheManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICScanRecord;
import cn.galvilio.icdevicemanager.common.ICStreamBuffer;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.manager.algorithms.ICBodyFatAlgorithmsImpl;
import cn.galvilio.icdevicemanager.manager.ble.ICBleHandler;
import cn.galvilio.icdevicemanager.manager.ble.ICInnerBluetoothSystem;
import cn.galvilio.icdevicemanager.manager.setting.ICSettingManagerImpl;
import cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICSkipData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICConfigWifiState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceFunction;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceSubType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import cn.galvilio.icdevicemanager.model.other.ICDeviceMangerMIDeviceMap;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPBaseModel;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPManagerDevicesModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUDeviceOperateModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import com.galvilio.logger.ICLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ICDeviceManager {
    private final String MODULE_NAME = "ICDMGR";
    /**
     * Serialises singleton creation and the queueing done by the public methods. It is not held
     * while queued tasks run, so the order of state changes comes from the single worker thread
     * rather than from this lock.
     */
    private static final Integer _lock = 1;
    /**
     * Receives all device callbacks. Each handler reads it into a local at its start, so tasks
     * posted to the main thread use the delegate seen at that moment.
     */
    private ICDeviceManagerDelegate delegate = null;
    /**
     * Non-null while a scan started by scanDevice is active. stopScan, deInit and any
     * non-powered-on Bluetooth state clear it, and scan results arriving while it is null are
     * dropped.
     */
    private ICScanDeviceDelegate scanDelegate;
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 1;
    /**
     * Holds at most 8 users. setUserList replaces it only when the new list differs, then
     * publishes it as a global event.
     */
    private List<ICUserInfo> userInfoList = new ArrayList<>();
    /**
     * Current user: replaced by updateUserInfo, given a default in init when unset, and updated
     * when a device reports a weight unit, ruler unit or ruler mode change.
     */
    private ICUserInfo userInfo;
    /**
     * Becomes true only when the first Bluetooth state change arrives after init, not at the end
     * of init itself. Add, remove, upgrade and stop-upgrade requests check it on the worker
     * thread.
     */
    private boolean isInitFinish = false;
    /**
     * Last adapter state reported by the BLE layer. init resets it to unknown so that any first
     * report other than unknown counts as a change and finishes initialisation.
     */
    private ICConstant.ICBleState bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
    /**
     * MAC strings, as returned by getMacAddr, of devices already reported as connected. It
     * suppresses duplicate connect and disconnect callbacks and gates RSSI forwarding; init
     * creates it anew each run.
     */
    private HashSet<String> connectedList;
    /**
     * deInit sets this back to null, so a later shared call builds a fresh manager with default
     * field values that needs init again.
     */
    private static ICDeviceManager _instance = null;
    private boolean isSupportBLE = false;
    /**
     * Decoder for broadcast-only scales, created in init. getScanDevice feeds it manufacturer data
     * on one of its paths, so that path needs init to have run first.
     */
    private  ICBleProtocol _bm15Protocol;
    /**
     * Set at the start of a real init run and cleared only by deInit. Any second init call is
     * ignored, including one made after init stopped because BLE is unsupported.
     */
    private boolean _isCallInit = false;

    protected ICDeviceManager() {
    }

    /**
     * Creates the instance under _lock on first use. The return sits outside the block and reads
     * whatever _instance holds once the lock is released.
     */
    public static ICDeviceManager shared() {
        synchronized (_lock) {
            if (_instance == null) {
                _instance = new ICDeviceManager();
            }
        }
        return _instance;
    }

    /**
     * Copies every setting from config into the ICConfigManager singleton, which other parts of
     * the library read, then registers each MI device mapping. getScanDevice later looks these
     * mappings up by product id. Both updateConfig and init run this on the worker thread.
     */
    private void handleConfig(ICDeviceManagerConfig config) {
        ICConfigManager.shared().sdkMode = config.sdkMode;
        ICConfigManager.shared().setContext(config.context);
        ICConfigManager.shared().is_fill_adc = config.is_fill_adc;
        ICConfigManager.shared().rssiRefreshSpeed = config.rssiRefreshSpeed;
        ICConfigManager.shared().textFontSize = config.textFontSize;
        ICConfigManager.shared().textImageHeight = config.textImageHeight;
        for (ICDeviceMangerMIDeviceMap model:config.getMIDevices()) {
            ICConfigManager.shared().addMIDevice(model);
        }
    }

    /**
     * Applies config asynchronously. The lock only covers queueing, so this returns before the
     * settings take effect.
     */
    public void updateConfig(ICDeviceManagerConfig config) {
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(()->{
                handleConfig(config);
            });
        }
    }

    /**
     * Runs on the worker thread. The three early returns leave state untouched: no context, an
     * init already started, or an init already finished. None of them calls onInitFinish, so the
     * caller hears nothing in those cases.
     */
    private void init(ICBluetoothSystem bluetoothSystem, ICDeviceManagerConfig config) {
        if (config.context == null) {
            ICLoggerHandler.logError(MODULE_NAME, "ERROR, no context");
            Log.e(MODULE_NAME, "ERROR, no context");
            return;
        }
        if(this._isCallInit) {
            ICLoggerHandler.logInfo(MODULE_NAME, "repeat init sdk");
            Log.e(MODULE_NAME, "repeat init sdk");
            return;
        }
        if (isInitFinish) {
            ICLoggerHandler.logWarn(MODULE_NAME, "SDK already Init Finish!");
            return;
        }

        // Marked before any further step so that a second init queued behind this one returns
        // early. The delegate is captured here so that the BLE-unsupported callback goes to the
        // delegate that was set when init began.
        _isCallInit = true;
        ICNotificationCenter.initCenter();
        ICDeviceManagerDelegate tempDelegate = delegate;
        handleConfig(config);

        // handleConfig has to run before isSupportBLE below, because that check reads the context
        // back from ICConfigManager rather than from config.
        ICLoggerHandler.Init(config.context);
        ICLoggerHandler.logInfo(MODULE_NAME, "SDK Version:" + this.version());
        boolean supportBLE = isSupportBLE(ICConfigManager.shared().getContext());
        isSupportBLE = supportBLE;
        // Without BLE support init stops here and reports false on the main thread. _isCallInit
        // stays true, so only deInit allows another attempt.
        if (!supportBLE) {
            ICLoggerHandler.logError(MODULE_NAME, "don't support ble");
            Log.e(MODULE_NAME, "don't support ble");
            ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    if (tempDelegate != null) {
                        tempDelegate.onInitFinish(false);
                    }
                }
            });
            return;
        }

        // Service UUIDs that getScanDevice accepts, compared case-insensitively against advertised
        // services. The FFB0 entry also triggers the 16-byte manufacturer data reordering there.
        // The 180D entry is the standard Bluetooth heart rate service, which getScanDevice maps to
        // deviceKind 0x180D.
        ArrayList<String> services = new ArrayList<>();
        services.add("0000FFB0-0000-1000-8000-00805F9B34FB");
        services.add("0000FEB0-0000-1000-8000-00805F9B34FB");
        services.add("0000C0FF-0000-1000-8000-00805F9B34FB");
        services.add("0000180D-0000-1000-8000-00805F9B34FB");
        ICConfigManager.shared().setServices(services);

        // Rebuilt on every init run, so connection tracking always starts empty.
        connectedList = new HashSet<>();
        if (userInfo == null) {
            userInfo = new ICUserInfo();
        }

        // Routes BLE layer uploads (scan results and adapter state) and worker uploads
        // (connections, measurements, operation results) to the two handlers further down.
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent event) {
                onHandleBleUploadEvent((ICBleUploadEvent) event);
            }
        });
        
        ICNotificationCenter.subscribe(ICWUploadEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent event) {
                onHandleWorkerEvent((ICWUploadEvent) event);
            }
        });
        initAppNotify();
        // A null bluetoothSystem, as passed by initMgrWithConfig, selects the built-in
        // implementation bound to the config context.
        ICBluetoothSystem system = bluetoothSystem;
        if (system == null) {
            ICLoggerHandler.logInfo(MODULE_NAME, "use SDK Bluetooth System ");
            system = new ICInnerBluetoothSystem(config.context);
        } else {
            ICLoggerHandler.logInfo(MODULE_NAME, "use App Bluetooth System");
        }
        // Reset before the BLE handler starts, so that its first state report is treated as a
        // change and completes initialisation in onHandleBleUploadEvent.
        this.bleState = ICConstant.ICBleState.ICBleStateUnknown;
        this.isInitFinish = false;
        ICNotificationCenter.initCenter();

        ICSettingManagerImpl.shared();
        ICWorkerManager.shared();
        ICBleHandler.shared().initHandler(system);
        _bm15Protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15);
        // Publishes the current user and user list as global events so subscribers start with
        // them. isInitFinish is still false when init returns.
        postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, userInfo);
        postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList, userInfoList);
        ICLoggerHandler.logInfo(MODULE_NAME, "SDK Init Finish!");
    }

    /**
     * Queues init with the built-in Bluetooth system and returns at once. Success arrives later
     * through onInitFinish(true) once the first adapter state is reported.
     */
    public void initMgrWithConfig(ICDeviceManagerConfig config) {
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    init(null, config);
                }
            });
        }
    }


    /**
     * Same as initMgrWithConfig, but the caller supplies the Bluetooth system; null falls back to
     * the built-in one.
     */
    public void initMgr(ICBluetoothSystem bluetoothSystem, ICDeviceManagerConfig config) {
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    init(bluetoothSystem, config);
                }
            });
        }
    }


    /**
     * Tears everything down on the worker thread. It clears the init flags and both delegates, and
     * shuts down the BLE, notification, worker, setting, config, cache and thread managers. It
     * then drops the singleton and closes the logger. After it runs, shared returns a new instance
     * that needs init again.
     */
    public void deInit() {
        ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                ICLoggerHandler.logInfo(MODULE_NAME, "deinit sdk");
                _isCallInit = false;
                isInitFinish = false;
                delegate = null;
                scanDelegate = null;
                ICBleHandler.shared().deInit();
                ICNotificationCenter.deInit();
                ICWorkerManager.shared().deInit();
                ICSettingManagerImpl.shared().deInit();
                ICConfigManager.deInit();
                ICCacheManager.shared().deInit();
                ICThreadManager.shared().deInit();
                _instance = null;
                ICLogger.Close();
            }
        });

    }

    /**
     * Updates the mode on the worker thread and announces it as a global event. getScanDevice
     * reads the mode directly, so advertisements classified before this task runs still use the
     * old mode.
     */
    public void setSDKMode(ICConstant.ICSDKMode sdkMode) {
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    ICLoggerHandler.logInfo(MODULE_NAME, "set sdk mode = " + sdkMode + ", old mode="+ICConfigManager.shared().sdkMode);
                    ICConfigManager.shared().sdkMode = sdkMode;
                    postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeSDKModeChanged, sdkMode);
                }
            });
        }
    }

    /**
     * Reads the current value without queueing, so a mode set just before may not be visible yet.
     */
    public ICConstant.ICSDKMode getSDKMode() {
        return ICConfigManager.shared().sdkMode;
    }

    /**
     * info must be non-null, because clone is called on it inside the queued task. Logging is
     * skipped until a context has been stored in ICConfigManager.
     */
    public void updateUserInfo(final ICUserInfo info) {
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(()->{
                if (ICConfigManager.shared().getContext() != null){
                    ICLoggerHandler.logInfo(MODULE_NAME, "update user info : "+info);
                }
                userInfo = info.clone();
                postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, userInfo);
            });
        }
    }

    /**
     * Ignores null or empty lists, so this can never clear the stored users. Clones are taken on
     * the caller's thread before queueing.
     */
    public void setUserList(List<ICUserInfo> userInfos) {
        if (userInfos == null || userInfos.size() == 0) {
            return;
        }
        List<ICUserInfo> listUser = new ArrayList<>();
        for (ICUserInfo user : userInfos) {
            listUser.add(user.clone());
        }

        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    // The lists count as unchanged only when their sizes match and every new user
                    // has a stored user that matches on the fields below and also passes equals.
                    // The fields are index, sex ordinal, age and weight direction, plus weight and
                    // target weight within 0.01. For example, stored 60.000 and new 60.008 pass
                    // the weight test, leaving equals to decide.
                    boolean isSame = false;
                    int count0 = userInfoList.size();
                    int count1 = listUser.size();
                    if (count0 == count1) {
                        isSame = true;
                        for (ICUserInfo u1 : listUser) {
                            ICUserInfo u0 = null;
                            for (ICUserInfo u : userInfoList) {
                                if (u.userIndex == u1.userIndex
                                        && Math.abs(u.weight - u1.weight) <= 0.01
                                        && u.sex.ordinal() == u1.sex.ordinal()
                                        && u.age == u1.age
                                        && Math.abs(u.targetWeight - u1.targetWeight) <= 0.01
                                        && u.weightDirection == u1.weightDirection
                                ) {
                                    u0 = u;
                                    break;
                                }
                            }
                            if (!(u0 != null && u0.equals(u1))) {
                                isSame = false;
                                break;
                            }
                        }
                    }
                    // When nothing changed, nothing is stored or published, so subscribers are not
                    // sent the same list again.
                    if (isSame) {
                        return;
                    }

                    userInfoList.clear();
                    List<ICUserInfo> list = new ArrayList<>();
                    // Only the first 8 users are kept. Given 10 users, entries 0 to 7 are stored
                    // and the last two are dropped.
                    if (listUser.size() > 8) {
                        for (int i = 0; i < 8; i++) {
                            list.add(listUser.get(i));
                        }
                    } else {
                        list.addAll(listUser);
                    }
                    userInfoList.addAll(list);
                    postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList, userInfoList);
                }
            });
        }
    }

    /**
     * Also updates the isSupportBLE field as a side effect. context must be non-null.
     */
    public boolean isSupportBLE(Context context) {
    	isSupportBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    	return isSupportBLE;
    }

    /**
     * Reflects only the last state handled by onHandleBleUploadEvent, not a fresh query of the
     * adapter.
     */
    public boolean isBLEEnable() {
        if (this.bleState == ICConstant.ICBleState.ICBleStatePoweredOn) {
            return true;
        }
        return false;
    }

    private void initAppNotify() {
    }

    /**
     * Starts a scan on the worker thread. When Bluetooth is not powered on, the request is logged
     * and dropped without telling the delegate. An already active scan is stopped first, so only
     * one delegate receives results.
     */
    public void scanDevice(ICScanDeviceDelegate delegate) {
           
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
                        ICLoggerHandler.logInfo(MODULE_NAME, "start scan...failed,ble is disable");
                        return;
                    }

                    ICLoggerHandler.logInfo(MODULE_NAME, "start scan...");
                    ICBlePScanModel model = new ICBlePScanModel();
                    // Both start and stop requests carry an empty service list.
                    model.addServices(new ArrayList<>());
                    if (scanDelegate != null) {
                        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
                    }
                    // Assigned before the start event, so results from the new scan are routed to
                    // this delegate.
                    scanDelegate = delegate;
                    postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan, model);
                }

            });
        }
    }

    /**
     * Posts a stop only when a scan is active. Clearing scanDelegate first means results still in
     * flight are dropped by the scan handler.
     */
    public void stopScan() {
        synchronized (_lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    if (scanDelegate != null) {
                        ICLoggerHandler.logInfo(MODULE_NAME, "stop scan");
                        scanDelegate = null;
                        ICBlePScanModel model = new ICBlePScanModel();
                        model.addServices(new ArrayList<>());
                        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
                    } else {
                        ICLoggerHandler.logInfo(MODULE_NAME, "no start scan, so don't stop scan");
                    }
                }
            });
        }
    }

    /**
     * Validates one device and then forwards it to addDevices, which checks it again; device must
     * be non-null. The MAC passes only when it is 12 characters after removing colons.
     * "AA:BB:CC:DD:EE:FF" shrinks to 12 and passes, while "AABBCC" fails and the callback gets a
     * parameter error with the device itself.
     */
    public void addDevice(ICDevice device, final ICAddDeviceCallBack callback) {
        synchronized (_lock) {
            String mac = device.getMacAddr()!=null?device.getMacAddr():"";
            mac = mac.replace(":","");
            if (mac.length() != 12) {
                ICLoggerHandler.logWarn(MODULE_NAME, "add device failed, no mac");
                runInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (callback != null) {
                            callback.onCallBack( device, ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }
            List<ICDevice> deviceList = new ArrayList<>();
            deviceList.add(device);
            addDevices(deviceList, callback);
        }
    }

    /**
     * Validation runs on the caller's thread. A null or empty list gives one parameter-error
     * callback with a null device. Each device with a bad MAC gives its own parameter-error
     * callback, also with a null device, while the other devices continue. Valid devices are
     * queued as one batch.
     */
    public void addDevices(List<ICDevice> devices, final ICAddDeviceCallBack callback) {
        synchronized (_lock) {
            if (devices == null || devices.size() == 0) {
                ICLoggerHandler.logWarn(MODULE_NAME, "add device failed, no device");
                runInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (callback != null) {
                            callback.onCallBack( null , ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }
            final ArrayList<ICDevice> temp = new ArrayList<>();
            for (ICDevice device: devices) {
                String mac = device.getMacAddr()!=null?device.getMacAddr():"";
                mac = mac.replace(":","");
                if (mac.length() != 12) {
                    ICLoggerHandler.logWarn(MODULE_NAME, "add device failed, no mac");
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (callback != null) {
                                callback.onCallBack( null , ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                            }
                        }
                    });
                    continue;
                }
                temp.add(device);
            }
            if(temp.size() == 0) {
                return;
            }

            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    // Before init finishes, every valid device gets its own SDK-not-init callback.
                    // Otherwise the batch and callback go to the worker manager, and per-device
                    // results come back later through the device operate event.
                    if (!isInitFinish) {
                        ICLoggerHandler.logWarn(MODULE_NAME, "add device failed, sdk not init");
                        for (ICDevice d:temp) {
                            if (callback != null) {
                                runInMainThread(new ICThreadManager.ICThreadTask() {
                                    @Override
                                    public void onRun() {
                                        callback.onCallBack( d , ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndSDKNotInit);
                                    }
                                });
                            }
                        }
                        return;
                    } else {
                        ICLoggerHandler.logInfo(MODULE_NAME, "add devices: %s", temp);
                        ICWPManagerDevicesModel model = new ICWPManagerDevicesModel();
                        model.devices = temp;
                        model.addCallback = callback;
                        postWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeAddDevices, null, model);
                    }
                }
            });
        }
    }

    /**
     * Uses the same MAC rule as addDevice and forwards to removeDevices, which validates again.
     */
    public void removeDevice(ICDevice device, final ICRemoveDeviceCallBack callback) {
        synchronized (_lock) {
            String mac = device.getMacAddr() !=null? device.getMacAddr():"";
            mac = mac.replace(":","");
            if (mac.length() != 12) {
                ICLoggerHandler.logWarn(MODULE_NAME, "remove device failed, no mac");
                runInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (callback != null) {
                            callback.onCallBack( device, ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }
            List<ICDevice> deviceList = new ArrayList<>();
            deviceList.add(device);
            removeDevices(deviceList, callback);
        }
    }

    /**
     * Mirrors addDevices: a null or empty list and each bad MAC produce parameter-error callbacks
     * with a null device, and valid devices continue as one batch.
     */
    public void removeDevices(List<ICDevice> devices, final ICRemoveDeviceCallBack callback) {
        synchronized (_lock) {
            if (devices == null || devices.size() == 0) {
                ICLoggerHandler.logWarn(MODULE_NAME, "add device failed, no devices");
                runInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (callback != null) {
                            callback.onCallBack( null , ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }

            final ArrayList<ICDevice> temp = new ArrayList<>();

            for (ICDevice de:devices) {
                String mac = de.getMacAddr()!=null?de.getMacAddr():"";
                mac = mac.replace(":","");
                if (mac.length() != 12) {
                    ICLoggerHandler.logWarn(MODULE_NAME, "remove device failed, no mac");
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (callback != null) {
                                callback.onCallBack( null , ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                            }
                        }
                    });
                    continue;
                }
                temp.add(de);
            }
            
            if(temp.size() == 0) {
                return;
            }

            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    if (!isInitFinish) {
                        ICLoggerHandler.logWarn(MODULE_NAME, "remove device failed, sdk not init");
                        for (ICDevice d:temp) {
                            if (callback != null) {
                                runInMainThread(new ICThreadManager.ICThreadTask() {
                                    @Override
                                    public void onRun() {
                                        callback.onCallBack( d , ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndSDKNotInit);
                                    }
                                });
                            }
                        }
                        return;
                    } else {
                        ICLoggerHandler.logInfo(MODULE_NAME, "remove devices: %s", devices);
                        // Dropping the MACs here means a disconnect that arrives after removal is
                        // not reported, because the disconnect handler only notifies for devices
                        // still in connectedList.
                        for (ICDevice d:temp) {
                            connectedList.remove(d.getMacAddr());
                        }
                        ICWPManagerDevicesModel model = new ICWPManagerDevicesModel();
                        model.devices = temp;
                        model.removeCallback = callback;
                        postWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeDeleteDevices, null, model);
                    }
                }
            });
        }
    }



    /**
     * Wraps a single device in a list; upgradeDevices filters out a null entry.
     */
    public void upgradeDevice(ICDevice device, String filepath, ICConstant.ICOTAMode mode) {
        List<ICDevice> listDevice = new ArrayList<>();
        listDevice.add(device);
        upgradeDevices(listDevice, filepath, mode);
    }

    /**
     * Unlike add and remove, failures here are only logged and no callback is made. The MAC check
     * keeps colons and needs at least 12 characters, so "AA:BB:CC:DD:EE:FF" (17) and
     * "AABBCCDDEEFF" (12) both pass. After the init check on the worker thread, valid devices go
     * to the worker manager with the firmware path and OTA mode.
     */
    public void upgradeDevices(List<ICDevice> devices, String filepath, ICConstant.ICOTAMode mode) {
        if (devices == null || devices.size() == 0) {
            ICLoggerHandler.logWarn(MODULE_NAME, "upgrade device failed, no device");
            return;
        }
        final ArrayList<ICDevice> temp = new ArrayList<>();
        for (ICDevice de:devices) {
            if (de == null || de.macAddr == null || de.macAddr.length() < 12) {
                ICLoggerHandler.logWarn(MODULE_NAME, "upgrade device failed, no mac");
                continue;
            }
            temp.add(de);
        }

        if(temp.size() == 0) {
            return;
        }
        ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                if (!isInitFinish) {
                    ICLoggerHandler.logWarn(MODULE_NAME, "upgrade device failed, sdk not init");
                    return;
                }
                ICLoggerHandler.logInfo(MODULE_NAME, "add upgarde devices: ", ICCommon.convertArrayToString(temp));
                ICWPManagerDevicesModel model = new ICWPManagerDevicesModel();
                model.devices = temp;
                model.filepath = filepath;
                model.mode = mode;
                postWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeAddOTADevices, null, model);
            }
        });

    }

    /**
     * Single-device form of stopUpgradeDevices.
     */
    public void stopUpgradeDevice(ICDevice device) {
        List<ICDevice> listDevice = new ArrayList<>();
        listDevice.add(device);
        stopUpgradeDevices(listDevice);
    }

    /**
     * Same filtering as upgradeDevices. The stop request carries an empty file path and no mode.
     */
    public void stopUpgradeDevices(List<ICDevice> devices) {
        if (devices == null || devices.size() == 0) {
            ICLoggerHandler.logWarn(MODULE_NAME, "stop upgrade device failed, no device");
            return;
        }
        final ArrayList<ICDevice> temp = new ArrayList<>();
        for (ICDevice de:devices) {
            if (de == null || de.macAddr == null || de.macAddr.length() < 12) {
                ICLoggerHandler.logWarn(MODULE_NAME, "stop upgrade device failed, no mac");
                continue;
            }
            temp.add(de);
        }
        if(temp.size() == 0) {
            return;
        }

        ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                if (!isInitFinish) {
                    ICLoggerHandler.logWarn(MODULE_NAME, "stop upgrade device failed, sdk not init");
                    return;
                }
                ICLoggerHandler.logInfo(MODULE_NAME, "stop upgarde devices: ", ICCommon.convertArrayToString(temp));
                ICWPManagerDevicesModel model = new ICWPManagerDevicesModel();
                model.devices = temp;
                model.filepath = "";
                postWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeDeleteOTADevices, null, model);
            }
        });

    }

    public ICDeviceManagerSettingManager getSettingManager() {
        return ICSettingManagerImpl.shared();
    }

    public ICBodyFatAlgorithmsManager getBodyFatAlgorithmsManager() {
        return ICBodyFatAlgorithmsImpl.shared();
    }

    private String uuid2string(ParcelUuid uuid) {
        return uuid.toString();
    }
    /**
     * Returns null rather than an empty list for empty input, so getScanDevice can fall back to
     * the services parsed from the raw scan record.
     */
    private List<String> convertUUIDList2StringList(List<ParcelUuid> list) {
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return null;
        }
        List<String> newlist = new ArrayList<>();
        for (ParcelUuid uuid:list) {
            newlist.add(uuid2string(uuid));
        }
        return newlist;
    }

    /**
     * Classifies one advertisement. It returns null when the device is not recognised, when a
     * family-specific check fails, or when the type stays unknown. macAddr must be non-null, and
     * the broadcast path through _bm15Protocol needs init to have run. The steps run in order:
     * name-based fixes to data and services, a manufacturer header check, support matching, then
     * type decoding from deviceKind or from the second manufacturer byte.
     */
    public ICScanDeviceInfo getScanDevice(String macAddr, String localName, List<ParcelUuid> scanResultUUIDs, Integer rssi, byte[] scanRecord) {
        List<String> scanResultUUIDList = convertUUIDList2StringList(scanResultUUIDs);
        String name = localName;
        // A missing name is replaced by a fixed default, so the name tests below never see null.
        if (localName == null || localName.length() == 0) {
            name = "galvilio";
        }
        String upperMac = macAddr.toUpperCase();
        ICScanRecord record = ICScanRecord.parse(scanRecord);

        // With exactly two manufacturer blocks, the second becomes the primary data and the
        // services are forced to FFB0. The first block is still used later by the header check and
        // for the node fields.
        if(record.manfactureDatas.size() == 2){
            record.manfactureData = record.manfactureDatas.get(1);
            scanResultUUIDList = new ArrayList<>();
            scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
        }

        //假设pplus ota 设备的关键字
        int otaType = 0;
        // For this OTA broadcast name, 10-byte data starting 04 05 has its first two bytes
        // rewritten to AC 60. The generic decoder then reads 0x60 as a = 6 and b = 0, so the
        // device is classified as a skip device with otaType 2.
        if (name.equalsIgnoreCase("PPlusOTA")) {
            if (record.manfactureData != null) {
                if (record.manfactureData.length == 10) {
                    if(record.manfactureData[0] == 4 && record.manfactureData[1] == 5) {
                        otaType = 2;
                        record.manfactureData[0] = (byte) 0xAC;
                        record.manfactureData[1] = 0x60;
                        scanResultUUIDList = new ArrayList<>();
                        scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
                    }
                }
            }
        }

        int deviceKind = 0;
        // For this prefix, service data keyed FE95 selects deviceKind 0xF3 and forces FFB0. Any
        // other service data rejects the device, and no service data leaves it to the later
        // checks.
        if (name.startsWith("wliot.")) {
            if (record.serviceDatas != null && record.serviceDatas.size() > 0) {
                if (record.serviceDatas.containsKey("FE95")) {
                    scanResultUUIDList = new ArrayList<>();
                    scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
                    deviceKind = 0xF3;

                } else {
                    return null;
                }
            }
        }
        // For this prefix the manufacturer data is rebuilt: prefix byte AC, a type byte, then a
        // 6-byte MAC taken from the first 6 input bytes in reverse order, so 01 02 03 04 05 06
        // becomes 06 05 04 03 02 01. Data of 6 bytes or fewer is rejected.
        if (name.startsWith("CMB")) {
            if (record.manfactureData == null || record.manfactureData.length <= 6) {
                return null;
            }
            byte[] data = new byte[6];
            ICStreamBuffer streamBuffer = ICStreamBuffer.createWithData(record.manfactureData);
            streamBuffer.Read(data, 6);
            byte[] macBytes = new byte[6];
            for (int i = 0; i < 6; i++) {
                macBytes[i] = data[5 - i];
            }

            scanResultUUIDList = new ArrayList<>();
            scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
            record.services = scanResultUUIDList;

            // The name is matched by substring against these two lists. A scale entry writes type
            // byte 0x28 followed by the MAC and an int 0; a skip entry writes 0x60 followed by the
            // MAC.
            Map<String, String> v3_devices = new HashMap<>();
            v3_devices.put("CMB589657", "ICWeightScaleV3Worker");
            v3_devices.put("CMB589655", "ICWeightScaleV3Worker");
            v3_devices.put("CMB590627", "ICWeightScaleV3Worker");
            v3_devices.put("CMB590807", "ICWeightScaleV3Worker");

            Map<String, String> skip_devices = new HashMap<>();
            skip_devices.put("CMB589658", "ICSkipWorker");
            skip_devices.put("CMB589659", "ICSkipWorker");
            skip_devices.put("CMB589855", "ICSkipWorker");
            skip_devices.put("CMB589926", "ICSkipWorker");


            ICStreamBuffer newstream = ICStreamBuffer.createWithSize(40);
            newstream.WriteByte((byte) 0xAC);
            for (String s : v3_devices.keySet()) {
                if (name.contains(s)) {
                    newstream.WriteByte((byte) 0x28);
                    newstream.WriteData(macBytes);
                    newstream.WriteInt(0);
                    break;
                }
            }
            for (String s : skip_devices.keySet()) {
                if (name.contains(s)) {
                    newstream.WriteByte((byte) 0x60);
                    newstream.WriteData(macBytes);
                    break;
                }
            }
            // A name in neither list leaves only the prefix byte, fewer than 8 bytes, so the
            // device is rejected. A scale entry later decodes as a = 2, b = 8 and reads the
            // written zero at offset 8 as modeInfo, giving pole 4 and freqCount 1.
            if (newstream.GetSize() < 8) {
                return null;
            }
            record.manfactureData = newstream.GetBuffer();
        }
        // For this name, 20-byte data starting FD FD selects deviceKind 6, which becomes a
        // connectable fat scale with subType 6.
        if (name.equalsIgnoreCase("Shouba")
                && record.manfactureData.length == 20
                && record.manfactureData[0] == (byte) 0xFD
                && record.manfactureData[1] == (byte) 0xFD) {
            scanResultUUIDList = new ArrayList<>();
            scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
            deviceKind = 6;
        }

        // When the scan result brought no service list, the services parsed from the raw record
        // are used instead.
        if (scanResultUUIDList == null) {
            scanResultUUIDList = record.services;
        }
        // These band names get the heart rate service appended, which later sets deviceKind
        // 0x180D.
        if (name.startsWith("Mi Smart Band") || name.startsWith("Amazfit")) {
            if (scanResultUUIDList == null) {
                scanResultUUIDList = new ArrayList<>();
            }
            scanResultUUIDList.add("0000180D-0000-1000-8000-00805F9B34FB");
        }
        
        // The header check uses the first block when there are two, because the second already
        // replaced manfactureData above. The first 7 bytes become a hex string with spaces
        // removed. Two fixed headers select deviceKind 0xF1 or 0xF2, and an AC header with service
        // fd59 only adds FFB0 so that the support check accepts it.
        if (record.manfactureData != null && record.manfactureData.length >= 7) {
            byte[] mandata = record.manfactureData;
            if (record.manfactureDatas.size() == 2) {
                mandata = record.manfactureDatas.get(0);
            }
            if (mandata.length < 7) {
                return null;
            }

            byte[] head = new byte[7];
            System.arraycopy(mandata, 0, head, 0, 7);
            String headStr = ICCommon.byte2hex(head);
            headStr = headStr.replace(" ", "");
            if (headStr.equalsIgnoreCase("7D02010500FFFF")) {
                if (scanResultUUIDList == null) {
                    scanResultUUIDList = new ArrayList<>();
                }
                scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
                deviceKind = 0xF1;
            } else if (headStr.equalsIgnoreCase("7D0201040500FF")) {
                if (scanResultUUIDList == null) {
                    scanResultUUIDList = new ArrayList<>();
                }
                scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
                deviceKind = 0xF2;
            } else if (headStr.startsWith("AC") && scanResultUUIDList != null && scanResultUUIDList.contains("0000fd59-0000-1000-8000-00805f9b34fb")) {
                if (scanResultUUIDList == null) {
                    scanResultUUIDList = new ArrayList<>();
                }
                scanResultUUIDList.add("0000FFB0-0000-1000-8000-00805F9B34FB");
            }
        }
        boolean is_support = false;
        boolean isMgv = false;
        boolean isBM15 = false;
        boolean isSupportAdc = true;
        // With services present, a device is supported when any advertised UUID equals one stored
        // by init, compared case-insensitively. The search stops at the first match.
        if (scanResultUUIDList != null && scanResultUUIDList.size() > 0) {

            for (String s:ICConfigManager.shared().getServices()) {
                for (String u:scanResultUUIDList) {
                    if (s.equalsIgnoreCase(u)) {
                        is_support = true;
                        if (s.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
                            // After an FFB0 match, 16-byte data whose last two bytes are AC 26 is
                            // reordered to bytes 14-15, then 8-13, then 0-7. The generic decoder
                            // then reads AC 26, giving a = 2 and b = 6: a connectable fat scale
                            // later mapped to the eight-electrode subtype. The do-while(false)
                            // exists only so the check can break out early.
                            if (record.manfactureData != null && record.manfactureData.length == 16) {
                                byte[] newData = new byte[16];
                                do {
                                    if (!(record.manfactureData[14] == (byte)0xAC && record.manfactureData[15] == (byte)0x26)) {
                                        break;
                                    }
                                    System.arraycopy(record.manfactureData, 14, newData, 0, 2);
                                    System.arraycopy(record.manfactureData, 8, newData, 2, 6);
                                    System.arraycopy(record.manfactureData, 0, newData, 8, 8);
                                    record.manfactureData = newData;
                                }while (false);
                            }
                        }
                        break;
                    }
                }
                if (is_support) {
                    break;
                }
            }
            // 打开InBody设备
            if (name.contains("InBody") ){
                // A name containing this keyword is accepted even without a service match. Its
                // deviceKind 0x64 overrides any kind chosen earlier.
                is_support = true;
                deviceKind = 0x64;
            }
        } else if (record.manfactureData != null && record.manfactureData.length > 5) {
            if (record.manfactureData[0] == (byte)0xBC && record.manfactureData[1] == (byte) 0x01 &&(name.equalsIgnoreCase("MGV2060") || name.equalsIgnoreCase("MGV2070"))){
                is_support = true;
                isMgv = true;
            } else if (record.manfactureData[0] == (byte)0xBC && (scanResultUUIDList == null || scanResultUUIDList.size() == 0)) {
                ICBleProtocolPacketData packetData =  _bm15Protocol.addData(record.manfactureData);
                // Only a packet reported as perfect is decoded. A nonzero temp value in the first
                // decoded record sets the ADC flag, which later selects the fat scale with
                // temperature.
                if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect){
                    List<Map<String, Object>> d = _bm15Protocol.decodeData(packetData.data, 0);
                    if (d != null && d.size() > 0) {
                        if ((Integer)d.get(0).get("temp") != 0) {
                            isSupportAdc = true;
                        } else {
                            isSupportAdc = false;
                        }
                        is_support = true;
                        isBM15 = true;
                    }
                }
            } else if (
                    (record.manfactureData[0] == (byte)0xAC  || record.manfactureData[0] == (byte)0xCA)
                            && ICCommon.GetBit(record.manfactureData[1] & 0xFFFFFFFF,6) == 1) {
                is_support = true;
            }

        }

        // Advertisements that matched none of the rules end here with null.
        if (!is_support) {
            return null;
        }

        ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
        model.broadcastName = name;
        model.rssi = rssi;
        model.services = scanResultUUIDList;
        model.manfactureData = record.manfactureData;

        // The DFU service UUID sets otaType 1. The heart rate service sets deviceKind 0x180D (6157
        // in decimal), replacing any kind chosen earlier.
        for (String s:scanResultUUIDList) {
            if (s.equalsIgnoreCase("00001530-0000-1000-8000-00805f9b34fb")) {
                otaType = 1;
            } else if (s.equalsIgnoreCase("0000180D-0000-1000-8000-00805F9B34FB")) {
                deviceKind = 0x180D;
            }
        }
        // Reads the product id from the FE95 service data, big-endian, as the second short; for
        // data 00 00 01 2C the id is 0x012C = 300. The device is rejected unless that id was
        // registered through the config's MI device list. That entry supplies the type,
        // communication type and both subtypes.
        if (deviceKind == 0xF3) {
            byte[] data = record.serviceDatas.get("FE95");
            ICStreamBuffer streamBuffer = ICStreamBuffer.createWithData(data);
            streamBuffer.SetLittleEndian(false);
            streamBuffer.ReadShort();
            int id = streamBuffer.ReadShort();
            streamBuffer.ReadByte();
            model.manfactureData = data;
            ICDeviceMangerMIDeviceMap midevice =  ICConfigManager.shared().getMIDeviceByProductId(id);
            if (midevice == null) {
                return null;
            }
            model.type = midevice.type;
            model.communication_type = midevice.communicationType;
            model.deviceSubType = midevice.subType;
            model.subType = midevice.otherFlag;
        } else if (deviceKind == 0xF2) {
            String[] names = name.split("-");
            if (names.length != 3) {
                return null;
            }
            model.subType = 0xEFFFFFFF;
            if (!name.startsWith("galviLio-S2P-")) {
                return null;
            }
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            model.type = ICDeviceType.ICDeviceTypeSkip;
        } else if (deviceKind == 0xF1) {
            String[] names = name.split("-");
            if (names.length != 3) {
                return null;
            }
            model.subType = 0xEFFFFFFF;
            if (name.startsWith("galviLio-S2S-")) {
                if (ICConfigManager.shared().sdkMode == ICConstant.ICSDKMode.ICSDKModeCompetitive) {
                    model.subType = 0xEFFFFFFD;
                }
                byte[] onedata = record.manfactureDatas.get(0);
                byte[] deviceInfo;
                if (record.manfactureDatas.size() >= 2 ) {
                    deviceInfo = record.manfactureDatas.get(1);
                    if (deviceInfo[0] == (byte)0xAC && deviceInfo[1] == 0x66) {
                        if (onedata.length <= 10) {
                            return null;
                        }
                        model.st_no = (onedata[7] & 0xff) << 16 | (onedata[8] & 0xff) << 8 | (onedata[9] & 0xff) << 0;
                        int nodeId = onedata[10] & 0xff;
                        if (nodeId == 0xff) {
                            nodeId = 65535;
                        }
                        model.nodeId = nodeId;
                        if (ICConfigManager.shared().sdkMode == ICConstant.ICSDKMode.ICSDKModeCompetitive) {
                            model.deviceSubType = 6;
                        }
                    } else {
                        model.nodeId = 65535;
                    }
                } else {
                    model.nodeId = 65535;
                }
            }
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            model.type = ICDeviceType.ICDeviceTypeSkip;
        } else if (deviceKind == 6){
            model.subType = 6;
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            model.type = ICDeviceType.ICDeviceTypeFatScale;
        } else if (deviceKind == 6157) {
            model.subType = 6157;
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            model.type = ICDeviceType.ICDeviceTypeHR;
            model.deviceSubType = 6157;
            model.macAddr = upperMac;
        } else if (deviceKind == 0x64) {
            model.subType = 100;
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            model.type = ICDeviceType.ICDeviceTypeFatScale;
            model.deviceSubType = 4;
        } else if (isMgv) {
            model.subType = 3;
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            model.type = ICDeviceType.ICDeviceTypeFatScale;
        } else if (isBM15) {
            model.subType = 1;
            model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
            if(isSupportAdc){
                model.type = ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
            }else {
                model.type = ICDeviceType.ICDeviceTypeFatScale;
            }
        } else {
            // Generic decoding: the first byte must be AC or CA, and the second byte carries the
            // kind. a is bits 4-6, b is the low nibble and bit7 is the communication flag. For
            // 0xA1, bit7 is 1 so the device is broadcast, and a = 2 with b = 1 gives a fat scale
            // with temperature.
            if (record.manfactureData == null || record.manfactureData.length == 0) {
                return null;
            }
            ICStreamBuffer sd = ICStreamBuffer.createWithData(record.manfactureData);
            int prefix = sd.ReadByte();
            if (prefix != 0xAC && prefix != 0xCA) {
                return null;
            }
            int v = sd.ReadByte() & 0xff;
            int bit7 = ICCommon.GetBit(v, 7);
            int a = (v & 0x70) >> 4;
            int b = v & 0xf;

            // a = 0 is an older layout keyed on the whole byte. 0 and 1 are broadcast with subType
            // 2, anything else is connectable. 0 and 2 are fat scales, 1 and 3 add temperature, 4
            // is a kitchen scale, 0x0A a ruler, and other values stay unknown and are rejected.
            if (a == 0) {
                model.subType = 0;
                if (v == 0x0A) {
                    sd.Skip(3);
                }
                if (v == 0 || v == 1) {
                    model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                    model.subType = 2;
                } else if (v == 2 || v == 3) {
                    model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                } else {
                    model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                }

                if (v == 0 || v == 2) {
                    model.type = ICDeviceType.ICDeviceTypeFatScale;
                } else if (v == 1 || v == 3) {
                    model.type = ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                } else if (v == 4){
                    model.type = ICDeviceType.ICDeviceTypeKitchenScale;
                } else if (v == 0x0a) {
                    model.type = ICDeviceType.ICDeviceTypeRuler;
                } else {
                    model.type = ICDeviceType.ICDeviceTypeUnKnown;
                }
            } else {
                // Positions the reader at offset 8, where case 6 reads st_no when b is 5 or 6.
                sd.Seek(ICStreamBuffer.ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_BEGIN, 8);
                if (bit7 == 0) {
                    model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                } else {
                    model.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                }
                // b becomes deviceSubType, which drives the subtype mapping after decoding. A fat
                // scale with b = 0 also gets subType 4.
                model.deviceSubType = b;
                if (b == 0 && a == 2) {
                    model.subType = 4;
                }
                switch (a) {
                    case 1:
                        model.type = ICDeviceType.ICDeviceTypeWeightScale;
                        break;

                    case 2:
                        model.type = ICDeviceType.ICDeviceTypeFatScale;
                        if (b == 1) {
                            model.type = ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                        }else if (b == 11 || b == 12 || b == 8) {
                            // These variants re-read the data from a fresh little-endian reader
                            // and take a mode word from offset 8.
                            sd = ICStreamBuffer.createWithData(record.manfactureData);
                            sd.SetLittleEndian(true);
                            sd.Seek(ICStreamBuffer.ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_BEGIN, 8);
                            int modeInfo = sd.ReadInt();

                            List<ICDeviceFunction> deviceFunctions = new ArrayList<>();
                            // When the data is exactly 19 bytes, each set bit i of the trailing
                            // flag word adds ICDeviceFunction.valueOf(i). A flag of 0x5 adds
                            // functions 0 and 2.
                            if ((b == 11 || b == 12) && record.manfactureData.length == 19) {
                                // function flags are in the last 4 bytes
                                sd.Seek(ICStreamBuffer.ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_END, -4);
                                int funcFlag = sd.ReadInt();

                                for (int i = 0; i < 32; i++) {
                                    int isx = ICCommon.GetBit(funcFlag, i);
                                    if (isx == 1){
                                        deviceFunctions.add(ICDeviceFunction.valueOf(i));
                                    }
                                }
                            }

                            int is_adc = ICCommon.GetBit(modeInfo, 6);
                            int is_ruler = ICCommon.GetBit(modeInfo, 7);
                            int is_skin = ICCommon.GetBit(modeInfo, 8);
                            int is_bpm = ICCommon.GetBit(modeInfo, 9);
                            int support_sex = ICCommon.GetBit(modeInfo, 10);
                            int support_age = ICCommon.GetBit(modeInfo, 11);
                            int support_height = ICCommon.GetBit(modeInfo, 12);
                            int support_spo2 = ICCommon.GetBit(modeInfo, 20);
                            int support_hrv = ICCommon.GetBit(modeInfo, 21);
                            int support_child = ICCommon.GetBit(modeInfo, 22);
                            int support_round = ICCommon.GetBit(modeInfo, 23);
                            int is_electrode_type = ICCommon.GetBit(modeInfo, 24);
                            int electrode_freq_count = (modeInfo & 0xe000000) >> 25;
                            int support_bady_mode = ICCommon.GetBit(modeInfo, 28);
                            int support_fat_level = ICCommon.GetBit(modeInfo, 29);
                            int is_11c = ICCommon.GetBit(modeInfo, 30);
                            int flag11 = ICCommon.GetBit(modeInfo, 31);
                            // Bit 24 chooses 8 poles over 4, and bits 25-27 hold the frequency
                            // count minus one. For modeInfo 0x03000000, bit 24 is set and
                            // (0x03000000 & 0x0E000000) >> 25 = 1, giving pole 8 and freqCount 2;
                            // with b = 8 that maps to the second eight-electrode subtype. Bit 31
                            // becomes protocol_ver.
                            model.pole = is_electrode_type == 0 ? 4 : 8;

                            if (model.pole == 8) {
                                deviceFunctions.add(ICDeviceFunction.ICDeviceFunctionEightElectrode);
                            }

                            model.freqCount = electrode_freq_count + 1;
                            model.protocol_ver = flag11;
                            model.deviceFuns = deviceFunctions;
                        } else if (b == 7 ) {
                            model.protocol_ver = 0;
                            if (record.manfactureData != null && record.manfactureData.length == 9) {
                                sd = ICStreamBuffer.createWithData(record.manfactureData);
                                sd.SetLittleEndian(true);
                                sd.Seek(ICStreamBuffer.ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_BEGIN, 8);
                                model.protocol_ver = sd.ReadByte();
                            }
                        }
                        break;

                    case 3:
                        model.type = ICDeviceType.ICDeviceTypeBalance;
                        break;

                    case 4:
                        // A kitchen scale with b = 0 gets subType 2.
                        if (model.deviceSubType == 0) {
                            model.subType = 2;
                        }
                        model.type = ICDeviceType.ICDeviceTypeKitchenScale;
                        break;

                    case 5:
                        model.type = ICDeviceType.ICDeviceTypeRuler;
                        break;

                    case 6:
                        // For b 5 or 6, reads a big-endian 24-bit st_no from offset 8. The name
                        // must split on '_' into two parts whose second is 4 hex digits. Suffix
                        // 00FF gives nodeId 255 and subType 0xFFFFFFFE, while FFFF gives 65535 and
                        // 0xFFFFFFFF. Characters that are not hex make parseInt throw.
                        model.type = ICDeviceType.ICDeviceTypeSkip;
                        if (b == 5 || b == 6) {
                            int iccid = sd.ReadByte();
                            iccid = iccid << 8;
                            iccid |= sd.ReadByte();
                            iccid = iccid << 8;
                            iccid |= sd.ReadByte();
                            model.st_no = iccid;
                            String[] ds = name.split("_");
                            if (ds.length != 2) {
                                ICLoggerHandler.logWarn(MODULE_NAME, "base station rope broadcast name error, %s", name);
                                return null;
                            }
                            String nid = ds[1];
                            if (nid.length() != 4) {
                                return null;
                            }
                            model.nodeId = Integer.parseInt(nid, 16);
                            if (model.nodeId == 65535) {
                                model.subType = 0xFFFFFFFF;
                            } else {
                                model.subType = 0xFFFFFFFE;
                            }
                        }
                        // b = 6 sets deviceSubType 6 in competitive mode and subType 0xEFFFFFFF
                        // otherwise. The mapping below turns 0xEFFFFFFF into the S2 rope subtype
                        // unless deviceFlag is 2.
                        if (b == 6) {
                            if (ICConfigManager.shared().sdkMode == ICConstant.ICSDKMode.ICSDKModeCompetitive) {
                                model.deviceSubType = 6;
                            } else {
                                model.subType = 0xEFFFFFFF;
                            }
                        }
                        // Skip devices default to otaType 2 unless the DFU service already set 1.
                        // Data of exactly 12 bytes carries a little-endian deviceFlag at offset 8,
                        // where 2 selects the light and sound subtype.
                        if (otaType == 0) {
                            otaType = 2;
                        }
                        if (record.manfactureData.length == 12) {
                            sd = ICStreamBuffer.createWithData(record.manfactureData);
                            sd.SetLittleEndian(true);
                            sd.Seek(ICStreamBuffer.ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_BEGIN, 8);
                            model.deviceFlag = sd.ReadInt();
                        }

                        break;

                    default:
                        model.type = ICDeviceType.ICDeviceTypeUnKnown;
                        break;
                }
            }
        }
        // Anything still untyped is logged with the raw record and rejected.
        if (model.type == null || model.type == ICDeviceType.ICDeviceTypeUnKnown) {
            ICLoggerHandler.logWarn(MODULE_NAME, "scan result[unknown], name=%s, manfacture=%s, services=%s", name, ICCommon.byte2hex(scanRecord), ICCommon.convertArrayToString(scanResultUUIDList));
            return null;
        }

        model.macAddr = upperMac;
        model.otaType = otaType;
        ICLoggerHandler.logInfo(MODULE_NAME, "scan result, name=%s,mac=%s,type=%s,com_type=%s,rssi=%d, manfacture=%s, services=%s, bm15=%d", name, macAddr, model.type, model.communication_type, model.rssi, ICCommon.byte2hex(scanRecord), ICCommon.convertArrayToString(scanResultUUIDList), model.subType);
        // The result copies the model, starting from the default subtype. The mapping below
        // matches the one in onHandleBleUploadEvent; both paths give a device the same subtype
        // only while the two stay identical.
        ICScanDeviceInfo device = new ICScanDeviceInfo();
        device.setName(model.broadcastName);
        device.setRssi(model.rssi);
        device.setMacAddr(model.macAddr);
        device.setServices(model.services);
        device.setType(model.type);
        device.setCommunicationType(model.communication_type);
        device.setSubType(ICDeviceSubType.ICDeviceSubTypeDefault);
        device.setDeviceFlag(model.deviceFlag);
        device.setSt_no(model.st_no);
        device.setNodeId(model.nodeId);
        device.setDeviceFunctions(model.deviceFuns);

        // For rulers, deviceSubType 3 means height. For scales, 4 and 6 are eight-electrode, 8
        // depends on pole and freqCount, 10 is dual, and 12 is the new scale. 11 is colour with an
        // added WiFi function only when no functions were decoded.
        if (model.type == ICDeviceType.ICDeviceTypeRuler) {
            if (model.deviceSubType == 3) {
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeHeight);
            }
        } else if (model.type == ICDeviceType.ICDeviceTypeFatScale || model.type == ICDeviceType.ICDeviceTypeWeightScale || model.type == ICDeviceType.ICDeviceTypeFatScaleWithTemperature) {
            if (model.deviceSubType == 4 || model.deviceSubType == 6) {
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeEightElectrode);
            } else if (model.deviceSubType == 8) {
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeDefault);
                if (model.pole == 8 && model.freqCount > 1) {
                    device.setSubType(ICDeviceSubType.ICDeviceSubTypeEightElectrode2);
                } else if(model.pole == 8 && model.freqCount == 1) {
                    device.subType = ICDeviceSubType.ICDeviceSubTypeEightElectrode;
                }
            } else if (model.deviceSubType == 10){
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeScaleDual);
            } else if(model.deviceSubType == 11) {
                if (model.deviceFuns == null || model.deviceFuns.size() == 0) {
                    device.deviceFunctions = new ArrayList<>();
                    device.deviceFunctions.add(ICDeviceFunction.ICDeviceFunctionWiFi);
                    device.setSubType(ICDeviceSubType.ICDeviceSubTypeColor);
                } else {
                    device.setSubType(ICDeviceSubType.ICDeviceSubTypeDefault);
                }
            } else if(model.deviceSubType == 12) {
                    device.setSubType(ICDeviceSubType.ICDeviceSubTypeNewScale);
            }
        } else if (model.type == ICDeviceType.ICDeviceTypeSkip) {
            // The skip checks run in order, so a later match overrides light effect. deviceFlag 2
            // gives light and sound; otherwise deviceSubType 5 or subType 0xEFFFFFFD gives base
            // station, and 0xEFFFFFFF gives the S2 rope.
            if (model.deviceSubType == 1) {
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeLightEffect);
            }
            if (model.deviceFlag == 2) {
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeLightAndSound);
            } else {
                if (model.deviceSubType == 5) {
                    device.subType = ICDeviceSubType.ICDeviceSubTypeBaseSt;
                } else if (model.subType == 0xEFFFFFFF) {
                    device.subType = ICDeviceSubType.ICDeviceSubTypeRopeS2;
                } else if (model.subType == 0xEFFFFFFD) {
                    device.subType = ICDeviceSubType.ICDeviceSubTypeBaseSt;
                }
            }
        }
        return device;
    }

    public ICDeviceManagerDelegate getDelegate() {
        return delegate;
    }

    /**
     * Set directly on the caller's thread, unlike most setters here. The handlers read it once per
     * event.
     */
    public void setDelegate(ICDeviceManagerDelegate delegate) {
        this.delegate = delegate;
    }

    private void runInMainThread(ICThreadManager.ICThreadTask task) {
        ICThreadManager.shared().runOnMainThread(task);
    }

    /**
     * Skips the task when no delegate is set. The tasks queued by onHandleWorkerEvent call the
     * delegate without their own null check and depend on this guard.
     */
    private void callDelegateInMainThread(ICThreadManager.ICThreadTask task) {
        if (delegate != null && task != null) {
            runInMainThread(task);
        }
    }

    /**
     * Worker events carry an optional device and a model; every call from this class passes null
     * for the device.
     */
    private void postWorkerEvent(ICWPublishEvent.ICWPublishEventType type, ICDevice device, ICWPBaseModel model) {
        ICNotificationCenter.post(ICWPublishEvent.create(type, device, model));
    }

    /**
     * Sends obj as the model of a global event, such as the user, the user list or the SDK mode.
     */
    private void postGlobalEvent(ICGPublishEvent.ICGPublishEventType type, Object obj) {
        ICGPublishEvent event = ICGPublishEvent.create(type, obj);
        event.model = obj;
        ICNotificationCenter.post(event);
    }

    private void postBleEvent(ICBlePublishEvent.ICBlePublishEventType type, ICBlePBaseModel model) {
        ICNotificationCenter.post(ICBlePublishEvent.create(type, null, model));
    }

    private void onHandleBleUploadEvent(ICBleUploadEvent event) {
        ICDeviceManagerDelegate tempDelegate = delegate;
        switch (event.type) {
            case ICBleUploadEventTypeScanDevice:
                ICBleUScanDeviceModel scanModel = (ICBleUScanDeviceModel) event.model;
                // Results are dropped when the model is missing or no scan is active. The BLE
                // layer has already classified the model; here it is copied into a fresh
                // ICScanDeviceInfo with the same subtype mapping as getScanDevice.
                if (scanModel == null) {
                    return;
                }
                if (scanDelegate == null) {
                    return;
                }

                ICScanDeviceInfo device = new ICScanDeviceInfo();
                device.setName(scanModel.broadcastName);
                device.setRssi(scanModel.rssi);
                device.setMacAddr(scanModel.macAddr);
                device.setServices(scanModel.services);
                device.setType(scanModel.type);
                device.setCommunicationType(scanModel.communication_type);
                device.setSubType(ICDeviceSubType.ICDeviceSubTypeDefault);
                device.setDeviceFlag(scanModel.deviceFlag);
                device.setSt_no(scanModel.st_no);
                device.setNodeId(scanModel.nodeId);
                device.setDeviceFunctions(scanModel.deviceFuns);
                if (scanModel.type == ICDeviceType.ICDeviceTypeRuler) {
                    if (scanModel.deviceSubType == 3) {
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeHeight);
                    }
                } else if (scanModel.type == ICDeviceType.ICDeviceTypeFatScale || scanModel.type == ICDeviceType.ICDeviceTypeWeightScale || scanModel.type == ICDeviceType.ICDeviceTypeFatScaleWithTemperature) {
                    if (scanModel.deviceSubType == 4 || scanModel.deviceSubType == 6) {
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeEightElectrode);
                    } else if (scanModel.deviceSubType == 8) {
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeDefault);
                        if (scanModel.pole ==8 && scanModel.freqCount > 1) {
                            device.setSubType(ICDeviceSubType.ICDeviceSubTypeEightElectrode2);
                        } else if (scanModel.pole == 8 && scanModel.freqCount == 1) {
                            device.subType = ICDeviceSubType.ICDeviceSubTypeEightElectrode;
                        }
                    } else if (scanModel.deviceSubType == 10){
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeScaleDual);
                    } else if(scanModel.deviceSubType == 11) {
                        if (scanModel.deviceFuns == null || scanModel.deviceFuns.size() == 0) {
                            device.deviceFunctions = new ArrayList<>();
                            device.deviceFunctions.add(ICDeviceFunction.ICDeviceFunctionWiFi);
                            device.setSubType(ICDeviceSubType.ICDeviceSubTypeColor);
                        } else {
                            device.setSubType(ICDeviceSubType.ICDeviceSubTypeDefault);
                        }
                    } else if(scanModel.deviceSubType == 12) {
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeNewScale);
                    }
                } else if (scanModel.type == ICDeviceType.ICDeviceTypeSkip) {
                    if (scanModel.deviceSubType == 1) {
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeLightEffect);
                    }
                    if (scanModel.deviceFlag == 2) {
                        device.setSubType(ICDeviceSubType.ICDeviceSubTypeLightAndSound);
                    } else {
                        if (scanModel.deviceSubType == 5) {
                            device.subType = ICDeviceSubType.ICDeviceSubTypeBaseSt;
                        } else if (scanModel.subType == 0xEFFFFFFF) {
                            device.subType = ICDeviceSubType.ICDeviceSubTypeRopeS2;
                        } else if (scanModel.subType == 0xEFFFFFFD) {
                            device.subType = ICDeviceSubType.ICDeviceSubTypeBaseSt;
                        }
                    }
                }

                // The delegate is captured now, so a result queued before stopScan still reaches
                // the delegate that started the scan.
                ICScanDeviceDelegate tempScanDelegate = scanDelegate;
                ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (tempScanDelegate != null){
                            tempScanDelegate.onScanResult(device);
                        }
                    }
                });

                break;

            case ICBleUploadEventTypeStateChanged:
                ICBleUStateModel stateModel = (ICBleUStateModel) event.model;
                // Only real changes are handled. Any state other than powered on clears connection
                // tracking and the scan delegate, so later scan results are ignored until
                // scanDevice runs again.
                if (bleState != stateModel.state) {

                    bleState = stateModel.state;
                    if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
                        connectedList.clear();
                        scanDelegate = null;
                    }

                    // The first change after init completes initialisation: isInitFinish becomes
                    // true and onInitFinish(true) goes to the delegate captured at the start of
                    // this handler. Until then, add and remove requests fail with SDK-not-init,
                    // and upgrade requests are ignored.
                    if (!isInitFinish) {
                        ICLoggerHandler.logInfo(MODULE_NAME, "callback sdk init state="+(1));
                        isInitFinish = true;
                        ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                if (tempDelegate != null) {
                                    tempDelegate.onInitFinish(true);
                                }
                            }
                        });
                        // init finish
                    }
                    ICLoggerHandler.logInfo(MODULE_NAME, "callback ble state=%s", bleState);
                    // The task reads bleState when it runs on the main thread, so quick successive
                    // changes may report the newer state twice.
                    ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (tempDelegate != null) {
                                tempDelegate.onBleState(bleState);
                            }
                        }
                    });

                }
                break;
        }
    }


    /**
     * Dispatches worker uploads to delegate calls on the main thread. The connection, RSSI and
     * operate cases read device's MAC, so they need the event to carry a device.
     */
    private void onHandleWorkerEvent(ICWUploadEvent event) {

        ICDeviceManagerDelegate tempDelegate = delegate;
        ICDevice device = event.device;

        switch (event.type) {
            case ICWUploadEventTypeConnected:
                // A map model means a node behind the device changed; it is reported by nodeId
                // without touching connectedList. Otherwise the MAC is added once, so repeated
                // connected events produce a single callback.
                if (event.model != null) {
                    int nodeId = (int) (((Map<String, Object>) event.model).get("nodeId"));
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onNodeConnectionChanged(device, nodeId,ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
                        }
                    });
                } else {
                    if (!connectedList.contains(device.getMacAddr())) {
                        ICLoggerHandler.logInfo(MODULE_NAME, "callback %s connected", device.getMacAddr());
                        connectedList.add(device.getMacAddr());

                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
                            }
                        });
                    }
                }
                break;

            case ICWUploadEventTypeUploadDeviceInfo:
                ICDeviceInfo deviceInfo = (ICDeviceInfo) event.model;
                // A version of at least 3 characters that starts with an uppercase letter A to Y
                // followed by '.' gets a '1' inserted after the letter. Byte 90 is 'Z', which the
                // check excludes.
                if(deviceInfo.firmwareVer != null && deviceInfo.firmwareVer.length() >=3){
                    byte[] verBytes = deviceInfo.firmwareVer.getBytes();
                    byte begin = verBytes[0];
                    if (begin >= 65 && begin < 90) {
                        if (verBytes[1] == 46) {
                            // e.g. "V.1.2" becomes "V1.1.2"
                            byte[] newBytes = new byte[verBytes.length + 1];
                            newBytes[0] = begin;
                            verBytes[0] = (byte)49;
                            System.arraycopy(verBytes, 0, newBytes, 1, verBytes.length);
                            deviceInfo.firmwareVer = new String(newBytes);
                        }
                    }
                }
                callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        tempDelegate.onReceiveDeviceInfo(device, deviceInfo);
                    }
                });
                break;
            case ICWUploadEventTypeDisConnected:
                // Mirrors the connected case: node events pass straight through, and a device
                // disconnect is reported only when its MAC was in connectedList.
                if (event.model != null) {
                    int nodeId = (int) (((Map<String, Object>) event.model).get("nodeId"));
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onNodeConnectionChanged(device, nodeId,ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                        }
                    });
                } else {
                    if (connectedList.contains(device.getMacAddr())) {
                        connectedList.remove(device.getMacAddr());
                        ICLoggerHandler.logInfo(MODULE_NAME, "callback %s disconnected", device.getMacAddr());
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                            }
                        });
                    }
                }
                break;
            case ICWUploadEventTypeUploadRSSI:
                final int rssi = (int) event.model;
                // RSSI is forwarded only for devices currently tracked as connected.
                if (connectedList.contains(device.getMacAddr())) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveRSSI(device, rssi);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeUploadHistoryData:
                if (event.model == null) {
                    return;
                }

                // History weight data without an impedance list gets one built from imp, plus imp2
                // to imp5 for 8 electrodes, giving 1 or 5 entries. Ruler and skip history are
                // forwarded as they are.
                if (event.model instanceof ICWeightHistoryData) {
                    ICWeightHistoryData d = (ICWeightHistoryData) event.model;
                    if (d.impendences == null || d.impendences.size() == 0) {
                        d.impendences = new ArrayList<>();
                        d.impendences.add(d.imp);
                        if (d.electrode == 8) {
                            d.impendences.add(d.imp2);
                            d.impendences.add(d.imp3);
                            d.impendences.add(d.imp4);
                            d.impendences.add(d.imp5);
                        }
                    }
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightHistoryData(device, d);
                        }
                    });
                }
                if (event.model instanceof ICRulerData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveRulerHistoryData(device, (ICRulerData) event.model);
                        }
                    });
                } else if (event.model instanceof ICSkipData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveHistorySkipData(device, (ICSkipData) event.model);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeUploadData:
                if (event.model == null) {
                    return;
                }

                if (event.model instanceof ICWeightData) {
                    ICWeightData d = (ICWeightData) event.model;
                    // Live weight data gets the same impedance list, but only once it is
                    // stabilized; unstable readings pass through unchanged.
                    if (d.isStabilized) {
                        if ((d.impendences == null || d.impendences.size() == 0)) {
                            d.impendences = new ArrayList<>();
                            d.impendences.add(d.imp);
                            if (d.electrode == 8) {
                                d.impendences.add(d.imp2);
                                d.impendences.add(d.imp3);
                                d.impendences.add(d.imp4);
                                d.impendences.add(d.imp5);
                            }
                        }
                    }
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightData(device, d);
                        }
                    });

                } else if (event.model instanceof ICRulerData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveRulerData(device, (ICRulerData) event.model);
                        }
                    });
                } else if (event.model instanceof ICCoordData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveCoordData(device, (ICCoordData) event.model);
                        }
                    });
                } else if (event.model instanceof ICKitchenScaleData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveKitchenScaleData(device, (ICKitchenScaleData) event.model);
                        }
                    });
                } else if (event.model instanceof ICSkipData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveSkipData(device, (ICSkipData) event.model);
                        }
                    });
                } else if (event.model instanceof Integer) {
                    // An Integer model is a kitchen scale unit code, converted through
                    // ICKitchenScaleUnit.value.
                    final ICKitchenScaleUnit unit = ICKitchenScaleUnit.value((Integer) event.model);
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveKitchenScaleUnitChanged(device, unit);
                        }
                    });
                } else if (event.model instanceof Map) {
                    // Map models are keyed by an Integer under "type", which must be present.
                    // Types 1 to 3 also write the new unit or mode into userInfo before notifying.
                    // Type 1 carries an int converted with ICWeightUnit.valueOf, while types 2 and
                    // 3 carry enum values directly.
                    Map<String, Object> dic = (Map<String, Object>) event.model;
                    Integer type = (Integer) dic.get("type");
                    if (type == 1) {
                        int unitValue = (Integer) (dic.get("unit"));
                        final ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unitValue);
                        this.userInfo.weightUnit = unit;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveWeightUnitChanged(device, unit);
                            }
                        });
                    } else if (type == 2){
                        final ICRulerUnit unit = (ICRulerUnit) (dic.get("unit"));
                        this.userInfo.rulerUnit = unit;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveRulerUnitChanged(device, unit);
                            }
                        });

                    } else if (type == 3) {
                        final ICRulerMeasureMode unit = (ICRulerMeasureMode) (dic.get("mode"));
                        this.userInfo.rulerMode = unit;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveRulerMeasureModeChanged(device, unit);
                            }
                        });
                    } else if (type == 4 || type == 7) {
                        // Types 4 and 7, like 11 below, report the battery level for node 0.
                        final int battery = (int) (dic.get("battery"));
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveBattery(device, battery, 0);
                            }
                        });
                    } else if (type == 5) {
                        // Type 5 carries the upgrade status and the progress percent.
                        final ICConstant.ICUpgradeStatus status = (ICConstant.ICUpgradeStatus) (dic.get("status"));
                        final int percent = (int) (dic.get("percent"));
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveUpgradePercent(device, status, percent);
                            }
                        });
                    } else if (type == 10) {
                        int state = (int) (dic.get("state"));
                        final ICConstant.ICConfigWifiState mstate;
                        // Wi-Fi configuration codes 0 to 5 map to specific results, and any other
                        // code maps to the general failure.
                        switch (state) {
                            case 0:
                                mstate = ICConfigWifiState.ICConfigWifiStateSuccess;
                                break;
                            case 1:
                                mstate = ICConfigWifiState.ICConfigWifiStateWifiConnecting;
                                break;
                            case 2:
                                mstate = ICConfigWifiState.ICConfigWifiStateServerConnecting;
                                break;
                            case 3:
                                mstate = ICConfigWifiState.ICConfigWifiStateWifiConnectFail;
                                break;
                            case 4:
                                mstate = ICConfigWifiState.ICConfigWifiStateServerConnectFail;
                                break;
                            case 5:
                                mstate = ICConfigWifiState.ICConfigWifiStatePasswordFail;
                                break;
                            default:
                                mstate = ICConfigWifiState.ICConfigWifiStateFail;
                        }
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveConfigWifiResult(device, mstate);
                            }
                        });

                    } else if (type == 11) {
                        final int battery = (int) (dic.get("battery"));
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveBattery(device, battery, 0);
                            }
                        });
                    } else if (type == 0xFF1F) {
                        // These two types carry a battery level and an optional nodeId that
                        // defaults to 0.
                        final int battery = (int) (dic.get("battery"));
                        final int nodeId = dic.containsKey("nodeId")?(int) (dic.get("nodeId")):0;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveBattery(device, battery, nodeId);
                            }
                        });
                    } else if (type == 0xFF2F) {
                        final int battery = (int) (dic.get("battery"));
                        final int nodeId = dic.containsKey("nodeId")?(int) (dic.get("nodeId")):0;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveBattery(device, battery, nodeId);
                            }
                        });
                    }
                    else if (type == 0x180D) {
                        final int hr = (int) (dic.get("hr"));
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveHR(device, hr);
                            }
                        });
                    } else if (type >= 0x100000) {
                        // Checked after the fixed smaller codes: any type of 0x100000 or more is
                        // passed through as debug data.
                        Object data = dic.get("data");
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveDebugData(device, type, data);
                            }
                        });
                    } else if (type == 249) {
                        // Builds a new user from the map without touching the stored userInfo,
                        // which the local variable shadows. Node 65535 is reported as node 1.
                        int headType = (int)dic.get("headType");
                        String nickName = (String)dic.get("nickName");
                        int nodeId = (int)dic.get("nodeId");
                        int sClass =  (int) dic.get("class");
                        int grade = (int)dic.get("grade");
                        int studentNo = (int)dic.get("student_no");
                        if (nodeId == 65535) {
                            nodeId = 1;
                        }
                        ICUserInfo userInfo = new ICUserInfo();
                        userInfo.headType = headType;
                        userInfo.nickName = nickName;
                        userInfo.nodeId = nodeId;
                        userInfo.sclass = sClass;
                        userInfo.grade = grade;
                        userInfo.studentNo = studentNo;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveUserInfo(device, userInfo);
                            }
                        });
                    } else if (type == 250) {
                        List<ICUserInfo> users = (List<ICUserInfo>)dic.get("users");
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveUserInfoList(device, users);
                            }
                        });
                    } else if (type == 223){
                        Object obj = dic.get("lightSettingData");
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveDeviceLightSetting(device, obj);
                            }
                        });
                    }
                } else if (event.model instanceof ICWeightCenterData) {
                    final ICWeightCenterData model = (ICWeightCenterData)event.model;
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightCenterData(device, model);
                        }
                    });
                } else if (event.model instanceof ICWeightHistoryData){
                    ICWeightHistoryData d = (ICWeightHistoryData) event.model;
                    if (d.impendences == null || d.impendences.size() == 0) {
                        d.impendences = new ArrayList<>();
                        d.impendences.add(d.imp);
                        if (d.electrode == 8) {
                            d.impendences.add(d.imp2);
                            d.impendences.add(d.imp3);
                            d.impendences.add(d.imp4);
                            d.impendences.add(d.imp5);
                        }
                    }
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightHistoryData(device, d);
                        }
                    });
                }
                break;
            case ICWUploadEventTypeUploadDataEx:
                if (event.model == null) {
                    return;
                }
                // Step data is always forwarded with its step. A stabilized weight gets its
                // impedance list filled only at the ADC result or measure-over step.
                ICWUUploadDataExModel model = (ICWUUploadDataExModel) event.model;
                final ICConstant.ICMeasureStep step = model.step;
                final Object data = model.model;

                if (data instanceof ICWeightData) {
                    final ICWeightData weightData = (ICWeightData) data;
                    if (weightData.isStabilized && (step == ICConstant.ICMeasureStep.ICMeasureStepAdcResult || step == ICConstant.ICMeasureStep.ICMeasureStepMeasureOver)) {
                        if (weightData.impendences == null || weightData.impendences.size() == 0) {
                            weightData.impendences = new ArrayList<>();
                            weightData.impendences.add(weightData.imp);
                            if (weightData.electrode == 8) {

                                weightData.impendences.add(weightData.imp2);
                                weightData.impendences.add(weightData.imp3);
                                weightData.impendences.add(weightData.imp4);
                                weightData.impendences.add(weightData.imp5);
                            }
                        }
                    }

                }
                callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        tempDelegate.onReceiveMeasureStepData(device, step, data);
                    }
                });
                break;

            case ICWUploadEventTypeDeviceOperate:
                // Results of addDevices and removeDevices requests, one per device; the add
                // callback wins when both are set. runInMainThread is used here, so these run even
                // when no delegate is set.
                final ICWUDeviceOperateModel operateModel = (ICWUDeviceOperateModel) event.model;
                if (operateModel.addCallback != null) {
                    ICLoggerHandler.logInfo(MODULE_NAME, "add device result, mac=%s, state=%s", device.getMacAddr(), operateModel.addCode);
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            operateModel.addCallback.onCallBack(device, operateModel.addCode);
                        }
                    });
                } else if (operateModel.removeCallback != null) {
                    ICLoggerHandler.logInfo(MODULE_NAME, "remove device result, mac=%s, state=%s", device.getMacAddr(), operateModel.removeCode);
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            operateModel.removeCallback.onCallBack(device, operateModel.removeCode);
                        }
                    });
                }
                break;

            default:
                break;
        }

    }


    /**
     * Returns true only when getLogPath gives a non-null, non-blank string.
     */
    public boolean copyLog(String path) {
        String logPath = getLogPath();
        return logPath != null && !logPath.isBlank() && !logPath.isEmpty();
    }

    public String getLogPath() {
        return ICLoggerHandler.getLogPath();
    }

    /**
     * Constant build string, written to the log by init.
     */
    public String version() {
    	return "1.2.1_build_1224_8c5d38ff_20241212114738";
    }
}
