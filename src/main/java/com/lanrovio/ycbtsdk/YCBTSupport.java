/*
 * Turns app requests for a wearable into binary commands: most public methods pack their arguments
 * into a byte array, tag it with a 16-bit command code and a group type (1 unless
 * sendDataType2Device picks another), and queue it on the one YCBTSupportManagerWrapper. Replies
 * reach the BleDataResponse passed in; rejected input either returns silently or reports -1,
 * depending on the method. Dial files, contacts and bitmaps instead go through the watch library,
 * and its listeners are relayed as the same callbacks. watchUiUpgrade and appSengMessageToDevice
 * chain commands inside replies. prepare must run before getInstance, and the transport attaches
 * through registerSender, onReceiveData and updateConnectState.
 */
package com.lanrovio.ycbtsdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jieli.bmp_convert.BmpConvert;
import com.jieli.bmp_convert.OnConvertListener;
import com.jieli.jl_fatfs.interfaces.OnFatFileProgressListener;
import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.jieli.jl_rcsp.model.response.ExternalFlashMsgResponse;
import com.jieli.jl_rcsp.task.SimpleTaskListener;
import com.jieli.jl_rcsp.task.contacts.DeviceContacts;
import com.jieli.jl_rcsp.task.contacts.ReadContactsTask;
import com.jieli.jl_rcsp.task.contacts.UpdateContactsTask;
import com.jieli.jl_rcsp.tool.DeviceStatusManager;
import com.lanrovio.ycbtsdk.bean.ContactsBean;
import com.lanrovio.ycbtsdk.core.YCBTClientImpl;
import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.jl.WatchManager;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;
import com.lanrovio.ycbtsdk.support.YCBTSupportManagerWrapper;
import com.lanrovio.ycbtsdk.support.core.SupportSender;
import com.lanrovio.ycbtsdk.utils.ByteUtil;
import com.lanrovio.ycbtsdk.utils.DeviceSupportFunctionUtil;
import com.lanrovio.ycbtsdk.utils.DialUtils;
import com.lanrovio.ycbtsdk.utils.LogToFileUtils;
import com.lanrovio.ycbtsdk.utils.SPUtil;
import com.lanrovio.ycbtsdk.utils.TimeUtil;
import com.lanrovio.ycbtsdk.utils.YCBTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Final with a private constructor, so the only instance is the one prepare creates and
 * getInstance hands out.
 */
public final class YCBTSupport {
    /**
     * 2000.1.1 起始时间戳
     */
    public static final int SecFrom30Year = 946684800;

    /**
     * Each command built in this class is wrapped in a YCSendBean and handed to this wrapper's
     * commandEnqueue. Incoming bytes, listeners, the sender, connection state and MTU also go to
     * it.
     */
    private final YCBTSupportManagerWrapper mYCBTSupportManager;
    /**
     * Set by prepare and cleared by release. getInstance throws while it is null.
     */
    private static YCBTSupport sInstance;

    private YCBTSupport() {
        mYCBTSupportManager = new YCBTSupportManagerWrapper();
    }

    public static void prepare(Context context){
        // Only the first call, or the first call after release, creates the instance and
        // initialises SPUtil with the application context and LogToFileUtils. Later calls do
        // nothing, even when they pass a different Context.
        if(sInstance == null){
            sInstance = new YCBTSupport();
            SPUtil.init(context.getApplicationContext());
            LogToFileUtils.init(context);
        }
    }

    public static YCBTSupport getInstance() {
        // Fails fast with a RuntimeException instead of returning null, so a missing prepare call
        // shows up at the first use.
        if(sInstance == null){
            throw new RuntimeException("please call YCBTSupport.prepare(context) first");
        }
        return sInstance;
    }

    public static void release() {
        // Clears the singleton so that the next prepare builds a fresh wrapper. References already
        // taken from getInstance still point at the old object.
        if(sInstance != null){
            sInstance.releaseAll();
            sInstance = null;
        }
    }

    private void releaseAll() {
    }

    private void sendDataType2Device(int dataType, int groupType, byte[] data, int priority, BleDataResponse callback) {
        // The caller chooses the group type here, unlike sendSingleData. dataType is the 16-bit
        // command code, and it goes into the bean together with the payload, priority and
        // callback.
        YCSendBean b = new YCSendBean(data, priority, callback);
        b.groupType = groupType;
        b.dataType = dataType;
        mYCBTSupportManager.commandEnqueue(b);
    }

    private void sendSingleData(int dataType, byte[] data, int priority, BleDataResponse callback) {
        // Path taken by most setters and getters: the group type is fixed at 1. For example,
        // appRunMode with a mode other than 0 or 1 ends up with this same group value through
        // sendDataType2Device.
        YCSendBean b = new YCSendBean(data, priority, callback);
        b.dataType = dataType;
        b.groupType = 1;
        mYCBTSupportManager.commandEnqueue(b);
    }

    public static int getChipScheme() {
        // Reads the value cached by SPUtil and never contacts the device. The instance overload
        // getChipScheme(BleDataResponse) queries the device with command 0x021b instead.
        return SPUtil.getChipScheme();
    }

    /**
     * 截取字符串前 length 个字符左右，使其 UTF-8 编码尽量接近 (length - 1) * 3 字节
     */
    private String getData(String text, int length) {
        // Traced: 30 ASCII characters with length 8 grow one character per pass until the prefix
        // reaches 21 bytes at extra 14, and the first 20 characters come back. When every
        // character takes 3 bytes, 8 characters are already 24 bytes, so the loop stops at extra 1
        // and 7 characters (21 bytes) are returned.
        int extra = 0;
        try {
            byte[] bytes = text.substring(0, length).getBytes("UTF-8");
            boolean growing = true;
            while (growing) {
                extra++;
                // The loop keeps growing while the prefix is under the (length - 1) * 3 byte
                // budget and a longer prefix still exists in text.
                if (bytes.length < (length - 1) * 3 && length + extra < text.length()) {
                    bytes = text.substring(0, length + extra).getBytes("UTF-8");
                } else {
                    growing = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Backs off two characters from the last extra tried. In both traced cases this leaves the
        // prefix at or under the byte budget.
        return text.substring(0, length + extra - 2);
    }

    /**
     * 获取杰理设备屏幕宽高，未获取到时为 0
     */
    public static int[] getJlScreenSize() {
        // Index 0 holds the width and index 1 the height. When the status manager has no
        // external-flash message for the connected device, both stay at Java's default 0.
        int[] size = new int[2];
        ExternalFlashMsgResponse flashMsg = DeviceStatusManager.getInstance()
                .getExtFlashMsg(WatchManager.getInstance().getConnectedDevice());
        if (flashMsg != null) {
            size[0] = flashMsg.getScreenWidth();
            size[1] = flashMsg.getScreenHeight();
        }
        return size;
    }

    /**
     * 注册设备回调
     */
    public void registerDeviceToAppListener(BleDeviceToAppDataResponse callback) {
        mYCBTSupportManager.registerDeviceToAppListener(callback);
    }

    /**
     * 将当前时间传给手环
     *
     * @param callBack
     */
    public void settingTime(BleDataResponse callBack) {
        // A null callback is replaced with a no-op so that the queued bean carries a listener in
        // either case.
        if (callBack == null) {
            callBack = new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap resultMap) {
                }
            };
        }
        // 0x0100 carries the phone's current time as TimeUtil.makeBleTime() encodes it.
        sendSingleData(0x0100, TimeUtil.makeBleTime(), 2, callBack);
    }

    /**
     * 将指定的时间戳传给手环
     *
     * @param TimeStamp
     * @param callBack
     */
    public void settingTime(long TimeStamp, BleDataResponse callBack) {
        if (callBack == null) {
            callBack = new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap resultMap) {
                }
            };
        }
        // Same command as settingTime(callBack), but TimeUtil encodes the given timestamp instead
        // of the current time.
        sendSingleData(0x0100, TimeUtil.makeBleTime(TimeStamp), 2, callBack);
    }


    /**
     * 恢复出厂设置
     */
    public void settingRestoreFactory(BleDataResponse callBack) {
        // The command carries an empty payload; the command code alone selects the action.
        sendSingleData(0x010e, new byte[]{}, 2, callBack);
    }


    /**
     * 查找手机
     */
    public void settingFindPhone(int on_off, BleDataResponse callBack) {
        // Each int argument is narrowed to its low 8 bits. So 1 is sent as 0x01, and 256 would
        // arrive as 0x00. The single-byte setters below use the same masking.
        sendSingleData(0x010d, new byte[]{(byte) (on_off & 0xff)}, 2, callBack);
    }


    /**
     * 更改佩戴方式
     */
    public void settingHandWear(int hand_wear, BleDataResponse callBack) {
        sendSingleData(0x0108, new byte[]{(byte) (hand_wear & 0xff)}, 2, callBack);
    }

    /**
     * 通知开关
     */
    public void settingNotify(int if_sedentary, int sedentary_time, int start_hour1, int start_min1, BleDataResponse callBack) {
        // 11-byte payload with only the first four bytes set; bytes 4 to 10 stay zero.
        byte[] data = new byte[11];
        data[0] = (byte) (if_sedentary & 0xff);
        data[1] = (byte) (sedentary_time & 0xff);
        data[2] = (byte) (start_hour1 & 0xff);
        data[3] = (byte) (start_min1 & 0xff);
        sendSingleData(0x010a, data, 2, callBack);
    }

    /**
     * 心率预警
     */
    public void settingHeartAlarm(int on_off, int max_alarm, int min_alarm, BleDataResponse callBack) {
        // Three bytes in this order: switch, upper limit, lower limit.
        sendSingleData(0x010b, new byte[]{(byte) (on_off & 0xff), (byte) (max_alarm & 0xff), (byte) (min_alarm & 0xff)}, 2, callBack);
    }

    /**
     * 心率预警（带持续时间）
     */
    public void settingHeartAlarmDuration(int on_off, int max_alarm, int min_alarm, int value1, int value2, BleDataResponse callBack) {
        // Same 0x010b command, extended to five bytes. A plain (byte) cast keeps the low 8 bits
        // exactly as & 0xff does, so the unmasked arguments here and below narrow the same way.
        sendSingleData(0x010b, new byte[]{(byte) on_off, (byte) max_alarm, (byte) min_alarm, (byte) value1, (byte) value2}, 2, callBack);
    }

    /**
     * 心率监测设置
     *
     * @param on_off
     * @param interval 间隔
     * @param callBack
     */
    public void settingHeartMonitor(int on_off, int interval, BleDataResponse callBack) {
        // appRealAllDataFromDevice also sends this command, with on_off 1 and its minute value as
        // the interval.
        sendSingleData(0x010c, new byte[]{(byte) (on_off & 0xff), (byte) (interval & 0xff)}, 2, callBack);
    }

    /**
     * 防丢设置
     */
    public void settingAntiLose(int on_off, BleDataResponse callBack) {
        sendSingleData(0x0106, new byte[]{(byte) (on_off & 0xff)}, 2, callBack);
    }

    /**
     * interval:体温测量间隔
     */
    public void settingTemperatureMonitor(boolean enable, int interval, BleDataResponse callBack) {
        sendSingleData(0x0120, new byte[]{}, 2, callBack);
    }

    /**
     * 长坐数据
     */
    public void settingLongSite(int as_mark, int start_hour1, int start_min1, int start_hour2, int start_min2, int end_hour1, int end_min1, int end_hour2, int end_min2, int max_times, BleDataResponse callBack) {
        // Ten bytes in argument order: the mark, two start hour/minute pairs, two end hour/minute
        // pairs, then max_times.
        sendSingleData(0x0105, new byte[]{(byte) (as_mark & 0xff),
                (byte) (start_hour1 & 0xff),
                (byte) (start_min1 & 0xff),
                (byte) (start_hour2 & 0xff),
                (byte) (start_min2 & 0xff),
                (byte) (end_hour1 & 0xff),
                (byte) (end_min1 & 0xff),
                (byte) (end_hour2 & 0xff),
                (byte) (end_min2 & 0xff),
                (byte) (max_times & 0xff)}, 2, callBack);
    }


    /**
     * 获取全部闹钟
     */
    public void settingGetAllAlarm(BleDataResponse callBack) {
        // 0x0101 is shared by get-all, add, delete and modify. An empty payload queries, while
        // add, delete and modify lead with sub-opcodes 0x01, 0x02 and 0x03.
        sendSingleData(0x0101, new byte[]{}, 2, callBack);
    }

    public void settingAddAlarm(final int hour, final int min, final int as_mark, final int repeat_mark, final int on_off, BleDataResponse callBack) {
        // Six bytes: sub-opcode 0x01, then hour, minute, mark, repeat mask and switch.
        sendSingleData(0x0101, new byte[]{(byte) 0x01, (byte) (hour & 0xff), (byte) (min & 0xff), (byte) (as_mark & 0xff), (byte) (repeat_mark & 0xff), (byte) (on_off & 0xff)}, 2, callBack);
    }

    public void settingDeleteAlarm(int hour, int min, BleDataResponse callBack) {
        // The alarm to delete is identified only by its hour and minute, after sub-opcode 0x02.
        sendSingleData(0x0101, new byte[]{(byte) 0x02, (byte) (hour & 0xff), (byte) (min & 0xff)}, 2, callBack);
    }

    public void settingModfiyAlarm(int old_hour, int old_min, int new_hour, int new_min, int as_mark, int repeat_mark, int on_off, BleDataResponse callBack) {
        // Eight bytes after sub-opcode 0x03: the old hour and minute locate the alarm, and the
        // remaining fields replace it.
        sendSingleData(0x0101, new byte[]{(byte) 0x03, (byte) (old_hour & 0xff), (byte) (old_min & 0xff), (byte) (new_hour & 0xff), (byte) (new_min & 0xff), (byte) (as_mark & 0xff), (byte) (repeat_mark & 0xff), (byte) (on_off & 0xff)}, 2, callBack);
    }

    /**
     * 运动目标设置
     */
    public void settingGoal(int goal_steps, int goal_calories, int goal_distance, int goal_duration, BleDataResponse callBack) {
        sendSingleData(0x0102, new byte[]{}, 2, callBack);
    }

    /**
     * 设置用户数据
     * 1. byte1：年龄
     * 2. byte1：性别
     * 3. byte1：身高
     * 4. byte1：体重
     */
    public void settingUserInfo(int age, int sex, int height, int weight, BleDataResponse callBack) {
        // Each value is one byte, so any value above 255 wraps. For example, a height of 260 is
        // sent as 4.
        sendSingleData(0x0103, new byte[]{(byte) (age & 0xff), (byte) (sex & 0xff), (byte) (height & 0xff), (byte) (weight & 0xff)}, 2, callBack);
    }


    public void settingAppSystem(final int which_apk, final String apk_name, BleDataResponse callBack) {
        // The name bytes come from String.getBytes() with the platform default charset, which is
        // UTF-8 on Android. A null or empty name gives a 1-byte payload that holds only which_apk.
        byte[] apk_name_buff = null;
        int app_name_len;
        if (!TextUtils.isEmpty(apk_name)) {
            apk_name_buff = apk_name.getBytes();
            app_name_len = apk_name_buff.length;
        } else {
            app_name_len = 0;
        }

        // The payload is which_apk followed by the raw name bytes, with no length field or
        // terminator.
        byte[] operator = new byte[1 + app_name_len];

        operator[0] = (byte) which_apk;
        if (app_name_len != 0)
            System.arraycopy(apk_name_buff, 0, operator, 1, app_name_len);
        sendSingleData(0x0109, operator, 2, callBack);
    }

    /**
     * 单位公英制
     */
    public void settingUnit(int target_unit, int weight_unit, int temp_unit, int time_unit, BleDataResponse callBack) {
        // Both shorter overloads chain into the six-byte form, so the blood and blood-sugar unit
        // bytes default to 0.
        settingUnit(target_unit, weight_unit, temp_unit, time_unit, 0, callBack);
    }

    public void settingUnit(int target_unit, int weight_unit, int temp_unit, int time_unit, int blood_unit, BleDataResponse callBack) {
        settingUnit(target_unit, weight_unit, temp_unit, time_unit, blood_unit, 0, callBack);
    }

    public void settingUnit(int distance_unit, int weight_unit, int temp_unit, int time_unit, int blood_unit, int bloodSugarUnit, BleDataResponse callBack) {
        // Six unit bytes in parameter order. The first parameter is called distance_unit here and
        // target_unit in the shorter overloads; both fill the same first byte.
        sendSingleData(0x0104, new byte[]{(byte) (distance_unit & 0xff), (byte) (weight_unit & 0xff), (byte) (temp_unit & 0xff), (byte) (time_unit & 0xff), (byte) (blood_unit & 0xff), (byte) (bloodSugarUnit & 0xff)}, 2, callBack);
    }

    public void settingMainTheme(int theme, BleDataResponse callBack) {
        sendSingleData(0x0119, new byte[]{(byte) (theme & 0xff)}, 2, callBack);
    }

    /**
     * 睡眠设置
     */
    public void settingSleepRemind(int on_off, int start_hour, int start_min, BleDataResponse callBack) {
        // Three bytes: switch, start hour, start minute.
        sendSingleData(0x011a, new byte[]{(byte) (on_off & 0xff), (byte) (start_hour & 0xff), (byte) (start_min & 0xff)}, 2, callBack);
    }

    /**
     * 皮肤切换
     */
    public void settingSkin(int Skin_mark, BleDataResponse callBack) {
        sendSingleData(0x0115, new byte[]{(byte) (Skin_mark & 0xff)}, 2, callBack);
    }


    /**
     * 显示亮度设置
     */
    public void settingDisplayBrightness(int brightness, BleDataResponse callBack) {
        sendSingleData(0x0114, new byte[]{(byte) (brightness & 0xff)}, 2, callBack);
    }

    /**
     * 语言切换
     */
    public void settingLanguage(int language, BleDataResponse callBack) {
        sendSingleData(0x0112, new byte[]{(byte) (language & 0xff)}, 2, callBack);
    }

    /**
     * 抬手亮屏
     */
    public void settingRaiseScreen(int on_off, BleDataResponse callBack) {
        sendSingleData(0x0113, new byte[]{(byte) (on_off & 0xff)}, 2, callBack);
    }

    /**
     * 亮屏时间
     */
    public void settingScreenTime(int time, BleDataResponse callBack) {
        // Screen-on time is a single byte, so values above 255 wrap.
        sendSingleData(0x0121, new byte[]{(byte) time}, 2, callBack);
    }

    /**
     * 工作模式设置
     */
    public void settingWorkingMode(int mode, BleDataResponse callBack) {
        sendSingleData(0x0123, new byte[]{(byte) mode}, 2, callBack);
    }

    public void settingDeviceName(String deviceName, BleDataResponse callBack) {
        try {
            // UTF-8 bytes with no length prefix or terminator. A null name throws
            // NullPointerException, because only the encoding exception is caught.
            sendSingleData(0x0117, deviceName.getBytes("UTF-8"), 2, callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void settingDeviceMac(String device_mac, BleDataResponse callBack) {
        // A null address returns before anything is queued, and the callback is never called.
        if(device_mac == null){
            return;
        }
        // Only colons are stripped. A hyphen-separated address stays 17 characters long, fails the
        // 12-character check below and returns without a callback.
        if (device_mac.contains(":")) {
            device_mac = device_mac.replace(":", "");
        }
        if (device_mac.length() != 12)
            return;
        // Each two-character pair is parsed as hex. The pair at characters 10 and 11 becomes byte
        // 0, and characters 0 and 1 become byte 5. A non-hex pair makes parseInt throw, and since
        // that happens before enqueue, nothing is sent.
        try {
            // MAC 地址按字节倒序发送
            sendSingleData(0x0134, new byte[]{
                    (byte) Integer.parseInt(device_mac.substring(10, 12), 16),
                    (byte) Integer.parseInt(device_mac.substring(8, 10), 16),
                    (byte) Integer.parseInt(device_mac.substring(6, 8), 16),
                    (byte) Integer.parseInt(device_mac.substring(4, 6), 16),
                    (byte) Integer.parseInt(device_mac.substring(2, 4), 16),
                    (byte) Integer.parseInt(device_mac.substring(0, 2), 16)}, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 不打扰模式切换
     */
    public void settingNotDisturb(int volume, int start_hour, int start_min, int end_hour, int end_min, BleDataResponse callBack) {
        // Five bytes. The first takes volume unmasked, then the start and end hour/minute pairs
        // follow.
        sendSingleData(0x010f, new byte[]{(byte) volume, (byte) (start_hour & 0xff), (byte) (start_min & 0xff), (byte) (end_hour & 0xff), (byte) (end_min & 0xff)}, 2, callBack);
    }


    /**
     * 中午免打扰模式设置
     */
    public void settingLunchDoNotDisturbMode(int on_off, int start_hour, int start_min, int end_hour, int end_min, BleDataResponse callBack) {
        // Five bytes in argument order on 0x0133. It has the same shape as the do-not-disturb
        // window but a separate command.
        sendSingleData(0x0133, new byte[]{(byte) on_off, (byte) start_hour, (byte) start_min, (byte) end_hour, (byte) end_min}, 2, callBack);
    }


    public void settingDataCollect( int blood, int heart, int oxygen, int pressure, BleDataResponse callBack) {

        sendSingleData(0x011B, new byte[]{}, 2, callBack);
    }

    public void settingPpgCollect( int duration, int interval, int times, BleDataResponse callBack) {
        // Forwards duration as blood, 0 as heart, interval as oxygen and times as pressure to
        // settingDataCollect, which queues 0x011B.
        settingDataCollect(duration, 0, interval, times, callBack);
    }


    public void settingInsuranceSwitch(int on_off, BleDataResponse callBack) {

        sendSingleData(0x0132, new byte[]{(byte) on_off}, 2, callBack);
    }

    public void settingAirPumpFrequency(int frequency, BleDataResponse callBack) {

        sendSingleData(0x0135, new byte[]{}, 2, callBack);
    }


    /**
     * 是否开启sos
     */
    public void settingSosSwitch(int on_off, BleDataResponse callBack) {

        sendSingleData(0x0136, new byte[]{(byte) on_off}, 2, callBack);
    }


    public void settingEventReminderSwitch(int bit, BleDataResponse callBack){
        // The bit argument is sent as one byte, so only its low 8 bits reach the device.
        sendSingleData(0x0130, new byte[]{(byte) bit}, 2, callBack);
    }

    /**
     * 戒指尺寸和颜色设置
     */
    public void settingRingSizeAndColor(int ring_size, int first_color, int second_color, BleDataResponse callBack){
        // Three bytes: size, then the first and second colour values.
        sendSingleData(0x0143, new byte[]{(byte) ring_size, (byte) first_color, (byte) second_color}, 2, callBack);
    }

    /**
     * ini_hap,//初始血压
     */
    public void settingBloodRange(int ini_hap, BleDataResponse callBack) {
        sendSingleData(0x0116, new byte[]{(byte) (ini_hap & 0xff)}, 2, callBack);
    }

    public void settingBloodAlarm(int ini_hap, int elasticity_factor, int blood_level, int vascular_hardness, int life_pattern, BleDataResponse callBack) {
        // Five bytes on 0x0138. Only ini_hap is masked; the rest narrow through plain casts, with
        // the same result.
        sendSingleData(0x0138,
                new byte[]{(byte) (ini_hap & 0xff),
                        (byte) (elasticity_factor),
                        (byte) (blood_level),
                        (byte) (vascular_hardness ),
                        (byte) (life_pattern )}, 2, callBack);
    }

    /**
     * 血氧预警
     */
    public void settingBloodOxygenAlarm(int uSPO2H,int bSPO2H,int BloodSPO2HUps, BleDataResponse callBack){
        // Three bytes on 0x0139, each taken from the low 8 bits of its argument.
        byte[] data = new byte[3];
        data[0] = (byte) uSPO2H;
        data[1] = (byte) bSPO2H;
        data[2] = (byte) BloodSPO2HUps;
        sendSingleData(0x0139, data, 2, callBack);
    }

    public void settingBloodOxygenAlarm (int syst_alarm_up, int syst_alarm_down, BleDataResponse callBack) {

        // Overload on the same 0x0139 command with the third byte fixed at 0, so the payload
        // length matches the three-argument form.
        sendSingleData(0x0139, new byte[]{(byte) (syst_alarm_up &0xff),
                (byte) (syst_alarm_down & 0xff),
                (byte) 0}, 2, callBack);
    }

    /**
     * 呼吸率预警
     * interval,//测量间隔
     */
    public void settingRespiratoryRateAlarm(int mode, int interval, int time, BleDataResponse callBack) {
        // Three bytes: mode, interval and time, each masked to 8 bits.
        sendSingleData(0x013e, new byte[]{(byte) (mode & 0xff),
                (byte) (interval & 0xff),
                (byte) (time & 0xff)}, 2, callBack);
    }

    /**
     * 血氧监测模式
     */
    public void settingBloodOxygenModeMonitor(boolean on_off, int interval, BleDataResponse callBack) {
        sendSingleData(0x0126, new byte[]{}, 2, callBack);
    }


    /**
     * 血糖预警
     */
    public void settingBloodSugarAlarm(int uBGH, int bBGH,int upUBGH,int upBBGH,int interval, BleDataResponse callBack) {
        // 9-byte payload with only the first five filled: interval goes at index 4, and indexes 5
        // to 8 stay zero.
        byte[] data = new byte[9];
        data[0] = (byte) uBGH;
        data[1] = (byte) bBGH;
        data[2] = (byte) upUBGH;
        data[3] = (byte) upBBGH;
        data[4] = (byte) (interval & 0xff);
        sendSingleData(0x013f, data, 2, callBack);
    }


    /**
     * 事件提醒设置，文本最多 12 字节
     */
    public void settingEventReminder(int on_off, int first_source, int second_source, int third_source, int type, int copy_data, int message_type, int message_length, String message, BleDataResponse callBack) {
        int length = 0;
        byte[] data = null;
        // Text is attached only when third_source is 0x01 and message is non-null. Otherwise
        // length stays 0 and the payload is exactly 8 bytes.
        if (third_source == 0x01 && message != null) {
            try {
                data = message.getBytes("UTF-8");
                length = data.length;
                // More than 12 UTF-8 bytes makes the method return with nothing sent and no
                // callback. For example, five 3-byte characters make 15 bytes and are dropped.
                if (length > 12) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] opt = new byte[8 + length];
        opt[0] = (byte) (on_off & 0xff);
        opt[1] = (byte) (first_source & 0xff);
        opt[2] = (byte) (second_source & 0xff);
        opt[3] = (byte) (third_source & 0xff);
        opt[4] = (byte) (type & 0xff);
        opt[5] = (byte) (copy_data & 0xff);
        opt[6] = (byte) (message_type & 0xff);
        // message_length comes from the caller; it is not derived from the bytes appended at index
        // 8.
        opt[7] = (byte) (message_length & 0xff);

        if (length != 0) {
            System.arraycopy(data, 0, opt, 8, length);
        }
        sendSingleData(0x012f, opt, 2, callBack);
    }

    public void settingAccidentMode(boolean on_off, BleDataResponse callBack) {
        sendSingleData(0x0124, new byte[]{}, 2, callBack);
    }

    public void settingAmbientLight(boolean on_off, int interval, BleDataResponse callBack) {
        sendSingleData(0x0122, new byte[]{}, 2, callBack);
    }

    public void settingAmbientTemperatureAndHumidity(boolean on_off, int interval, BleDataResponse callBack) {
        sendSingleData(0x0128, new byte[]{}, 2, callBack);
    }

    /**
     * 佩戴提示
     */
    public void settingBraceletStatusAlert(boolean on_off, int interval, BleDataResponse callBack) {
        sendSingleData(0x0125, new byte[]{}, 2, callBack);
    }


    /**
     * 定时上传设置检测
     */
    public void settingUploadReminder(boolean on_off, int interval, BleDataResponse callBack) {
        // 0x012b is queued with an empty payload.
        sendSingleData(0x012b, new byte[]{}, 2, callBack);
    }

    /**
     * 蓝牙广播间隔
     */
    public void settingBluetoothBroadcastInterval(int on_off, BleDataResponse callBack) {
        sendSingleData(0x012c, new byte[]{}, 2, callBack);
    }

    /**
     * 蓝牙传输强度
     */
    public void settingBluetoothTransmittingPower(int power, BleDataResponse callBack) {
        // The power argument becomes a single byte.
        sendSingleData(0x012d, new byte[]{(byte) power}, 2, callBack);
    }

    /**
     * 运动心率区间提醒
     */
    public void settingSportHeartAlarm(int on_off, int interval, int zone_num ,int sport_type, int notify, BleDataResponse callBack) {
        // 0x0146 takes five bytes, while settingExerciseHeartRateZone below uses 0x012e with only
        // the first three of the same fields.
        sendSingleData(0x0146, new byte[]{(byte) on_off,(byte)interval,(byte)zone_num,(byte)sport_type,(byte)notify}, 2, callBack);
    }
    /**
     * 运动心率区间提醒
     */
    public void settingExerciseHeartRateZone(int on_off, int interval, int zone_num , BleDataResponse callBack) {
        sendSingleData(0x012e, new byte[]{(byte) on_off,(byte)interval,(byte)zone_num}, 2, callBack);
    }

    /**
     * 计步状态时间
     */
    public void settingStepCountingStateTime(int justWalkActivityState,  BleDataResponse callBack) {

        // One byte holding the step-state value.
        sendSingleData(0x012a, new byte[]{(byte)justWalkActivityState}, 2, callBack);
    }


    /**
     * 设置经纬度
     */
    public void settingLatitudeAndLongitude(int latitude ,int longitude, BleDataResponse callBack) {

        // Each int is written little-endian in four bytes: latitude at 0 to 3, longitude at 4 to
        // 7, and bytes 8 to 11 stay zero. For example, 0x01020304 becomes 04 03 02 01.
        byte[] data = new byte[12];
        data[0] = (byte) latitude;
        data[1] = (byte) ((latitude >> 8) & 0xff);
        data[2] = (byte) ((latitude >> 16) & 0xff);
        data[3] = (byte) ((latitude >> 24) & 0xff);

        data[4] = (byte) longitude;
        data[5] = (byte) ((longitude >> 8) & 0xff);
        data[6] = (byte) ((longitude >> 16) & 0xff);
        data[7] = (byte) ((longitude >> 24) & 0xff);


        sendSingleData(0x0137, data, 2, callBack);
    }


    /**
     * 学生数据同步
     */// 班级名称+上课时间+学生名称
    public void settingStudentData(final String classId, String courseStartTime, String studentName, BleDataResponse callBack) {
        try {
            // If any of the three strings is null, the method returns with no callback.
            if (classId == null || courseStartTime == null || studentName == null) {
                return;
            }
            byte[] classIdBytes = classId.getBytes("UTF-8");
            byte[] courseStartTimeBytes = courseStartTime.getBytes("UTF-8");
            byte[] studentNameBytes = studentName.getBytes("UTF-8");
            // Each UTF-8 field is followed by a zero byte, and the +3 accounts for those three
            // zeros. With field lengths 2, 5 and 4 the payload is 14 bytes, with zeros at indexes
            // 2, 8 and 13.
            byte[] data = new byte[classIdBytes.length + courseStartTimeBytes.length + studentNameBytes.length + 3];
            System.arraycopy(classIdBytes, 0, data, 0, classIdBytes.length);
            System.arraycopy(courseStartTimeBytes, 0, data, classIdBytes.length + 1, courseStartTimeBytes.length);
            System.arraycopy(studentNameBytes, 0, data, classIdBytes.length + courseStartTimeBytes.length + 2, studentNameBytes.length);
            sendSingleData(0x011e, data, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appHealthArg(int mate_one, int mate_two, int diastolic_pressure, int systolic_pressure, BleDataResponse callBack) {
        // 14 bytes: the four arguments followed by ten zero bytes.
        sendSingleData(0x0315, new byte[]{(byte) mate_one, (byte) mate_two, (byte) diastolic_pressure, (byte) systolic_pressure, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00}, 2, callBack);
    }

    public void appHealthWriteBack(int blood_pressure_value, String after_call_status, BleDataResponse callBack) {
        // The value byte is followed by the UTF-8 text, with no length field. A null status gives
        // a 1-byte payload.
        try {
            byte[] after_call_status_bytes = null;
            if (after_call_status != null) {
                after_call_status_bytes = after_call_status.getBytes("UTF-8");
            }
            int after_call_status_len = after_call_status_bytes == null ? 0 : after_call_status_bytes.length;
            byte[] operator = new byte[1 + after_call_status_len];
            operator[0] = (byte) (blood_pressure_value & 0xff);
            if (after_call_status_bytes != null)
                System.arraycopy(after_call_status_bytes, 0, operator, 1, after_call_status_len);
            sendSingleData(0x031a, operator, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 睡眠数据回写
     */
    public void appSleepWriteBack(int early_hours, int early_minutes, int night_hours, int night_minutes, int year, int month, BleDataResponse callBack) {
        // Six bytes. year is masked to its low 8 bits, so any year value above 255 wraps.
        sendSingleData(0x031b, new byte[]{(byte) (early_hours &0xff),
                (byte) (early_minutes ),
                (byte) (night_hours ),
                (byte) (night_minutes ),
                (byte) (year &0xff),
                (byte) (month )}, 2, callBack);
    }


    /**
     * app当日天气数据
     */
    public void appTodayWeather(String weather_icon, String air_quality, String location_info, int temperature, BleDataResponse callBack) {
        try {
            // A null icon, air-quality or location string throws NullPointerException out of the
            // method, because only the encoding exception is caught.
            byte[] weather_icon_bytes = weather_icon.getBytes("UTF-8");
            byte[] air_quality_bytes = air_quality.getBytes("UTF-8");
            byte[] location_info_bytes = location_info.getBytes("UTF-8");
            int weather_icon_len = weather_icon_bytes.length;
            int air_quality_len = air_quality_bytes.length;
            int location_info_len = location_info_bytes.length;
            // Records are laid out as tag, 16-bit little-endian length, value: location 0x02, icon
            // 0x00, air quality 0x01, then temperature 0x04 with length 2. With 1-byte location
            // and icon and 4-byte air quality the total is 4 + 4 + 7 + 5 = 20 bytes.
            byte[] operator = new byte[(3 + weather_icon_len) + (3 + air_quality_len) + (3 + location_info_len) + 5];
            operator[0] = 0x02;
            operator[1] = (byte) (location_info_len & 0xff);
            operator[2] = (byte) ((location_info_len >> 8) & 0xff);
            System.arraycopy(location_info_bytes, 0, operator, 3, location_info_len);
            operator[3 + location_info_len] = 0x00;
            operator[4 + location_info_len] = (byte) (weather_icon_len & 0xff);
            operator[5 + location_info_len] = (byte) ((weather_icon_len >> 8) & 0xff);
            System.arraycopy(weather_icon_bytes, 0, operator, 6 + location_info_len, weather_icon_len);
            operator[6 + location_info_len + weather_icon_len] = 0x01;
            operator[7 + location_info_len + weather_icon_len] = (byte) (air_quality_len & 0xff);
            operator[8 + location_info_len + weather_icon_len] = (byte) ((air_quality_len >> 8) & 0xff);
            System.arraycopy(air_quality_bytes, 0, operator, 9 + location_info_len + weather_icon_len, air_quality_len);
            operator[9 + location_info_len + weather_icon_len + air_quality_len] = 0x04;
            operator[10 + location_info_len + weather_icon_len + air_quality_len] = 0x02;
            operator[11 + location_info_len + weather_icon_len + air_quality_len] = 0x00;
            // Temperature is two bytes in two's complement, low byte first, so -5 is sent as FB
            // FF.
            operator[12 + location_info_len + weather_icon_len + air_quality_len] = (byte) (temperature & 0xff);
            operator[13 + location_info_len + weather_icon_len + air_quality_len] = (byte) ((temperature >> 8) & 0xff);
            sendSingleData(0x0312, operator, 2, callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * app当日天气数据
     */
    public void appTodayWeather(String weather_icon, String air_quality, String location_info, int temperature, String wind, String humidity, String pressure, int ultraviolet_level, BleDataResponse callBack) {
        try {
            byte[] weather_icon_bytes = weather_icon.getBytes("UTF-8");
            byte[] air_quality_bytes = air_quality.getBytes("UTF-8");
            byte[] location_info_bytes = location_info.getBytes("UTF-8");
            // The ultraviolet level is narrowed to one byte and becomes the value of the final
            // 0x09 record.
            byte[] last_bytes = new byte[]{(byte) (ultraviolet_level & 0xff)};
            int weather_icon_len = weather_icon_bytes.length;
            int air_quality_len = air_quality_bytes.length;
            int location_info_len = location_info_bytes.length;
            byte[] wind_bytes = null;
            int wind_bytes_len = 0;
            byte[] humidity_bytes = null;
            int humidity_bytes_len = 0;
            byte[] pressure_bytes = null;
            int pressure_bytes_len = 0;

            // Starts from the same four records as the short overload. Each non-null optional
            // string adds its bytes plus a 3-byte header.
            int total_len = (3 + weather_icon_len) + (3 + air_quality_len) + (3 + location_info_len) + 5;
            if (wind != null) {
                wind_bytes = wind.getBytes("UTF-8");
                wind_bytes_len = wind_bytes.length;
                total_len = total_len + wind_bytes_len + 3;

            }
            if (humidity != null) {
                humidity_bytes = humidity.getBytes("UTF-8");
                humidity_bytes_len = humidity_bytes.length;
                total_len = total_len + humidity_bytes_len + 3;
            }
            if (pressure != null) {
                pressure_bytes = pressure.getBytes("UTF-8");
                pressure_bytes_len = pressure_bytes.length;
                total_len = total_len + pressure_bytes_len + 3;
            }
            // The extra 4 bytes are the ultraviolet record: tag 0x09, length 1 in two bytes, and
            // the value.
            total_len += 4;

            byte[] operator = new byte[total_len];
            operator[0] = 0x02;
            operator[1] = (byte) (location_info_len & 0xff);
            operator[2] = (byte) ((location_info_len >> 8) & 0xff);
            System.arraycopy(location_info_bytes, 0, operator, 3, location_info_len);
            operator[3 + location_info_len] = 0x00;
            operator[4 + location_info_len] = (byte) (weather_icon_len & 0xff);
            operator[5 + location_info_len] = (byte) ((weather_icon_len >> 8) & 0xff);
            System.arraycopy(weather_icon_bytes, 0, operator, 6 + location_info_len, weather_icon_len);
            // Record positions after the icon depend on the preceding lengths, so copyindex tracks
            // the write position instead of fixed offsets.
            int copyindex = 6 + location_info_len + weather_icon_len;
            operator[copyindex++] = 0x01;
            operator[copyindex++] = (byte) (air_quality_len & 0xff);
            operator[copyindex++] = (byte) ((air_quality_len >> 8) & 0xff);
            System.arraycopy(air_quality_bytes, 0, operator, copyindex, air_quality_len);
            copyindex += air_quality_len;
            operator[copyindex++] = 0x04;
            operator[copyindex++] = 0x02;
            operator[copyindex++] = 0x00;
            operator[copyindex++] = (byte) (temperature & 0xff);
            operator[copyindex++] = (byte) ((temperature >> 8) & 0xff);
            // Wind 0x06, humidity 0x07 and pressure 0x08 are omitted when null. An empty string
            // still writes a 3-byte header with length 0.
            if (wind != null) {
                operator[copyindex++] = 0x06;
                operator[copyindex++] = (byte) (wind_bytes_len & 0xff);
                operator[copyindex++] = (byte) ((wind_bytes_len >> 8) & 0xff);
                System.arraycopy(wind_bytes, 0, operator, copyindex, wind_bytes_len);
                copyindex += wind_bytes_len;
            }
            if (humidity != null) {
                operator[copyindex++] = 0x07;
                operator[copyindex++] = (byte) (humidity_bytes_len & 0xff);
                operator[copyindex++] = (byte) ((humidity_bytes_len >> 8) & 0xff);
                System.arraycopy(humidity_bytes, 0, operator, copyindex, humidity_bytes_len);
                copyindex += humidity_bytes_len;
            }
            if (pressure != null) {
                operator[copyindex++] = 0x08;
                operator[copyindex++] = (byte) (pressure_bytes_len & 0xff);
                operator[copyindex++] = (byte) ((pressure_bytes_len >> 8) & 0xff);
                System.arraycopy(pressure_bytes, 0, operator, copyindex, pressure_bytes_len);
                copyindex += pressure_bytes_len;
            }
            operator[copyindex++] = 0x09;
            operator[copyindex++] = (byte) 0x01;
            operator[copyindex++] = (byte) 0x00;
            // Writes the single ultraviolet byte into the last slot. copyindex now equals
            // total_len, so the array is exactly filled.
            System.arraycopy(last_bytes, 0, operator, copyindex, last_bytes.length);
            sendSingleData(0x0312, operator, 2, callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * app 发送第二天的天气数据
     */
    public void appTomorrowWeather(String weather_icon, String air_quality, String location_info, int temperature, BleDataResponse callBack) {
        try {
            // Same byte layout as the short appTodayWeather, but sent on command 0x0313.
            byte[] weather_icon_bytes = weather_icon.getBytes("UTF-8");
            byte[] air_quality_bytes = air_quality.getBytes("UTF-8");
            byte[] location_info_bytes = location_info.getBytes("UTF-8");
            int weather_icon_len = weather_icon_bytes.length;
            int air_quality_len = air_quality_bytes.length;
            int location_info_len = location_info_bytes.length;
            byte[] operator = new byte[(3 + weather_icon_len) + (3 + air_quality_len) + (3 + location_info_len) + 5];
            operator[0] = 0x02;
            operator[1] = (byte) (location_info_len & 0xff);
            operator[2] = (byte) ((location_info_len >> 8) & 0xff);
            System.arraycopy(location_info_bytes, 0, operator, 3, location_info_len);
            operator[3 + location_info_len] = 0x00;
            operator[4 + location_info_len] = (byte) (weather_icon_len & 0xff);
            operator[5 + location_info_len] = (byte) ((weather_icon_len >> 8) & 0xff);
            System.arraycopy(weather_icon_bytes, 0, operator, 6 + location_info_len, weather_icon_len);
            operator[6 + location_info_len + weather_icon_len] = 0x01;
            operator[7 + location_info_len + weather_icon_len] = (byte) (air_quality_len & 0xff);
            operator[8 + location_info_len + weather_icon_len] = (byte) ((air_quality_len >> 8) & 0xff);
            System.arraycopy(air_quality_bytes, 0, operator, 9 + location_info_len + weather_icon_len, air_quality_len);
            operator[9 + location_info_len + weather_icon_len + air_quality_len] = 0x04;
            operator[10 + location_info_len + weather_icon_len + air_quality_len] = 0x02;
            operator[11 + location_info_len + weather_icon_len + air_quality_len] = 0x00;
            operator[12 + location_info_len + weather_icon_len + air_quality_len] = (byte) (temperature & 0xff);
            operator[13 + location_info_len + weather_icon_len + air_quality_len] = (byte) ((temperature >> 8) & 0xff);
            sendSingleData(0x0313, operator, 2, callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void appControlWave(int wave, int wave_len, BleDataResponse callBack) {
        // Two masked bytes on 0x030b, queued with group type 14 instead of the default 1.
        sendDataType2Device(0x030b, 14, new byte[]{(byte) (wave & 0xff), (byte) (wave_len & 0xff)}, 2, callBack);
    }

    /**
     * 手机版本
     */
    public void appMobileModel(String mobile_model, BleDataResponse callBack) {
        // A null or empty model returns without a callback.
        if (mobile_model == null || mobile_model.length() < 1) {
            return;
        }
        try {
            byte[] data = mobile_model.getBytes("UTF-8");
            sendSingleData(0x0323, data, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App查询设备信息
     */
    public void getDeviceInfo(BleDataResponse callBack) {
        sendSingleData(0x0200, new byte[]{}, 2, callBack);
    }

    public void getAllRealDataFromDevice(BleDataResponse callBack) {
        // Empty query on 0x0220.
        sendSingleData(0x0220, new byte[]{}, 2, callBack);
    }

    public void appSengMessageToDevice(final int type, final String title, final String message, final BleDataResponse dataResponse) {
        // Empty title or message returns silently. Otherwise this runs in two steps: it queries
        // the screen with getDeviceScreenInfo, and only the reply sends the text.
        if (title == null || title.length() < 1) {
            return;
        }

        if (message == null || message.length() < 1) {
            return;
        }
        getDeviceScreenInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {
                // A null reply map means nothing is sent and dataResponse is never called. A map
                // without "count" would fail the unboxing cast.
                if (resultMap != null) {
                    int type_len = (int) resultMap.get("count");
                    // The reply's "count" and the message type are passed to ByteUtil.stringToByte
                    // along with the text. Its result goes out as 0x0308, reporting to the
                    // caller's dataResponse.
                    byte[] data = ByteUtil.stringToByte(title, message, type_len, type);
                    sendSingleData(0x0308, data, 2, dataResponse);
                }
            }
        });
    }

    /**
     * app推送提醒消息
     */
    public void appEarlyWarning(int type, String phoneNumber, BleDataResponse callBack) {
        // Type 1 requires a phone number and returns silently without one. Other types with a null
        // number send a 1-byte payload.
        if (type == 1 && phoneNumber == null)
            return;
        byte[] phones = null;
        int phone_len = 0;
        if (phoneNumber != null) {
            try {
                phones = phoneNumber.getBytes("UTF-8");
                phone_len = phones.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] operator = new byte[1 + phone_len];
        operator[0] = (byte) type;
        if (phones != null)
            System.arraycopy(phones, 0, operator, 1, phone_len);
        sendSingleData(0x0326, operator, 2, callBack);
    }

    public void appPushMessage(int type, String phoneNumber, BleDataResponse callBack) {
        // Same layout as appEarlyWarning on 0x0327. Here type 6 is the one that requires a phone
        // number.
        if (type == 6 && phoneNumber == null)
            return;
        byte[] phones = null;
        int phone_len = 0;
        if (phoneNumber != null) {
            try {
                phones = phoneNumber.getBytes("UTF-8");
                phone_len = phones.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] operator = new byte[1 + phone_len];
        operator[0] = (byte) type;
        if (phones != null)
            System.arraycopy(phones, 0, operator, 1, phone_len);
        sendSingleData(0x0327, operator, 2, callBack);
    }
    /**
     * app 推送来电状态
     */
    public void appPushCallState(int type, BleDataResponse callBack) {

        sendSingleData(0x032b, new byte[]{(byte) type}, 2, callBack);
    }

    public void appPushContactsSwitch(int enable, BleDataResponse callBack) {
        try {
            // 49-byte packet: the first byte is the switch value, and bytes 1 to 48 stay zero.
            byte[] callBytes = new byte[49];
            callBytes[0] = (byte)enable;
            sendSingleData(0x0328, callBytes, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 同步电话号码
     *
     * @param phone 电话号码
     * @param name  联系人名字
     */
    public void appPushContacts(String phone, String name, BleDataResponse callBack) {
        try {
            // An empty phone or name returns with no callback.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)){
                return;
            }
            // ByteUtil.getData is applied with limits 20 and 26, and then the encoded UTF-8
            // lengths are checked against the same limits before anything is queued.
            phone = ByteUtil.getData(phone, 20);
            name = ByteUtil.getData(name, 26);
            byte[] phoneBytes = phone.getBytes("UTF-8");
            byte[] nameBytes = name.getBytes("UTF-8");
            if (phoneBytes.length > 20 || nameBytes.length > 26){
                YCBTLog.e("phoneNumber or name's length is too long");
                return;
            }
            // The layout is 1, phone length, name length, phone bytes, name bytes. An 11-byte
            // phone and a 6-byte name give a 20-byte packet.
            byte[] callBytes = new byte[3 + phoneBytes.length + nameBytes.length];
            callBytes[0] = 1;
            callBytes[1] = (byte)phoneBytes.length;
            callBytes[2] = (byte)nameBytes.length;
            System.arraycopy(phoneBytes, 0, callBytes, 3, phoneBytes.length);
            System.arraycopy(nameBytes, 0, callBytes, 3 + phoneBytes.length, nameBytes.length);
            sendSingleData(0x0328, callBytes, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** OTA UI界面 **/
    // App读取终端的升级信息
    public void otaUIGetBreakInfo(BleDataResponse callBack) {
        // watchUiUpgrade reads uiFileTotalLen, uiFileOffset and uiFileCheckSum from the reply to
        // this empty request.
        sendSingleData(0x7e00, new byte[]{}, 2, callBack);
    }

    // App推送要升级的UI文件信息
    public void otaUIFileInfo(int uiFileTotalLen, int uiFileRemainingSize, int uiFileAllBlockNum, int uiFileOffset, int uiFileCheckSum, BleDataResponse callBack) {
        // Four 4-byte values from ByteUtil.fromInt fill bytes 0 to 15. Only the first two bytes of
        // the checksum's encoding fit after them, giving 18 bytes in all.
        byte[] data = new byte[18];
        System.arraycopy(ByteUtil.fromInt(uiFileTotalLen), 0, data, 0, 4);
        System.arraycopy(ByteUtil.fromInt(uiFileRemainingSize), 0, data, 4, 4);
        System.arraycopy(ByteUtil.fromInt(uiFileAllBlockNum), 0, data, 8, 4);
        System.arraycopy(ByteUtil.fromInt(uiFileOffset), 0, data, 12, 4);
        System.arraycopy(ByteUtil.fromInt(uiFileCheckSum), 0, data, 16, 2);
        sendSingleData(0x7e01, data, 2, callBack);
    }

    // App推送UI升级文件的CRC校验结果
    public void otaUIBlockCheck(int uiBlockOffset, int crc16, int crc16Len, BleDataResponse callBack) {
        // 8 bytes: a 4-byte offset, then the first two bytes each of the crc16 and crc16Len
        // encodings.
        byte[] data = new byte[8];
        System.arraycopy(ByteUtil.fromInt(uiBlockOffset), 0, data, 0, 4);
        System.arraycopy(ByteUtil.fromInt(crc16), 0, data, 4, 2);
        System.arraycopy(ByteUtil.fromInt(crc16Len), 0, data, 6, 2);
        sendSingleData(0x7e03, data, 2, callBack);
    }

    public void otaUIBlock(byte[] data, BleDataResponse callBack) {
        // The caller's block bytes are queued unchanged as the 0x7e02 payload.
        sendSingleData(0x7e02, data, 2, callBack);
    }
    /** OTA UI界面 **/


    /**
     * 同步手环历史数据
     */
    public void healthHistoryData(int data_type, BleDataResponse callBack) {
        // An empty payload on the caller's data type with group type 3. The code arrives from the
        // caller instead of being fixed here.
        sendDataType2Device(data_type, 3, new byte[]{}, 2, callBack);
    }

    /**
     * 删除手环历史数据
     */
    public void deleteHealthHistoryData(int data_type, BleDataResponse callBack) {
        // Queues the same shape as healthHistoryData: group 3, an empty payload and the caller's
        // data_type. Only the data type differs between the two calls.
        sendDataType2Device(data_type, 3, new byte[]{}, 2, callBack);
    }


    /**
     * 手机设备文件夹路径 示例:
     * path:"app 目录/test.jpg"
     */
    public void jlWatchDialDownload(String watchPath, boolean isDelete, final BleDataResponse callBack) {
        // The file at watchPath is pushed with the caller's delete flag, and library progress is
        // re-emitted as BleDataResponse maps.
        WatchManager.getInstance().createWatchFile(watchPath, isDelete, new OnFatFileProgressListener() {
            @Override
            public void onStart(String s) {
                if (callBack == null) return;
                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("progress", 0f);
                // Progress maps carry dataType 0x9900 and a float under "progress". Start reports
                // 0f.
                resultMap.put("dataType", 0x9900);

                callBack.onDataResponse(0, 0, resultMap);
            }

            @Override
            public void onProgress(float v) {
                if (callBack == null) return;
                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("progress", v);
                resultMap.put("dataType", 0x9900);

                callBack.onDataResponse(0, 0, resultMap);
            }

            @Override
            public void onStop(int i) {
                if (callBack == null) return;
                // The stop code is passed through unchanged with a null map: 0 on success, and the
                // library's code otherwise.
                if (i == 0) {
                    callBack.onDataResponse(0, 0, null);
                } else {
                    callBack.onDataResponse(i, 0, null);
                }
            }
        });
    }

    /**
     * 设置当前表盘
     */
    public void jlWatchDialSetCurrent(String watchDialName, final BleDataResponse callBack) {
        // Asks the watch library to make the named dial current, and relays success or failure.
        WatchManager.getInstance().setCurrentWatchInfo(watchDialName, new OnWatchOpCallback<FatFile>() {
            @Override
            public void onSuccess(FatFile result) {
                YCBTLog.e("jlWatchDialSetCurrent result" + new Gson().toJson(result));
                if (callBack != null){
                    HashMap<String, Object> resultMap = new HashMap<String, Object>();
                    // A null FatFile returns before the callback, so that success reaches nobody.
                    if (result == null) {
                        return;
                    }
                    resultMap.put("data",result.toString());
                    callBack.onDataResponse(0, 0, resultMap);
                }
            }

            @Override
            public void onFailed(BaseError error) {
                YCBTLog.e("jlWatchDialSetCurrent error.getMessage()" + error.getMessage() + "  error.getCode()" + error.getCode());
                // Failures are reduced to code -1. The library's error code and message go only to
                // the log.
                callBack.onDataResponse(-1, 0, null);
            }
        });
    }

    /**
     * 删除表盘
     */
    public void jlWatchDialDelete(String watchDialName, final BleDataResponse callBack) {
        YCBTLog.e("jlWatchDialDelete = " + watchDialName);
        // Start and progress are ignored. Only the stop code reaches the callback, passed as its
        // code argument.
        WatchManager.getInstance().deleteWatchFile(watchDialName, new OnFatFileProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onProgress(float v) {

            }

            @Override
            public void onStop(int i) {
                YCBTLog.e("jlWatchDialDelete result=" + i);
                if (callBack != null) {
                    callBack.onDataResponse(i, 0, null);
                }
            }
        });
    }

    /**
     * 安装自定义表盘
     */
    public void jlInstallCustomizeDial(String bin_path, final BleDataResponse callBack) {

        // Same transfer as jlWatchDialDownload with the delete flag fixed at true.
        WatchManager.getInstance().createWatchFile(bin_path, true, new OnFatFileProgressListener() {
            @Override
            public void onStart(String s) {

                if (callBack == null) return;
                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("progress", 0f);
                resultMap.put("dataType", 0x9900);

                callBack.onDataResponse(0, 0, resultMap);


            }

            @Override
            public void onProgress(float v) {

                if (callBack == null) return;
                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("progress", v);
                resultMap.put("dataType", 0x9900);

                callBack.onDataResponse(0, 0, resultMap);

            }

            @Override
            public void onStop(int i) {


                YCBTLog.e("jlInstallCustomizeDial result=" + i);

                // Unlike jlWatchDialDownload, any non-zero stop code is reported as -1.
                if (i == 0) {

                    if (callBack == null) return;

                    callBack.onDataResponse(0, 0, null);


                } else {

                    if (callBack == null) return;

                    callBack.onDataResponse(-1, 0, null);

                }
            }
        });

    }

    /**
     * 环境温湿度测量控制
     */
    public void appAmbientTempHumidityMeasurementControl(int state, BleDataResponse callBack) {
        // One masked state byte.
        sendSingleData(0x0320, new byte[]{(byte) (state & 0xff)}, 2, callBack);
    }


    /**
     * 环境光测量控制
     */
    public void appAmbientLightMeasurementControl(int state, BleDataResponse callBack) {
        sendSingleData(0x031e, new byte[]{(byte) (state & 0xff)}, 2, callBack);
    }


    public void jlSaveCustomizeDialBg(String src_path, String target_path, final BleDataResponse callBack) {

        YCBTLog.e("jl_watch_dial--inPath==" + src_path + "--" + target_path);

        BmpConvert bmpConvert = new BmpConvert();

        int convertMode;

        // Convert mode 1 is chosen when the connected device's SDK type is 9; otherwise mode 0.
        if (WatchManager.getInstance().getDeviceInfo(WatchManager.getInstance().getConnectedDevice()).getSdkType() == 9) {

            convertMode = 1;
        } else {

            convertMode = 0;
        }
        bmpConvert.bitmapConvert(convertMode, src_path, target_path, new OnConvertListener() {
            @Override
            public void onStart(String path) {


                YCBTLog.e("jl_watch_dial_start--path==" + path);

            }

            @Override
            public void onStop(boolean result, String path) {

                // The output path goes in the map on both outcomes; only the code differs, 0 or
                // -1.
                if (callBack != null) {
                    HashMap<String, Object> resultMap = new HashMap<String, Object>();
                    resultMap.put("path", path);
                    if (result) {

                        callBack.onDataResponse(0, 0, resultMap);


                    } else {

                        callBack.onDataResponse(-1, 0, resultMap);
                    }
                }

                // Each call creates its own converter and releases it here, after the callback has
                // run.
                if (bmpConvert != null) {

                    bmpConvert.release();
                }

            }
        });
    }

    /**
     * 是否支持某功能
     */
    public boolean isSupportFunction(String path) {
        // Looks up the feature path with DeviceSupportFunctionUtil; no command is sent.
        return DeviceSupportFunctionUtil.isHasSupportFunction(path);
    }

    /**
     * 获取ble服务列表
     * BleChars
     */
    public List<BleService> service() {
        // Builds new lists on every call: one service with three characteristics typed READ_WRITE,
        // WRITE_CMD and READ, in that order, each with an empty description.
        List<BleService> bleServices = new ArrayList<>();
        List<BleChars> chars = new ArrayList<>();
        BleChars cmd = new BleChars("", UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5"), BleChars.BleCharType.READ_WRITE);
        BleChars read = new BleChars("", UUID.fromString("be940002-7333-be46-b7ae-689e71722bd5"), BleChars.BleCharType.WRITE_CMD);
        BleChars setting = new BleChars("", UUID.fromString("be940003-7333-be46-b7ae-689e71722bd5"), BleChars.BleCharType.READ);
        chars.add(cmd);
        chars.add(read);
        chars.add(setting);
        BleService service = new BleService(UUID.fromString("be940000-7333-be46-b7ae-689e71722bd5"), chars);
        bleServices.add(service);

        return bleServices;
    }

    /**
     * Holds the list it was given; getChars returns that same list object.
     */
    public static class BleService {
        private UUID uuid;
        private List<BleChars> chars;

        public BleService(UUID uuid, List<BleChars> chars) {
            this.uuid = uuid;
            this.chars = chars;
        }

        public UUID getUuid() {
            return uuid;
        }

        public List<BleChars> getChars() {
            return chars;
        }
    }

    /**
     * A UUID paired with an access type and a description, used to describe one characteristic in
     * service().
     */
    public static class BleChars {

        private UUID uuid;
        private BleCharType type;
        private String description;
        public String getDescription() {
            return description;
        }
        public BleCharType getType() {
            return type;
        }

        public UUID getUuid() {
            return uuid;
        }

        public BleChars(String description, UUID uuid, BleCharType type) {
            this.description = description;
            this.uuid = uuid;
            this.type = type;
        }

        public enum BleCharType {
            WRITE_CMD,
            NOTIFY_CMD,
            READ,
            READ_WRITE,
        }

        public enum BleServiceType {
            MANUFACTURER_INFO,
            DEVICE_MODEL_INFO,
            SERIAL_NUMBER_INFO,
        }
    }


    public void appRealDataFromDevice(int data_type, int time,BleDataResponse callBack) {
        // Three bytes on 0x0309 with group 12: data type, time and a fixed 0x02.
        sendDataType2Device(0x0309, 12, new byte[]{(byte)data_type,(byte)time,(byte)0x02}, 2, callBack);
    }

    public void appRealSportFromDevice(int data_type,BleDataResponse callBack) {
        // The same request with time 0.
        appRealDataFromDevice(data_type,0,callBack);
    }
    public void appRealAllDataFromDevice(int data_type, int time,BleDataResponse callBack) {
        // Time must be 1 to 60 minutes; anything outside that range returns with no callback.
        if(time > 60 || time < 1){
            return;
        }
        // First switches heart monitoring on with the same minute value, and then queues the five
        // real-data requests.
        sendSingleData(0x010c, new byte[]{(byte)0x01,(byte)time}, 2, callBack);
        // the interval in seconds (up to 3600) takes two bytes, low byte first
        sendDataType2Device(0x0309, 12, new byte[]{(byte)data_type,(byte)0x01,(byte)(time*60),(byte)(time*60 >> 8)}, 2, callBack);
        // Sub-bytes 0x02 to 0x05 repeat the request with the same interval. Time 5 gives 300
        // seconds, sent as 2C 01. All six queued commands share callBack.
        sendDataType2Device(0x0309, 12, new byte[]{(byte)data_type,(byte)0x02,(byte)(time*60),(byte)(time*60 >> 8)}, 2, callBack);
        sendDataType2Device(0x0309, 12, new byte[]{(byte)data_type,(byte)0x03,(byte)(time*60),(byte)(time*60 >> 8)}, 2, callBack);
        sendDataType2Device(0x0309, 12, new byte[]{(byte)data_type,(byte)0x04,(byte)(time*60),(byte)(time*60 >> 8)}, 2, callBack);
        sendDataType2Device(0x0309, 12, new byte[]{(byte)data_type,(byte)0x05,(byte)(time*60),(byte)(time*60 >> 8)}, 2, callBack);
    }

    public void appRegisterRealDataListener(BleRealDataResponse listener){
        mYCBTSupportManager.registerRealDataListener(listener);
    }

    /**
     * Put the device into running mode
     * @param length  Expose the arm length
     * @param callBack  send a response
     * @param realDataResponse For receiving notification data
     */
    public void appRunModeStart(int length,BleDataResponse callBack,BleRealDataResponse realDataResponse) {
        // The run-mode start command is queued with group 8, and then the listener is registered
        // with the wrapper.
        sendDataType2Device(0x030c, 8, new byte[]{(byte)0x01,(byte)length}, 2, callBack);
        appRegisterRealDataListener(realDataResponse);
    }

    /**
     * @param length  Expose the arm length
     * @param callBack  send a response
     */
    public void appRunModeEnd(int length,BleDataResponse callBack) {
        // Stop form: first byte 0x00 with group 9. No listener is removed here.
        sendDataType2Device(0x030c, 9, new byte[]{(byte)0x00,(byte)length}, 2, callBack);
    }

    public void appRunMode(int mode, int length,BleDataResponse callBack) {
        int groupType;
        // Mode 1 maps to group 8 and mode 0 to group 9, matching appRunModeStart and
        // appRunModeEnd. Other modes use group 1. No listener is registered.
        switch (mode){
            case 1:
                groupType = 8;
                break;
            case 0:
                groupType = 9;
                break;
            default:
                groupType = 1;
                break;
        }
        sendDataType2Device(0x030c, groupType, new byte[]{(byte)mode,(byte)length}, 2, callBack);
    }

    /**
     * 拍照控制
     */
    public void appControlTakePhoto(int if_need, BleDataResponse callBack) {
        // One masked byte on 0x030e.
        sendSingleData(0x030e, new byte[]{(byte) (if_need & 0xff)}, 2, callBack);
    }


    /**
     * 血压校准
     */
    public void appBloodCalibration(int deep_sleep_step, int mate_one, BleDataResponse callBack) {
        sendSingleData(0x0303, new byte[]{(byte) (deep_sleep_step ), (byte) (mate_one )}, 2, callBack);
    }

    public void appEmoticonIndex(int emoticon_index, int guess_times, int emoticon_result, String phone, BleDataResponse callBack) {

        // A phone of 8 or more characters is first cut with getData. Its bytes come from the
        // platform default charset rather than explicit UTF-8.
        byte[] phoneBytes = null;
        int phone_len = 0;
        if (phone != null && !"".equals(phone)) {
            if (phone.length() >= 8) {
                phone = getData(phone, 8) + "";
            }
            phoneBytes = phone.getBytes();
            phone_len = phoneBytes.length;
        }
        // Three fixed bytes followed by the phone bytes; a null or empty phone gives exactly 3
        // bytes.
        byte[] opt = new byte[3 + phone_len];
        opt[0] = (byte) (emoticon_index & 0xff);
        opt[1] = (byte) (guess_times & 0xff);
        opt[2] = (byte) (emoticon_result & 0xff);
        if (phone_len != 0)
            System.arraycopy(phoneBytes, 0, opt, 3, phone_len);
        sendSingleData(0x0319, opt, 2, callBack);
    }


    public void appSendLocationNumber( int result,String location, BleDataResponse callBack) {
        // An empty or null location reports -1 with v -1 and sends nothing.
        if (location == null || location.length() < 1) {
            if (callBack != null) {
                callBack.onDataResponse(-1, -1, null);
            }
            return;
        }

        byte[] strings = location.getBytes(StandardCharsets.UTF_8);
        // The result byte, then the UTF-8 text, then a terminating zero. The extra slot holds that
        // zero.
        byte[] data = new byte[2 + strings.length];
        data[0] = (byte)result;
        System.arraycopy(strings, 0, data, 1, strings.length);
        data[data.length-1] = (byte)0;
        sendSingleData(0x0333, data, 2, callBack);
    }


    /**
     * 发送卡号
     */
    public void appSendCardNumber(int result, String number, BleDataResponse callBack) {
        // Same checks and layout as appSendLocationNumber, on 0x0334.
        if (number == null || number.length() < 1) {
            if (callBack != null) {
                callBack.onDataResponse(-1, -1, null);
            }
            return;
        }

        byte[] strings = number.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[2 + strings.length];
        data[0] = (byte)result;
        System.arraycopy(strings, 0, data, 1, strings.length);
        data[data.length-1] = (byte)0;
        sendSingleData(0x0334, data, 2, callBack);
    }


    public void appPushFemalePhysiological(long TimeStamps, int lastTimes, int periodTime, BleDataResponse callBack) {

        // 11 bytes: a 4-byte little-endian seconds value, cycle length and period length, with
        // bytes 6 to 10 left zero. No zone offset is added, so a timestamp one day after the epoch
        // constant gives 86400, sent as 80 51 01 00.
        byte[] data = new byte[11];
        //时间戳 四个字节，自2000年起的秒数
        long sec = TimeStamps - SecFrom30Year;
        data[0] = (byte) (sec & 0xff);
        data[1] = (byte) ((sec >> 8) & 0xff);
        data[2] = (byte) ((sec >> 16) & 0xff);
        data[3] = (byte) ((sec >> 24) & 0xff);
        //月经周期
        data[4] = (byte) (lastTimes & 0xff);
        //经期持续时间
        data[5] = (byte) (periodTime & 0xff);
        sendSingleData(0x032A, data, 2, callBack);
    }



    /**
     * 温湿度校准
     */
    public void appPushTempAndHumidCalibration(int if_enable,int temperature,int humidity, int time, BleDataResponse callBack) {
        // Four bytes in argument order.
        sendSingleData(0x0329, new byte[]{(byte) if_enable,(byte)temperature,(byte)humidity,(byte)time}, 2, callBack);
    }


    /**
     * 有效心率
     */
    public void appEffectiveHeart(int time, BleDataResponse callBack) {
        sendSingleData(0x0325, new byte[]{(byte)time}, 2, callBack);
    }


    /**
     * 有效步数
     */
    public void appEffectiveStep(int high_step, int low_step, BleDataResponse callBack) {
        // 0x0324 is queued with an empty payload.
        sendSingleData(0x0324, new byte[]{}, 2, callBack);
    }

    public void appWritebackData(int high_step, int low_step, int high_swing, BleDataResponse callBack) {
        // 6 bytes with the three values at the front and three zero bytes after them.
        byte[] data = new byte[6];
        data[0] = (byte) high_step;
        data[1] = (byte) low_step;
        data[2] = (byte) high_swing;
        sendSingleData(0x032C, data, 2, callBack);
    }

    /**
     * app调用 血脂校准
     */
    public void appLipidCalibration(int result, int length, int time, BleDataResponse callBack) {
        // 11 bytes: result, length and time, then eight zero bytes.
        byte[] opt = new byte[11];
        opt[0] = (byte) result;
        opt[1] = (byte) length;
        opt[2] = (byte) time;

        sendSingleData(0x0338, opt, 2, callBack);
    }

    /**
     * 血糖校准
     */
    public void appBloodSugarCalibration(int result, int length, int time, BleDataResponse callBack) {
        // The same three fields as appLipidCalibration, without padding, on 0x0331.
        byte[] opt = new byte[3];
        opt[0] = (byte) result;
        opt[1] = (byte) length;
        opt[2] = (byte) time;

        sendSingleData(0x0331, opt, 2, callBack);
    }


    /**
     * 尿酸校准
     */
    public void appUricAcidCalibration(int result, int time, BleDataResponse callBack) {

        // 7 bytes: result, then time in two bytes low first, then four zeros. Time 300 is sent as
        // 2C 01.
        byte[] data = new byte[7];
        data[0] = (byte) result;
        data[1] = (byte) time;
        data[2] = (byte) ((time >> 8) & 0xff);
        sendSingleData(0x0337, data, 2, callBack);
    }



    /**
     * app更新用户基本数据
     * byte0 :用户 ID
     * byte1-2：数据长度
     */
    public void appUserInfoWriteBack(int user_id, String user_message, BleDataResponse callBack) {
        // User id, a 16-bit little-endian length, then the UTF-8 text. A 300-byte message gets
        // length bytes 2C 01, and a null message gets length 0 and no body.
        try {
            byte[] user_message_bytes = null;
            if (user_message != null) {
                user_message_bytes = user_message.getBytes("UTF-8");
            }
            int user_message_len = user_message_bytes == null ? 0 : user_message_bytes.length;
            byte[] operator = new byte[3 + user_message_len];
            operator[0] = (byte) (user_id & 0xff);
            operator[1] = (byte) (user_message_len & 0xff);
            operator[2] = (byte) ((user_message_len >> 8) & 0xff);
            if (user_message_bytes != null)
                System.arraycopy(user_message_bytes, 0, operator, 3, user_message_len);
            sendSingleData(0x031c, operator, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appStartBloodMeasurement(int deep_sleep_step, int mate_one, int strong_remind_switch, int if_measure, int heart_lower_limit, int heart_upper_limit, int blood_sugar_lower_limit, int blood_sugar_upper_limit, BleDataResponse callBack) {
        // Eight bytes in argument order. Only the two blood-sugar limits are explicitly masked;
        // casting narrows the rest the same way.
        sendSingleData(0x032E, new byte[]{(byte) (deep_sleep_step),(byte) (mate_one),(byte) (strong_remind_switch),(byte) (if_measure),(byte) (heart_lower_limit),(byte) (heart_upper_limit),(byte) (blood_sugar_lower_limit & 0xff),(byte) (blood_sugar_upper_limit & 0xff)}, 2, callBack);
    }

    /**
     * 开始测量
     */
    public void appStartMeasurement(int deep_sleep_step, int mate_one, BleDataResponse callBack) {
        // Two masked bytes on 0x032F.
        sendSingleData(0x032F, new byte[]{(byte) (deep_sleep_step &0xff), (byte) (mate_one &0xff)}, 2, callBack);
    }

    /**
     * 发送 UUID，支持 32 位或带 "-" 的 36 位格式
     */
    public void appSendUUID(String id, BleDataResponse callBack ) {
        // A wrong length or null id reports -1 and returns before any parsing.
        if (id == null || (id.length() != 32 && id.length() != 36)) {
            if (callBack != null) {
                callBack.onDataResponse(-1,0F, null);
            }
            return;
        }
        if(id.length() == 36){
            // replaceAll removes every hyphen, so the usual 8-4-4-4-12 form becomes 32 hex digits.
            id = id.replaceAll("-","");
        }
        byte[] data = new byte[16];

        // Each pair of hex digits becomes one byte. The first pair that is not hex reports -1 and
        // returns, so a partial UUID is never sent.
        for(int i = 0;i < 16;i ++){
            try {
                data[i] = (byte) Integer.parseInt(id.substring(i * 2, i * 2 + 2), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.onDataResponse(-1, 0F, null);
                }
                return;
            }
        }
        sendSingleData(0x0339, data, 2, callBack);
    }


    /**
     * 发送 Token，以 0 结尾
     */
    public void appSendToken(String token,BleDataResponse callBack) {
        // An empty or null token reports -1 with v -1.
        if (token == null || token.length() < 1) {
            if (callBack != null) {
                callBack.onDataResponse(-1, -1, null);
            }
            return;
        }

        byte[] tokens = token.getBytes(StandardCharsets.UTF_8);
        // One slot longer than the UTF-8 bytes, so the last byte stays as the zero terminator.
        byte[] data = new byte[1 + tokens.length];
        System.arraycopy(tokens, 0, data, 0, tokens.length);
        data[data.length-1] = (byte)0;
        sendSingleData(0x033b, data, 2, callBack);
    }

    /**
     * App向设备发送 Token 设置结果
     */
    public void appSendTokenStatus( int value,BleDataResponse callBack) {
        // One masked byte holding the result value.
        sendSingleData(0x033c, new byte[]{(byte) (value & 0xff)}, 2, callBack);
    }

    /**
     * App查询设备设置
     */
    public void getDeviceUserConfig(BleDataResponse callBack ) {
        // Empty query on 0x0207.
        sendSingleData(0x0207,new byte[]{},2,callBack);
    }

    /**
     * 查看日志
     */
    public void getDeviceLog(int type, BleDataResponse deviceResponse, BleRealDataResponse deviceNotifyListener ){
        // The log request is queued first. The notify listener is registered only when it is
        // non-null, so passing null leaves any earlier listener in place.
        sendSingleData(0x0208,new byte[]{(byte)type},2,deviceResponse);
        if(deviceNotifyListener != null){
            mYCBTSupportManager.registerRealDataListener(deviceNotifyListener);
        }
    }

    /**
     * App 向设备查询支持哪些功能
     */
    public void getDeviceSupportFunction( BleDataResponse dataResponse ) {
        // Empty query on 0x0201; the device's answer reaches dataResponse.
        sendSingleData(0x0201, new byte[]{}, 2, dataResponse);
    }


    /**
     * App查询终端名字
     */
    public void getDeviceName(BleDataResponse callBack ) {
        // Empty query on 0x0203.
        sendSingleData(0x0203, new byte[]{}, 2, callBack);
    }

    /**
     *
     * App 读取终端实时温度
     */
    public void getRealTemp( BleDataResponse callBack ) {

        sendSingleData(0x020e, new byte[0], 2, callBack);
    }

    /**
     *
     *
     * App向设备查询终端的当前步数
     */
    public void getNowStep( BleDataResponse callBack ) {

        sendSingleData(0x020c, new byte[0], 2, callBack);
    }

    /**
     *
     *
     * App 读取终端面盘信息
     */
    public void getScreenInfo( BleDataResponse callBack ) {

        sendSingleData(0x020f, new byte[0], 2, callBack);
    }

    /**
     *
     *
     *App 读取终端历史数据信息
     */
    public void getHistoryOutline( BleDataResponse callBack ) {

        sendSingleData(0x020d, new byte[0], 2, callBack);
    }

    /**
     *
     *
     *App向设备查询日月历法
     */
    public void getHeavenEarthAndFiveElement( int type, BleDataResponse callBack ) {

        // The type byte selects which calendar data the device should return.
        sendSingleData(0x0210, new byte[]{(byte) (type & 0xff)}, 2, callBack);
    }

    /**
     *
     *
     *App 读取终端屏幕信息
     */
    public void getDeviceScreenInfo( BleDataResponse callBack ) {

        // appSengMessageToDevice reads "count" from the reply to this query.
        sendSingleData(0x020b, new byte[0], 2, callBack);
    }


    /**
     *
     *
     *App 体温预警设置
     */
    public void newSettingTemperatureAlarm(boolean temperature_control, int temperature_c, int comfort_hour, int comfort_min, int comfort_while, BleDataResponse callBack ) {

        int on_off = 0x00;
        // The boolean becomes 0x01 or 0x00 for the first byte.
        if (temperature_control)
            on_off = 0x01;
        // Five bytes on 0x011f: switch, temperature, then hour, minute and the comfort value.
        sendSingleData(0x011f, new byte[]{(byte) (on_off & 0xff), (byte) (temperature_c & 0xff), (byte) (comfort_hour & 0xff), (byte) (comfort_min & 0xff), (byte) (comfort_while & 0xff)}, 2, callBack);
    }

    public void settingTemperatureAlarm(boolean temperature_control, int temperature_c, BleDataResponse callBack) {
        sendSingleData(0x011f, new byte[]{}, 2, callBack);
    }

    public void settingTemperatureAlarm2(boolean temperature_control, int temperature_c, int comfort_hour, int comfort_min, int comfort_while, BleDataResponse callBack) {
        // Same five-byte layout as newSettingTemperatureAlarm, built with a ternary and plain
        // casts.
        sendSingleData(0x011f, new byte[]{(byte) (temperature_control ? 1 : 0), (byte) temperature_c, (byte) comfort_hour, (byte) comfort_min, (byte) comfort_while}, 2, callBack);
    }

    /**
     *
     *
     *App 发送产品信息
     */
    public void appSendProductInfo(int type, String info, BleDataResponse callBack ) {
        // A null info string reports -1 and sends nothing.
        if (info == null) {
            if (callBack != null) {
                callBack.onDataResponse(-1, 0F, null);
            }
            return;
        }
        // If encoding fails, data stays empty and the payload becomes just the type byte and a
        // zero.
        byte[] data = new byte[0];
        try {
            data = info.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The type byte, then the UTF-8 text, then one zero byte left from the two extra slots.
        byte[] bytes = new byte[2 + data.length];
        bytes[0] = (byte) (type & 0xff);
        System.arraycopy(data, 0, bytes, 1, data.length);
        sendSingleData(0x0336, bytes, 2, callBack);
    }

    /**
     *
     *
     *App 传递特定的信息显示到设备端
     */
    public void specificInformationPush(int control, String title, String message, BleDataResponse callBack) {
        // callBack must be non-null: empty input and encoding failure call it directly without a
        // check.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            callBack.onDataResponse(-1, -1, null);
            return;
        }

        // ByteUtil.getData is applied with limits 32 for the title and 512 for the message before
        // encoding.
        String short_title = ByteUtil.getData(title, 32);
        String short_message = ByteUtil.getData(message, 512);
        byte[] short_title_bytes;
        byte[] short_message_bytes;
        try {
            short_title_bytes = short_title.getBytes("UTF-8");
            short_message_bytes = short_message.getBytes("UTF-8");
            // The payload is the control byte, the title bytes and the message bytes joined with
            // no separator or length field.
            byte[] data = ByteUtil.byteMerger(short_title_bytes, short_message_bytes);
            data = ByteUtil.byteMerger(new byte[]{(byte) control}, data);

            sendSingleData(0x0330, data, 2, callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callBack.onDataResponse(-1, -1, null);
        }
    }

    /**
     *  自定义数据同步
     */
    public void startCustomizeDataSync(int type , BleDataResponse callBack ) {
        // 0x0D75 with leading byte 0x01 and the type; deleteCustomizeData uses the same command
        // with leading byte 3.
        byte[] res = new byte[]{0x01, (byte) (type & 0xff), 0x01};
        sendSingleData(0x0D75, res, 2, callBack);
    }


    /**
     *  表盘 UI 升级
     */
    public void watchUiUpgrade( String filepath,BleDataResponse response ) {

        FileInputStream fis = null;
        // Flow: read the file, store its bytes and CRC, ask for break info, then chip scheme, then
        // send the file info. Each step runs inside the previous reply.
        ByteArrayOutputStream bos = null;
        byte[] buffer = null;
        int total_len = 0;
        int check_sum = 0;
        // With a null or empty path nothing is read, and total_len and check_sum stay 0.
        if (filepath != null && !"".equals(filepath)) {

            try {
                fis = new FileInputStream(new File(filepath));
                byte[] b = new byte[1024];
                int n;

                bos = new ByteArrayOutputStream();
                // Reads 1024 bytes at a time into the growing in-memory buffer until end of file.
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                bos.flush();
                buffer = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("dev-----开始安装UI报错");
                // A read failure reports code 1 with v 1F and queues no command.
                response.onDataResponse(1, 1F, null);
                return;
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            total_len = buffer.length;
            // The CRC covers the whole file; the device's stored checksum is compared against it.
            check_sum = ByteUtil.crc16_compute(buffer, buffer.length);

            // Files under 1024 bytes are rejected with code 1 after being read.
            if (total_len < 1024) {
                System.out.println("dev-----传入的文件不是UI升级文件");
                response.onDataResponse(1, 1F, null);
                return;
            }
            // Hands the file bytes to YCBTClientImpl before any upgrade command is queued.
            YCBTClientImpl.setWatchDialDownloadData(buffer);
        }

        // Effectively-final copies so that the nested anonymous callbacks can read the totals.
        int finalCheck_sum = check_sum;
        int finalTotal_len = total_len;

        BleDataResponse bleDataResponse = new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap resultMap) {

                if (i == 0 && resultMap != null) {
                    // The unboxing casts expect all three keys to be present in the reply map.
                    int ui_total_len = (int) resultMap.get("uiFileTotalLen");
                    int ui_receive_offset = (int) resultMap.get("uiFileOffset");
                    int ui_crc16_sum = (int) resultMap.get("uiFileCheckSum");

                    // 设备端记录的文件与本次文件不一致时从头开始传输
                    if (ui_total_len == 0 || ui_total_len != finalTotal_len || ui_crc16_sum != finalCheck_sum) {
                        ui_receive_offset = 0;
                    }
                    int finalUi_receive_offset = ui_receive_offset;

                    BleDataResponse chipSchemeResponse = new BleDataResponse() {
                        @Override
                        public void onDataResponse(int i, float v, HashMap resultMap) {
                            int flash_type = 0;
                            // If the chip-scheme reply fails or is empty, flash_type stays 0 and
                            // the 1024-byte block size is used.
                            if (i == 0 && resultMap != null) {
                                flash_type = (int) resultMap.get("chipScheme");
                            }

                            int last_block_size = 0;
                            int ui_file_remaining = 0;
                            int ui_file_size = 0;

                            // Block count is total size rounded up to whole blocks. For 5000 bytes
                            // that is 4 + 1 = 5 blocks of 1024, or 1 + 1 = 2 blocks of 4096.
                            if (flash_type == 0) {
                                //flas类型 1024 为一包
                                last_block_size = finalTotal_len % 1024;
                                ui_file_size = finalTotal_len / 1024;
                                if (last_block_size != 0) {
                                    ui_file_size = ui_file_size + 1;
                                }
                            } else {
                                last_block_size = finalTotal_len % 4096;
                                ui_file_size = finalTotal_len / 4096;
                                if (last_block_size != 0) {
                                    ui_file_size = ui_file_size + 1;
                                }
                            }

                            // If the device kept 2048 bytes of the same 5000-byte file, remaining
                            // is 2952; after a mismatch the offset is 0 and remaining is the full
                            // size.
                            ui_file_remaining = finalTotal_len - finalUi_receive_offset;
                            // The caller's response receives the reply to the file-info command,
                            // not the intermediate replies.
                            otaUIFileInfo(finalTotal_len, ui_file_remaining, ui_file_size, finalUi_receive_offset, finalCheck_sum, response);
                        }
                    };

                    // The chip scheme is requested only after break info arrives, which keeps the
                    // three commands in order.
                    getChipScheme(chipSchemeResponse);

                }else {
                    // A non-zero code or null map from break info reports code 1 with v 1F.
                    response.onDataResponse(1, 1F, null);
                }
            }
        };

        // Starting point of the chain; nothing else is queued until this request is answered.
        otaUIGetBreakInfo(bleDataResponse);
    }

    public void collectEcgDataWithIndex(int currentIndex,BleDataResponse bleDataResponse){
        // AITools is initialised before the ECG index request is queued; appEcgTestStart does the
        // same.
        AITools.getInstance().init();
        sendDataType2Device(0x0701,5,new byte[]{},1,bleDataResponse);
    }

    public void collectEcgDataWithTimestamp(long timestamp,BleDataResponse bleDataResponse){
        sendDataType2Device(0x0702,5,new byte[]{},1,bleDataResponse);
    }

    public void collectEcgList(BleDataResponse bleDataResponse){
        // Priority 1, group 4, empty payload on the list command 0x0700.
        sendDataType2Device(0x0700,4,new byte[]{},1,bleDataResponse);
    }

    public void collectHistoryDataWithIndex(int dataType , int currentIndex,BleDataResponse bleDataResponse){
        // Same 0x0701 group-5 request as collectEcgDataWithIndex, but without the AITools
        // initialisation.
        sendDataType2Device(0x0701,5,new byte[]{},1,bleDataResponse);
    }

    public void collectHistoryDataWithTimestamp(int dataType,long timestamp,BleDataResponse bleDataResponse){
        sendDataType2Device(0x0702,5,new byte[]{},1,bleDataResponse);
    }

    public void collectHistoryListData(int dataType,BleDataResponse bleDataResponse){
        // The generic list request carries the data type as a single byte and uses group 13.
        sendDataType2Device(0x0700,13,new byte[]{(byte) dataType},1,bleDataResponse);
    }

    public void collectPpgDataWithIndex(int currentIndex,BleDataResponse bleDataResponse){
        // PPG requests use group 7 for index and timestamp fetches, and group 6 for the list.
        sendDataType2Device(0x0701,7,new byte[]{},1,bleDataResponse);
    }

    public void collectPpgDataWithTimestamp(long timestamp,BleDataResponse bleDataResponse){
        sendDataType2Device(0x0702,7,new byte[]{},1,bleDataResponse);
    }

    public void collectPpgList(BleDataResponse bleDataResponse){
        sendDataType2Device(0x0700,6,new byte[]{},1,bleDataResponse);
    }

    public void deleteHistoryListData(int dataType,int dataCrc16,BleDataResponse bleDataResponse){
        // 5 bytes: data type, the CRC16 low byte first, then two zeros. A CRC of 0x1234 is sent as
        // 34 12.
        byte[] bytes = new byte[5];
        bytes[0] = (byte)dataType;
        bytes[1] = (byte) (dataCrc16 & 0xff);
        bytes[2] = (byte) ((dataCrc16 >> 8) & 0xff);
        sendDataType2Device(0x0730,13,bytes,1,bleDataResponse);
    }

    public void deleteHistoryListData(int dataType,long timestamp,BleDataResponse bleDataResponse){
        // Timestamp form on 0x0731 with group 13 and an empty payload.
        sendDataType2Device(0x0731,13,new byte[]{},1,bleDataResponse);
    }

    public void collectDeleteEcgPpg(int dataType,BleDataResponse bleDataResponse){
        // The same 0x0731 code sent through sendSingleData, so with group 1 and priority 2.
        sendSingleData(0x0731,new byte[]{},2,bleDataResponse);
    }

    //自定义设置命令
    public void getCustomizeCGM(BleDataResponse bleDataResponse){
        // Empty request on 0xD01.
        sendSingleData(0xD01,new byte[]{},2,bleDataResponse);
    }
    public void deleteCustomizeData(int enable,int dataType,BleDataResponse bleDataResponse){
        // Leading byte 3 on 0xD75, followed by the enable flag and the data type.
        sendSingleData(0xD75,new byte[]{3,(byte)enable,(byte)dataType},2,bleDataResponse);
    }

    //新增推送联系人
    public void appNewPushContacts(Context context, List<ContactsBean> contactsBeans, BleDataResponse dataResponse) {
        // A null list becomes empty. On the command path that still sends the two switch commands.
        if (contactsBeans == null){
            contactsBeans = new ArrayList<>();
        }
        int chipScheme = SPUtil.getChipScheme();
        // Scheme 3 from SPUtil or scheme 4 from YCBTClient selects the watch-library task; any
        // other scheme uses per-contact 0x0328 commands.
        if (chipScheme == 3 || YCBTClient.getChipScheme() == 4) {
            List<DeviceContacts> deviceContactsList = new ArrayList<DeviceContacts>();
            for (ContactsBean contactsBean : contactsBeans) {
                if (contactsBean.name != null) {
                    // Truncates by reassigning the field, so the caller's ContactsBean objects
                    // keep the shortened names.
                    contactsBean.name = ByteUtil.getData(contactsBean.name, 20);
                }
                DeviceContacts deviceContacts = new DeviceContacts(contactsBean.id, contactsBean.name, contactsBean.number);
                deviceContactsList.add(deviceContacts);
            }
            UpdateContactsTask task = new UpdateContactsTask(WatchManager.getInstance(), context, deviceContactsList);
            task.setListener(new SimpleTaskListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onError(int code, String reason) {
                    // Errors report -1 with the reason string under "msg".
                    if (dataResponse != null) {
                        HashMap map = new HashMap();
                        map.put("msg", reason);
                        dataResponse.onDataResponse(-1, 0, map);
                    }
                }

                @Override
                public void onFinish() {

                    if (dataResponse != null) {
                        dataResponse.onDataResponse(0, 0, null);
                    }
                }
            });
            // The task runs asynchronously through its listener; this method returns before it
            // finishes.
            task.start();
        } else {
            // Switch 2 opens the sequence and switch 0 closes it. Only the closing command carries
            // dataResponse, so contacts rejected by appPushContacts are dropped without notice.
            appPushContactsSwitch(2,null);
            for (ContactsBean contactsBean : contactsBeans) {
                appPushContacts(contactsBean.number, contactsBean.name, null);
            }
            appPushContactsSwitch(0,dataResponse);
        }
    }

    //设备联系人
    public void getDeviceContacts(Context context, BleDataResponse bleDataResponse) {
        // Always uses the watch-library task, with no chip-scheme check like the one in
        // appNewPushContacts.
        ReadContactsTask task = new ReadContactsTask(WatchManager.getInstance(), context);
        task.setListener(new SimpleTaskListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onError(int code, String reason) {
                if (bleDataResponse != null) {
                    HashMap map = new HashMap();
                    map.put("msg", reason);
                    bleDataResponse.onDataResponse(-1, 0, map);
                }
            }

            @Override
            public void onFinish() {
                if (bleDataResponse != null) {
                    // Each device contact is converted to a ContactsBean from its file id, name
                    // and mobile, and the list goes in the map under "data".
                    List<DeviceContacts> contacts = task.getContacts();
                    List<ContactsBean> beans = new ArrayList<>();
                    for (DeviceContacts contact : contacts) {
                        beans.add(new ContactsBean(contact.getFileId(), contact.getName(), contact.getMobile()));
                    }
                    HashMap map = new HashMap();
                    map.put("data", beans);
                    bleDataResponse.onDataResponse(0, 0, map);
                }
            }
        });
        task.start();
    }


    /**
     * 表盘信息同步
     */
    public void watchDialInfo(BleDataResponse response) {
        // Empty query queued with priority 3 instead of the usual 2.
        sendSingleData(0x0903, new byte[]{}, 3, response);
    }

    /**
     * 表盘安装
     * @param fileData 表盘文件数据
     * @param offset  文件传输起始偏移量
     */
    public void watchDialDownload(int type,byte[] fileData, int offset, int dateTime, int blockSize,BleDataResponse response) {
        // A null file returns with no callback.
        if (fileData == null) {
            return;
        }

        // 15-byte header: type, file size in 4 bytes, offset in 4, dateTime in 2, blockSize in 2,
        // and CRC16 in 2, all low byte first. A 70000-byte file gives size bytes 70 11 01 00.
        byte[] name = new byte[15];
        int crc_16;

        int package_size = fileData.length;
        name[0] =(byte) (type & 0xff);

        name[1] =(byte) (package_size & 0xff);
        name[2] = (byte) ((package_size >> 8) & 0xff);
        name[3] = (byte) ((package_size >> 16) & 0xff);
        name[4] = (byte) ((package_size >> 24) & 0xff);

        name[5] =(byte) (offset & 0xff);
        name[6] = (byte) ((offset >> 8) & 0xff);
        name[7] = (byte) ((offset >> 16) & 0xff);
        name[8] = (byte) ((offset >> 24) & 0xff);

        name[9] =(byte) (dateTime & 0xff);
        name[10] = (byte) ((dateTime >> 8) & 0xff);

        name[11] =(byte) (blockSize & 0xff);
        name[12] = (byte) ((blockSize >> 8) & 0xff);

        // The CRC covers the whole file and is written into the header alongside the size.
        crc_16 = ByteUtil.crc16_compute(fileData, fileData.length);

        name[13] =(byte) (crc_16 & 0xff);
        name[14] = (byte) ((crc_16 >> 8) & 0xff);
        // Stores the file bytes before the header command is queued.
        YCBTClientImpl.setWatchDialDownloadData(fileData);

        sendSingleData(0x0900, name, 2, response);
    }

    /**
     * 表盘删除
     */
    public void watchDialDelete(int dialId,BleDataResponse response) {
        sendSingleData(0x0904,new byte[]{},2,response);
    }

    /**
     * 表盘设置
     */
    public void watchDialSetCurrent(int dialId,BleDataResponse response) {
        sendSingleData(0x0905,new byte[]{},2,response);
    }

    public void settingAutomaticMeasurementTime(int startTime, int endTime, int timeInter, BleDataResponse callBack) {
        // Three single bytes: start, end and interval.
        sendSingleData(0x0140, new byte[]{(byte)startTime,(byte)endTime,(byte)timeInter}, 2, callBack);
    }

    public void settingVibrationTime(int openTime, int contTime, BleDataResponse callBack) {
        // 7 bytes: openTime, then contTime in four bytes low first, then two zeros.
        byte[] data = new byte[7];
        data[0] = (byte) openTime;
        data[1] = (byte) (contTime & 0xff);
        data[2] = (byte) ((contTime >> 8) & 0xff);
        data[3] = (byte) ((contTime >> 16) & 0xff);
        data[4] = (byte) ((contTime >> 24) & 0xff);
        sendSingleData(0x013a, data, 2, callBack);
    }

    public void settingVibrationIntensity(int vibration, BleDataResponse callBack) {
        sendSingleData(0x013c, new byte[]{(byte)vibration}, 2, callBack);
    }

    public void settingRegularReminder(int watering, int sleep, int motion, int textMessages, int meal, int medication, int sit, String itemContent, BleDataResponse callBack) {
        byte[] bytes = null;
        // Seven flag bytes followed by the UTF-8 item text. A null text keeps the payload at 7
        // bytes.
        int length = 7;
        if (itemContent != null) {
            try {
                bytes = itemContent.getBytes("UTF-8");
                length = length + bytes.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] data = new byte[length];
        data[0] = (byte) watering;
        data[1] = (byte) sleep;
        data[2] = (byte) motion;
        data[3] = (byte) textMessages;
        data[4] = (byte) meal;
        data[5] = (byte) medication;
        data[6] = (byte) sit;
        if (bytes != null)
            System.arraycopy(bytes, 0, data, 7, bytes.length);

        sendSingleData(0x013d, data, 2, callBack);
    }

    /**
     * 工作模式配置
     */
    public void settingConfigInDifWorkingModes(int multiModeOnOff, int mode, int measUnit, int measTime, BleDataResponse callBack) {
        // Six bytes: switch and mode, then measUnit and measTime in two bytes each, low byte
        // first.
        sendSingleData(0x0131, new byte[]{
                (byte)multiModeOnOff,
                (byte)mode,
                (byte)measUnit,
                (byte) ((measUnit >> 8) & 0xff),
                (byte) measTime,
                (byte) ((measTime >> 8) & 0xff),
        }, 2, callBack);
    }

    public void settingLaserTreatmentParams(int mode, int freq, int openLaserEnergy, int closeLaserEnergy, int openLandSpacing, int closeLandSpacing, int interval9_10, int interval11_12, int frequency, int stop, BleDataResponse callBack) {
        // Eleven bytes. interval11_12 alone takes two bytes, at indexes 7 and 8, low byte first.
        sendSingleData(0x013b, new byte[]{
                (byte)mode,
                (byte)freq,
                (byte)openLaserEnergy,
                (byte)closeLaserEnergy,
                (byte)openLandSpacing,
                (byte)closeLandSpacing,
                (byte)interval9_10,
                (byte) (interval11_12 & 0xff),
                (byte) ((interval11_12 >> 8) & 0xff),
                (byte)frequency,
                (byte)stop
        }, 2, callBack);
    }

    public void getLaserTreatmentParams(BleDataResponse callBack) {
        // Empty query on 0x0221.
        sendSingleData(0x0221, new byte[]{
        }, 2, callBack);
    }

    public void getScheduleInfo(BleDataResponse callBack) {
        sendSingleData(0x0214, new byte[]{
        }, 2, callBack);
    }

    public void settingScheduleSwitch(boolean onOff, BleDataResponse callBack) {
        sendSingleData(0x0129, new byte[]{
        }, 2, callBack);
    }

    public void settingScheduleModification(int onOff, int deleteType, int type, int repeat, int time, String date, int homePageShortcuts, String scheduleContent, BleDataResponse callBack) {
        byte[] bytes = null;
        // Ten fixed bytes plus the UTF-8 content. Empty or null content adds nothing.
        int length = 10;
        if (scheduleContent != null && scheduleContent.length() > 0) {
            try {
                bytes = scheduleContent.getBytes("UTF-8");
                length = length + bytes.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The date is parsed in the default zone, converted to epoch seconds, rebased to 2000,
            // and shifted by the current zone offset to give local seconds since 2000. In UTC+8,
            // "2000-01-01 08:00:00" gives 0 + 28800 = 28800.
            long timeBf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000 - SecFrom30Year + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
            byte[] data = new byte[length];
            data[0] = (byte) onOff;
            data[1] = (byte) deleteType;
            data[2] = (byte) type;
            data[3] = (byte) repeat;
            data[4] = (byte) time;
            // The 4-byte local time goes in low byte first, at indexes 5 to 8.
            data[5] = (byte) (timeBf & 0xff);
            data[6] = (byte) ((timeBf >> 8) & 0xff);
            data[7] = (byte) ((timeBf >> 16) & 0xff);
            data[8] = (byte) ((timeBf >> 24) & 0xff);
            data[9] = (byte) homePageShortcuts;
            if (bytes != null)
                System.arraycopy(bytes, 0, data, 10, bytes.length);
            sendSingleData(0x0127, data, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            // A null or badly formatted date reports -1 and queues nothing.
            if (callBack != null) {
                callBack.onDataResponse(-1, -1, null);
            }
        }
    }

    /**
     * 时间戳为自2000年起的本地时间秒数
     */
    public void appSendMeasureNumber(int type, long timeStamps, int absence_data, int absence_num, int creen_item, int lesson_num, int extra1, int extra2, BleDataResponse callBack) {
        byte[] data = new byte[11];
        // timeStamps must be Unix seconds. In UTC+8, a value equal to SecFrom30Year gives 28800,
        // which is then split low byte first.
        long sec = timeStamps - SecFrom30Year + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        data[0] = (byte) type;
        data[1] = (byte) (sec & 0xff);
        data[2] = (byte) ((sec >> 8) & 0xff);
        data[3] = (byte) ((sec >> 16) & 0xff);
        data[4] = (byte) ((sec >> 24) & 0xff);
        data[5] = (byte) absence_data;
        data[6] = (byte) absence_num;
        data[7] = (byte) creen_item;
        data[8] = (byte) lesson_num;
        data[9] = (byte) extra1;
        data[10] = (byte) extra2;
        sendSingleData(0x335, data, 2, callBack);
    }

    public void appSendMeasureNumber(int type, long timeStamps, int absence_data, int absence_num, BleDataResponse callBack) {
        // The four trailing fields default to 0.
        appSendMeasureNumber(type, timeStamps, absence_data, absence_num, 0, 0, 0, 0, callBack);
    }

    public void appSendPDNumber(String phone, String content, int vip, List<HashMap<String, Integer>> touchNumList, BleDataResponse bleDataResponse) {
        // A missing phone, content or contact list reports -1 with v -1F and sends nothing.
        if (phone == null || phone.length() < 1) {
            if (bleDataResponse != null) {
                bleDataResponse.onDataResponse(-1, -1F, null);
            }
            return;
        }
        if (content == null || content.length() < 1) {
            if (bleDataResponse != null) {
                bleDataResponse.onDataResponse(-1, -1F, null);
            }
            return;
        }
        if (touchNumList == null) {
            if (bleDataResponse != null) {
                bleDataResponse.onDataResponse(-1, -1F, null);
            }
            return;
        }
        // ByteUtil.pdNumberToByte builds the payload with limits 32 for the phone and 10 for the
        // content, plus the VIP value.
        byte[] bytes = ByteUtil.pdNumberToByte(phone, 32, content, 10, touchNumList, vip);
        sendSingleData(0x0332, bytes, 2, bleDataResponse);
    }

    /**
     * 校验数据包的 CRC16（包尾两个字节，高字节在前）
     */
    public boolean check(byte[] packet) {
        // The packet is taken as a 4-byte header, a body, and a 2-byte CRC, so anything shorter
        // than 6 bytes fails.
        if (packet == null || packet.length < 6) {
            return false;
        }
        // Declared body length is read from bytes 2 and 3, low byte first. It must be at least the
        // actual body size packet.length - 6.
        int declaredLength = (packet[2] & 0xff) + ((packet[3] & 0xff) << 8);
        if (declaredLength < packet.length - 6) {
            return false;
        }
        byte[] payload = new byte[declaredLength];
        // A 10-byte packet copies body bytes 4 to 7. A larger declared length only adds trailing
        // zeros, which the CRC call does not read.
        System.arraycopy(packet, 4, payload, 0, packet.length - 6);
        // The computed CRC is compared with the last two bytes read high byte first, the opposite
        // order from the length field.
        return ByteUtil.crc16_compute(payload, packet.length - 6)
                == ((packet[packet.length - 2] & 0xff) << 8) + (packet[packet.length - 1] & 0xff);
    }

    public void appEcgTestStart(BleDataResponse callBack) {
        // Group 10 for start. appEcgTestEnd uses group 11 with priority 3.
        AITools.getInstance().init();
        sendDataType2Device(0x0302, 10, new byte[]{}, 2, callBack);
    }

    public void appEcgTestEnd(BleDataResponse callBack) {
        sendDataType2Device(0x0302, 11, new byte[]{}, 3, callBack);
    }

    /**
     * 查找设备
     */
    public void appFindDevice(int on_off, int remind_num, int remind_interval, BleDataResponse callBack) {
        // Three bytes: switch, reminder count and reminder interval.
        sendSingleData(0x0300, new byte[]{(byte) on_off, (byte) remind_num, (byte) remind_interval}, 2, callBack);
    }

    /**
     * 文本最多 18 字节
     */
    public void appInsuranceNews(int type, int value1, int value2, int value3, int amount, String content, BleDataResponse callBack) {
        try {
            byte[] contentBytes = null;
            // Content over 18 UTF-8 bytes returns silently; empty or null content gives an 8-byte
            // payload.
            if (content != null && content.length() > 0) {
                contentBytes = content.getBytes("UTF-8");
                if (contentBytes.length > 18) {
                    return;
                }
            }
            byte[] data = new byte[contentBytes == null ? 8 : contentBytes.length + 8];
            data[0] = (byte) type;
            data[1] = (byte) value1;
            data[2] = (byte) value2;
            data[3] = (byte) value3;
            // amount takes four bytes, low byte first.
            data[4] = (byte) (amount & 0xff);
            data[5] = (byte) ((amount >> 8) & 0xff);
            data[6] = (byte) ((amount >> 16) & 0xff);
            data[7] = (byte) ((amount >> 24) & 0xff);
            if (contentBytes != null)
                System.arraycopy(contentBytes, 0, data, 8, contentBytes.length);
            sendSingleData(0x0321, data, 2, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appSensorSwitchControl(int type, int on_off, BleDataResponse callBack) {
        // Two bytes: sensor type, then switch.
        sendSingleData(0x0322, new byte[]{(byte) type, (byte) on_off}, 2, callBack);
    }

    public void appShutDown(int mode, BleDataResponse callBack) {
        sendSingleData(0x0316, new byte[]{(byte) mode}, 2, callBack);
    }

    public void appTemperatureCode(int code, BleDataResponse callBack) {
        sendSingleData(0x031f, new byte[]{(byte) code}, 2, callBack);
    }

    public void appTemperatureCorrect(int value1, int value2, BleDataResponse callBack) {
        sendSingleData(0x0317, new byte[]{(byte) value1, (byte) value2}, 2, callBack);
    }

    public void appTemperatureMeasure(int on_off, BleDataResponse callBack) {
        sendSingleData(0x0318, new byte[]{(byte) on_off}, 2, callBack);
    }

    public void appUpgradeReminder(int on_off, int percent, BleDataResponse callBack) {
        sendSingleData(0x031d, new byte[]{(byte) on_off, (byte) percent}, 2, callBack);
    }

    public void getALiIOTActivationState(BleDataResponse callBack) {
        sendSingleData(0x0222, new byte[0], 2, callBack);
    }

    public void getCardInfo(int type, BleDataResponse callBack) {
        sendSingleData(0x0224, new byte[]{(byte) type}, 2, callBack);
    }

    public void getChipScheme(BleDataResponse callBack) {
        sendSingleData(0x021b, new byte[0], 2, callBack);
    }

    public void getCurrentAmbientLightIntensity(BleDataResponse callBack) {
        sendSingleData(0x0212, new byte[]{}, 2, callBack);
    }

    public void getCurrentAmbientTempAndHumidity(BleDataResponse callBack) {
        sendSingleData(0x0213, new byte[]{}, 2, callBack);
    }

    public void getCurrentSystemWorkingMode(BleDataResponse callBack) {
        sendSingleData(0x0216, new byte[0], 2, callBack);
    }

    public void getDeviceRemindInfo(int type, BleDataResponse callBack) {
        sendSingleData(0x021f, new byte[]{(byte) type}, 2, callBack);
    }

    public void getElectrodeLocationInfo(BleDataResponse callBack) {
        sendSingleData(0x020a, new byte[0], 2, callBack);
    }

    public void getEventReminderInfo(BleDataResponse callBack) {
        sendSingleData(0x021a, new byte[]{}, 2, callBack);
    }

    public void getFileCount(BleDataResponse callBack) {
        // A single zero byte as payload.
        sendSingleData(0x0705, new byte[1], 2, callBack);
    }

    /**
     * 文件名取前 16 字节（不足补 0），后接 4 字节偏移量
     */
    public void getFileData(String fileName, int offset, BleDataResponse callBack) {
        try {
            byte[] data = new byte[20];
            // A null fileName throws NullPointerException. UTF-8 is supported on every Java
            // platform, so the rethrow below does not happen in practice.
            byte[] name = fileName.getBytes("UTF-8");
            // Names longer than 16 bytes are cut at byte 16, even in the middle of a character;
            // shorter names leave zero padding before the offset.
            System.arraycopy(name, 0, data, 0, Math.min(name.length, 16));
            System.arraycopy(ByteUtil.fromInt(offset), 0, data, 16, 4);
            sendSingleData(0x0707, data, 2, callBack);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void getFileList(int start, int count, BleDataResponse callBack) {
        // Two bytes each are taken from the fromInt encodings of start and count.
        byte[] data = new byte[4];
        System.arraycopy(ByteUtil.fromInt(start), 0, data, 0, 2);
        System.arraycopy(ByteUtil.fromInt(count), 0, data, 2, 2);
        sendSingleData(0x0706, data, 2, callBack);
    }

    public void getInsuranceRelatedInfo(int type, BleDataResponse callBack) {
        sendSingleData(0x0217, new byte[]{(byte) type}, 2, callBack);
    }

    public void getPowerStatistics(BleDataResponse callBack) {
        sendSingleData(0x0225, new byte[0], 2, callBack);
    }

    public void getRealBloodOxygen(BleDataResponse callBack) {
        sendSingleData(0x0211, new byte[]{}, 2, callBack);
    }

    public void getScreenParameters(BleDataResponse callBack) {
        sendSingleData(0x0223, new byte[0], 2, callBack);
    }

    public void getSensorSamplingInfo(int type, BleDataResponse callBack) {
        sendSingleData(0x0215, new byte[]{(byte) type}, 2, callBack);
    }

    public void getStatusOfManualMode(BleDataResponse callBack) {
        sendSingleData(0x0219, new byte[0], 2, callBack);
    }

    public void getThemeInfo(BleDataResponse callBack) {
        sendSingleData(0x0209, new byte[0], 2, callBack);
    }

    public void getUploadConfigurationInfoOfReminder(BleDataResponse callBack) {
        sendSingleData(0x0218, new byte[0], 2, callBack);
    }

    public void onReceiveData(byte[] data, UUID uuid) {
        // Passes raw bytes from the characteristic with this UUID to the wrapper.
        mYCBTSupportManager.onReceiveData(data, uuid);
    }

    public void registerEcgDataListener(BleRealECGResponse callback) {
        mYCBTSupportManager.registerEcgDataListener(callback);
    }

    public void registerSender(SupportSender sender) {
        // The sender is stored in the wrapper.
        mYCBTSupportManager.registerSender(sender);
    }

    public void setDialCustomize(Context context, String srcPath, String targetPath, int type, String text, int arg1, int arg2, int arg3, int arg4,
            boolean enable, DialUtils.DialProgressListener listener) {
        // Delegates directly to DialUtils; no command is queued here.
        DialUtils.getInstance().setDialCustomize(context, srcPath, targetPath, type, text, arg1, arg2, arg3, arg4, enable, listener);
    }

    public void updateConnectState(boolean isConnected) {
        // Forwards the link state to the wrapper.
        mYCBTSupportManager.updateConnectState(isConnected);
    }

    public void updateMtu(int mtu) {
        // Forwards the negotiated MTU to the wrapper.
        mYCBTSupportManager.updateMtu(mtu);
    }

}
