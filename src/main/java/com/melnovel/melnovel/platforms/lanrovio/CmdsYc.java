/*
 * Builds the lanrovio command tables: each Cmd pairs a UUID, a CmdType and a display label with a
 * send method that turns fields of ParmsModel into one YCBTSupport call. The BleDevice and
 * characteristic handed to send are not used for writing; the SDK does its own transport. Results
 * do not come back from send: the SDK later calls DecodeYc, which publishes them through Notify
 * tagged with the device that most recently fed it bytes. The one exception is the sport-type
 * query, which answers at once from a local table.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.CmdInterface;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.GenericsTool;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.lanrovio.ycbtsdk.YCBTSupport;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Command tables for the lanrovio SDK, grouped by feature. Each list restarts its UUIDs at
 * 550e8400, so one UUID names different commands in different lists and is unique only within its
 * own list. The lists come from Arrays.asList, so their size is fixed: add or remove throws
 * UnsupportedOperationException. Every command passes the DecodeYc singleton as its SDK callback,
 * so all replies arrive there.
 */
public class CmdsYc {

    // 测体温
    public static List<Cmd> tempCmds = Arrays.asList(
        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),CmdType.start, "开始测量(yc)", new CmdInterface() {
            @Override
            public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
               // The start and end entries make the same call, so parms.on_off alone decides what
               // the device does (true sends 1, false sends 0), and parms.testType is passed
               // straight through. A caller using the end entry has to set on_off to match.
               YCBTSupport.getInstance().appStartMeasurement(parms.on_off?1:0, parms.testType, DecodeYc.getInstance());
            }
        }),
            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),CmdType.countDown, "监测模式(yc)", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // parms is ignored; the measurement mode is the fixed value 2 in every case.
                    YCBTSupport.getInstance().appTemperatureMeasure(2, DecodeYc.getInstance());
                }
            }),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),CmdType.end, "关闭测量(yc)", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // Same call and arguments as the start entry, so with on_off left true this
                    // entry sends 1, exactly as the start entry does.
                    YCBTSupport.getInstance().appStartMeasurement(parms.on_off?1:0, parms.testType, DecodeYc.getInstance());
                }
            })
    );


    /**
     * Device settings. Every entry is CmdType.start, so each one is picked by its UUID (550e8400
     * to 550e8414, with no gaps) and not by its type.
     */
    public static List<Cmd> settingCmds = Arrays.asList(
        // 同步时间
        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),CmdType.start, "同步时间", new CmdInterface() {
            @Override
            public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                // Takes no parameters from parms; the time that is sent is chosen inside the SDK.
                YCBTSupport.getInstance().settingTime(DecodeYc.getInstance());
            }
        }),
                // 单位
                new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),CmdType.start, "单位设置", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // Each unit field goes through GenericsTool.elvis with a fallback of 0, so
                        // a caller can fill in only the units it wants to change and the rest are
                        // sent as 0.
                        YCBTSupport.getInstance().settingUnit(
                                GenericsTool.elvis(parms.distanceUnit, 0),
                                GenericsTool.elvis(parms.weightUnit, 0),
                                GenericsTool.elvis(parms.temperatureUnit, 0),
                                GenericsTool.elvis(parms.timeFormat, 0),
                                GenericsTool.elvis(parms.bloodSugarUnit, 0),
                                GenericsTool.elvis( parms.uricAcidUnit, 0),
                                DecodeYc.getInstance());
                    }
                }),
                // 语言
                new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),CmdType.start, "语言设置", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The language falls back to 1, not 0 as the unit fields do.
                        YCBTSupport.getInstance().settingLanguage(GenericsTool.elvis(parms.langType, 1), DecodeYc.getInstance());
                    }
                }),
                // 获取支持功能
                new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),CmdType.start, "获取支持功能", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // Only queries the device; what it supports arrives later through
                        // DecodeYc, not as a return value here.
                        YCBTSupport.getInstance().getDeviceSupportFunction(DecodeYc.getInstance());
                    }
                }),
                // 温度报警设置
                new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"),CmdType.start, "温度报警设置", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The switch falls back to false, and all four temperature parts fall back
                        // to 38, so an empty ParmsModel sends 38 for the upper and lower limits in
                        // both the integer and the fraction slots.
                        YCBTSupport.getInstance().settingTemperatureAlarm2(
                                GenericsTool.elvis(parms.on_off, false),
                                GenericsTool.elvis(parms.maxTempInteger, 38),
                                GenericsTool.elvis(parms.minTempInteger, 38),
                                GenericsTool.elvis(parms.maxTempFloat, 38),
                                GenericsTool.elvis(parms.minTempFloat, 38),
                                DecodeYc.getInstance());
                    }
                }),
                // 体温校验
                new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"),CmdType.start, "温度校验", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // Both the integer and the fraction part of the correction fall back to
                        // 38.
                        YCBTSupport.getInstance().appTemperatureCorrect(
                                GenericsTool.elvis(parms.tempInt, 38),
                                GenericsTool.elvis(parms.tempFloat, 38),
                                DecodeYc.getInstance());
                    }
                }),
                // 寻找手表
                new Cmd(UUID.fromString("550e8406-e29b-41d4-a716-446655440000"),CmdType.start, "寻找手表", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // parms is ignored; the three numbers are fixed in every call.
                        YCBTSupport.getInstance().appFindDevice(
                                1,
                                10,
                                10,
                                DecodeYc.getInstance());
                    }
                }),
                // 设置天气
                new Cmd(UUID.fromString("550e8407-e29b-41d4-a716-446655440000"),CmdType.start, "设置天气(今日)", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                       // The three temperatures are passed without fallbacks, and the fourth
                       // argument is fixed at 1.
                       YCBTSupport.getInstance().appTodayWeather(
                               parms.lowTemp,
                               parms.highTemp,
                               parms.curTemp,
                               1,
                               DecodeYc.getInstance());
                    }
                }),
                // 步数目标
                new Cmd(UUID.fromString("550e8408-e29b-41d4-a716-446655440000"),CmdType.start, "步数目标", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                       // Step goal and sleep goal share settingGoal; this entry fills only the
                       // second slot from parms.target and sends 0 in the others.
                       YCBTSupport.getInstance().settingGoal(0, parms.target,0, 0, DecodeYc.getInstance());
                    }
                }),
                // 睡眠目标
                new Cmd(UUID.fromString("550e8409-e29b-41d4-a716-446655440000"),CmdType.start, "睡眠目标", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The sleep entry sends 3 first and fills the last two slots from
                        // sleepHour and sleepMinute, with 0 for the target slot.
                        YCBTSupport.getInstance().settingGoal(3, 0, parms.sleepHour, parms.sleepMinute, DecodeYc.getInstance());
                    }
                }),

                // 设置用户信息
                new Cmd(UUID.fromString("550e840a-e29b-41d4-a716-446655440000"),CmdType.start, "设置用户信息", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // parms is ignored. Age, sex, height and weight come from Melnovel's current
                        // user, which is looked up again for each field, so a user must be set
                        // before this runs.
                        YCBTSupport.getInstance().settingUserInfo(
                                Melnovel.getSingle().getCurrentUser().age,
                                Melnovel.getSingle().getCurrentUser().sex,
                                Melnovel.getSingle().getCurrentUser().height,
                                Melnovel.getSingle().getCurrentUser().weight,
                                DecodeYc.getInstance());
                    }
                }),
                // 监护心率
                new Cmd(UUID.fromString("550e840b-e29b-41d4-a716-446655440000"),CmdType.start, "监护心率", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The heart monitor takes the switch as an int (true → 1), while the
                        // temperature and blood-oxygen monitors below pass on_off as it is. All
                        // three read the same parms.interval field.
                        YCBTSupport.getInstance().settingHeartMonitor(
                                parms.on_off?1:0,
                                parms.interval,
                                DecodeYc.getInstance());
                    }
                }),
                // 监护温度
                new Cmd(UUID.fromString("550e840c-e29b-41d4-a716-446655440000"),CmdType.start, "监护温度", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        YCBTSupport.getInstance().settingTemperatureMonitor(
                                parms.on_off,
                                parms.interval,
                                DecodeYc.getInstance());
                    }
                }),
                // 监护血氧
                new Cmd(UUID.fromString("550e840d-e29b-41d4-a716-446655440000"),CmdType.start, "监护血氧", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        YCBTSupport.getInstance().settingBloodOxygenModeMonitor(
                                parms.on_off,
                                parms.interval,
                                DecodeYc.getInstance());
                    }
                }),
                // 预警心率
                new Cmd(UUID.fromString("550e840e-e29b-41d4-a716-446655440000"),CmdType.start, "预警心率", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The switch is converted to 1/0, and highHeart and lowHeart are sent in
                        // that order without fallbacks or a check on their order.
                        YCBTSupport.getInstance().settingHeartAlarm(
                                parms.on_off?1:0,
                                parms.highHeart,
                                parms.lowHeart,
                                DecodeYc.getInstance());
                    }
                }),
                // 预警温度
                new Cmd(UUID.fromString("550e840f-e29b-41d4-a716-446655440000"),CmdType.start, "预警温度", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The temperature alarm passes on_off unconverted and shares
                        // parms.alarmValue with the blood-oxygen alarm below, so one field carries
                        // whichever threshold the chosen entry needs.
                        YCBTSupport.getInstance().settingTemperatureAlarm(parms.on_off, parms.alarmValue, DecodeYc.getInstance());
                    }
                }),
                // 预警血氧 血氧报警阈值 80- 95
                new Cmd(UUID.fromString("550e8410-e29b-41d4-a716-446655440000"),CmdType.start, "预警血氧(血氧报警阈值 80- 95)", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // alarmValue is sent unchecked, so keeping it within the 80–95 range named
                        // in the label is up to the caller.
                        YCBTSupport.getInstance().settingBloodOxygenAlarm(parms.on_off?1:0, parms.alarmValue, DecodeYc.getInstance());
                    }
                }),
                // 抬腕亮屏
                new Cmd(UUID.fromString("550e8411-e29b-41d4-a716-446655440000"),CmdType.start, "抬腕亮屏", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The switch is converted to 1/0; true sends 1.
                        YCBTSupport.getInstance().settingRaiseScreen(parms.on_off?1:0, DecodeYc.getInstance());
                    }
                }),
                // 屏幕亮度
                new Cmd(UUID.fromString("550e8412-e29b-41d4-a716-446655440000"),CmdType.start, "屏幕亮度", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // Brightness, screen-off time and vibration strength all read
                        // parms.screenLevel, so the caller puts the value for the chosen entry in
                        // that one field.
                        YCBTSupport.getInstance().settingDisplayBrightness(parms.screenLevel, DecodeYc.getInstance());
                    }
                }),
                // 息屏时间
                new Cmd(UUID.fromString("550e8413-e29b-41d4-a716-446655440000"),CmdType.start, "息屏时间", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The same screenLevel value is sent here as the screen-off time.
                        YCBTSupport.getInstance().settingScreenTime(parms.screenLevel, DecodeYc.getInstance());
                    }
                }),// 振动强度
                new Cmd(UUID.fromString("550e8414-e29b-41d4-a716-446655440000"),CmdType.start, "振动强度", new CmdInterface() {
                    @Override
                    public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                        // The same screenLevel value is sent here as the vibration strength.
                        YCBTSupport.getInstance().settingVibrationIntensity(parms.screenLevel, DecodeYc.getInstance());
                    }
                })

    );


    /**
     * ECG session commands. All three entries are CmdType.start, so start, hand and end can only
     * be told apart by UUID.
     */
    public static List<Cmd> ecgCmds = Arrays.asList(
        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),CmdType.start, "开始测量", new CmdInterface() {
            @Override
            public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                // Live ECG samples from this session reach DecodeYc as real-time data, where
                // onRealDataResponse formats them as the "ecgData" string.
                YCBTSupport.getInstance().appEcgTestStart(DecodeYc.getInstance());
            }
        }),
        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"),CmdType.start, "设置左右手", new CmdInterface() {
            @Override
            public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                // parms.leftOrRight is passed through without a fallback.
                YCBTSupport.getInstance().settingHandWear(parms.leftOrRight, DecodeYc.getInstance());
            }
        }),
        new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),CmdType.start, "结束测量", new CmdInterface() {
            @Override
            public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                // Closes the session opened by the start entry above; nothing here checks that a
                // session is running.
                YCBTSupport.getInstance().appEcgTestEnd(DecodeYc.getInstance());
            }
        })
    );


    /**
     * History commands. The UUIDs in this list are 8400, 8402, 8403 and 8404, so a lookup for 8401
     * here finds no entry.
     */
    public static List<Cmd> syncCmds = Arrays.asList(
        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),CmdType.start, "同步数据", new CmdInterface() {
            @Override
            public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                // parms.getDataType() picks the kind of history. DecodeYc.onDataResponse publishes
                // the "data" list from a successful reply as NotifyType.testHistory.
                YCBTSupport.getInstance().healthHistoryData(parms.getDataType(), DecodeYc.getInstance());
            }
        }),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),CmdType.start, "删除数据", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // Deletion is chosen by the same getDataType() value as the sync entry, so the
                    // same ParmsModel can drive a sync followed by a delete of that kind.
                    YCBTSupport.getInstance().deleteHealthHistoryData(parms.getDataType(), DecodeYc.getInstance());
                }
            }),
            // 同步数据
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),CmdType.start, "同步数据(ECG)", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // parms is ignored; this asks the SDK for the device's list of ECG records.
                    YCBTSupport.getInstance().collectEcgList( DecodeYc.getInstance());
                }
            }),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"),CmdType.start, "删除数据(ECG)", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // parms is ignored; the two numbers are fixed in every call.
                    YCBTSupport.getInstance().deleteHistoryListData(0, -1, DecodeYc.getInstance());
                }
            })
    );


    /**
     * Sport commands, using UUIDs 8400, 8402 and 8403. The first entry never reaches the device.
     */
    public static List<Cmd> sportCmds = Arrays.asList(
            // 获取运动类型
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),CmdType.result, "获取运动类型", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // Answers locally instead of calling the SDK. It wraps StaticYc._sportTypes
                    // with an empty byte array and CmdType.result, so the list arrives on Notify
                    // during send, not later through DecodeYc.
                    var data = new NotifyResp.BleNotifyData<>(device, new byte[0], CmdType.result, StaticYc._sportTypes);
                     // Publishes as NotifyType.deviceData with success true, the same type that
                     // DecodeYc uses for live readings, so listeners tell this reply apart by its
                     // CmdType.result.
                     Notify.getSingle().onNext(new NotifyResp<>(true, "获取成功", NotifyType.deviceData, data));
                }
            }),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"),CmdType.start, "运动控制(start|stop)", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // sportSwitch decides whether the run starts or stops, and sportType chooses
                    // the activity. Both are passed through as they are.
                    YCBTSupport.getInstance().appRunMode(parms.sportSwitch, parms.sportType, DecodeYc.getInstance());
                }
            }),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"),CmdType.start, "运动实时数据(on|off)", new CmdInterface() {
                @Override
                public void send(BleDevice device, BluetoothGattCharacteristic writeCharacteristic, ParmsModel parms) {
                    // The boolean is sent as 1 or 0; real-time sport data then arrives through
                    // DecodeYc.onRealDataResponse.
                    YCBTSupport.getInstance().appRealSportFromDevice(parms.sportRealOpen?1:0 , DecodeYc.getInstance());
                }
            })

    );

}
