/*
 * Decodes one raw device frame into a map of string keys for a DecodeInterface callback, and
 * records the frame's CmdType as a side effect that getType reports afterwards. getDecodeData runs
 * decodeFields and then hands the map to the callback. decodeFields branches first on the command
 * byte at offset 3, for battery, time sync, history overview and single history record. Any other
 * command byte is resolved through the check code at offset 4 via LocalCheckEnum, and then by the
 * command byte again, with payload fields from offset 5 onward scaled into decimal strings and
 * error or message codes expanded by ErrorTmd and MessageTmd. A single history record embeds a
 * sub-result: it is wrapped in a new frame, decoded by a second DecodeTmd and published through
 * the Notify singleton before the outer callback runs. A frame too short for its branch ends with
 * type unknown and no callback.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.HistoryOverview;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Each instance wraps one frame, and getType reflects only what the last getDecodeData call set.
 */
public class DecodeTmd extends DecodeCmd {
    /**
     * Holds the decoded command type. It stays unknown until getDecodeData runs, and also when no
     * branch matches, when a Ch password frame is rejected, or when a read runs past the end of
     * the frame.
     */
    private CmdType _cmdType = CmdType.unknown;
    /**
     * The whole frame. Offset 3 is the command byte and offset 4 the check code. The payload
     * starts at offset 5, and a few branches also compare byte 2 against fixed values.
     */
    final byte[] raws;
    /**
     * Passed on to the nested decoder for history records and carried in the history notification.
     */
    final Device device;

    public DecodeTmd(Device device, byte[] raws) {
        this.raws = raws;
        this.device = device;
    }

    @Override
    public byte[] getRaw() {
        // Returns the array given to the constructor, not a copy, so both sides see the same
        // bytes.
        return this.raws;
    }

    @Override
    public CmdType getType() {
        // Meaningful only after getDecodeData, since decodeFields is what assigns the type.
        return _cmdType;
    }

    @Override
    public void getDecodeData(DecodeInterface di) {
        Map<String, Object> _cmdObj;
        try {
            _cmdObj = decodeFields();
        } catch (IndexOutOfBoundsException e) {
            // The reset is needed because most branches assign _cmdType before reading their
            // payload bytes. For example, a battery frame of only five bytes has already set
            // battery before reading byte 5 throws.
            _cmdType = CmdType.unknown;
            return;
        }
        // decodeFields returns null for rejected Ch password frames; they don't reach the callback.
        if (_cmdObj == null) return;

        // 回调对应解析信息
        di.callBack(_cmdObj);
    }

    /**
     * Returns the decoded map, or null only for a rejected Ch password frame. The map is created
     * here and, for history records, is also filled in by the nested decoder's callback before it
     * is returned.
     */
    private Map<String, Object> decodeFields() {
        // 对接收数据进行 index 分析，解析对应指令数据
        byte indexFlag = raws[3];
        // Masked to 0 to 255 before lookup, so a check code such as 0xF3 is not seen as negative.
        var check = (raws[4] & 0xFF);
        Map<String, Object> _cmdObj = new HashMap<>();

        // 处理 32 => 电量、 33 => 历史概览、34 => 历史、36 => 校时
        switch (indexFlag) {
            case 32: // 电量
                _cmdType = CmdType.battery;
                // The battery level is the single byte at offset 5, converted as a signed byte.
                _cmdObj.put("battery", this.raws[5] + "");
                break;
            case 36: // 校时结果
                _cmdType = CmdType.timing;
                // No payload is read. Any frame with command byte 36 yields the same success map
                // built by ErrorObj with code 0.
                _cmdObj.putAll(new ErrorObj(0, "校时成功", "校时成功").toMap());
                break;
            case 33: // 历史数据概览
                _cmdType = CmdType.history;
                var mNum = this.raws[5];
                List<HistoryOverview> ovs = new ArrayList<>();
                // mNum is a signed byte, so a count of 0x80 or more is negative and yields no
                // entries. The length test stops at the last user whose highest byte, 9 + 4i,
                // still lies inside the frame, so a truncated list is cut short instead of
                // throwing.
                for (int i = 0; i < mNum && 9 + i * 4 < this.raws.length; i++) {
                    // Each user takes four bytes: two for the first value and two for the second.
                    int index = i * 4;
                    // User i reads byte pairs starting at 6 + 4i and 8 + 4i; for i = 1 that is
                    // bytes 10-11 and 12-13.
                    var d0 = ByteTool.highLow(this.raws[6 + 1 + index], this.raws[6 + index]);
                    var d1 = ByteTool.highLow(this.raws[8 + 1 + index], this.raws[8 + index]);
                    // Users are labelled from 0, so the first entry is "用户 0".
                    ovs.add(new HistoryOverview("用户 " + i, d0, d1));
                }
                // Stored as a list of HistoryOverview objects, not as a string like the other
                // fields.
                _cmdObj.put("historyOV", ovs);
                break;
            case 34: // 当某用户单条历史数据
                _cmdType = CmdType.history;
                // The user number is the signed byte at offset 5.
                _cmdObj.put("machine_user", "用户 " + this.raws[5]);
                // The record index is built from bytes 6 and 7, with byte 7 passed first.
                _cmdObj.put("history_index", ByteTool.highLow(this.raws[6 + 1], this.raws[6]));
                var calendar = Calendar.getInstance();
                // Only the year is taken from this second Calendar. Month, day, hour, minute and
                // second come from bytes 9 to 13.
                var nowY = Calendar.getInstance().get(Calendar.YEAR);
                // The frame carries no year, so the current year is used. The meter counts months
                // from 1 (as the time sync sends them), Calendar.set from 0. Calendar is lenient by
                // default, so out-of-range fields roll over into the next unit instead of failing.
                calendar.set(nowY, this.raws[9] - 1, this.raws[9 + 1], this.raws[9 + 2], this.raws[9 + 3], this.raws[9 + 4]);
                calendar.set(Calendar.MILLISECOND, 0);
                var times = calendar.getTimeInMillis();// 毫秒
                // The value is epoch seconds in the default time zone. For example, bytes 9 to 13
                // of 3, 15, 8, 30, 0 give 15 March of the current year at 08:30:00 local time.
                var set = times / 1000; // 秒
                _cmdObj.put("history_timestrmp", set);
                try {
                    // 检测子结果
                    ByteArrayOutputStream checkStream = new ByteArrayOutputStream();
                    // The header puts 0x88 at offset 3 and this record's check code at offset 4.
                    // The nested decode therefore skips the outer cases and lands in the 0x88
                    // result case for that check, which reads its fields from offset 5, exactly
                    // where the sub-result bytes are appended.
                    var head = new byte[]{(byte) 0xAA, (byte) 0x55, 0x0C, (byte) 0x88, this.raws[4]};
                    checkStream.write(head); // 头部数据
                    // For check codes other than 0x01 and 0x0F the sub-result is empty and the
                    // nested frame is only five bytes. A result case that reads byte 5 or later
                    // then throws, the nested getDecodeData swallows it, and nothing is published.
                    checkStream.write(getSubResult());
                    byte[] check_raws = checkStream.toByteArray();
                    DecodeCmd checkTool = new DecodeTmd(device, check_raws);
                    // getDecodeData calls back synchronously. The notification is therefore sent
                    // before this method returns, and only when the nested decode completes and
                    // returns a map.
                    checkTool.getDecodeData(new DecodeInterface() {
                        @Override
                        public void callBack(Object obj) {
                            _cmdObj.put("check_data", obj);
                            // The notification carries a one-element list holding the outer map,
                            // whose "check_data" entry now holds the nested decode's map.
                            var bleHistoryData = new NotifyResp.BleHistoryData<>(device, new Check("历史记录", 0xF3), Arrays.asList(_cmdObj));
                            var notify = new NotifyResp<>(true, "获取成功", NotifyType.testHistory, bleHistoryData);
                            Notify.getSingle().onNext(notify);
                        }
                    });
                    checkStream.close();
                } catch (IOException e) {
                    // OutputStream.write(byte[]) declares IOException, so the checked exception
                    // must be handled; here it is wrapped and rethrown unchecked.
                    throw new RuntimeException(e);
                }
                // The same map is also returned, so the outer callback receives it after the
                // notification has gone out.
                break;
            default:
                var localCheck = LocalCheckEnum.fromCode(check);
                switch (localCheck) {
                    case Pb -> { //肺功能检测
                        _cmdObj.put("check", LocalCheckEnum.Pb.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Pb.getCode()));
                        // If none of the inner cases below matches, the map still carries "check"
                        // and "checkCode" and is passed to the callback with the type left
                        // unknown. The same holds for every check branch.
                        switch (indexFlag & 0xFF) {
                            case 0x81 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x9C -> { //标准是预测值
                                _cmdType = CmdType.standard;
                                // Each field is a 16-bit value built from the byte pair, with the
                                // later byte passed first. Most are divided by 100, so a raw value
                                // of 300 gives "3.0".
                                _cmdObj.put("fvcPredict", String.valueOf((double) (ByteTool.highLow(this.raws[6], this.raws[5])) / 100));
                                _cmdObj.put("fev1Predict", String.valueOf((double) (ByteTool.highLow(this.raws[8], this.raws[7])) / 100));
                                // The ratio is divided by 10 instead, so a raw value of 825 gives
                                // "82.5".
                                _cmdObj.put("fev1FvcPredict", String.valueOf(((double) ByteTool.highLow(this.raws[10], this.raws[9])) / 10));
                                _cmdObj.put("pefPredict", String.valueOf(((double) ByteTool.highLow(this.raws[12], this.raws[11])) / 100));
                                _cmdObj.put("fef25Predict", String.valueOf(((double) ByteTool.highLow(this.raws[14], this.raws[13])) / 100));
                                _cmdObj.put("fef50Predict", String.valueOf(((double) ByteTool.highLow(this.raws[16], this.raws[15])) / 100));
                                _cmdObj.put("fef75Predict", String.valueOf(((double) ByteTool.highLow(this.raws[18], this.raws[17])) / 100));
                                _cmdObj.put("fef2575Predict", String.valueOf(((double) ByteTool.highLow(this.raws[20], this.raws[19])) / 100));
                            }
                            case 0xD4 -> { //结果是测量值
                                _cmdType = CmdType.result;
                                _cmdObj.put("fvc", String.valueOf((double) (ByteTool.highLow(this.raws[6], this.raws[5])) / 100));// 用力肺活量
                                _cmdObj.put("fev1", String.valueOf((double) (ByteTool.highLow(this.raws[8], this.raws[7])) / 100));// 一秒用力呼气容积值
                                _cmdObj.put("fev1Fvc", String.valueOf(((double) ByteTool.highLow(this.raws[10], this.raws[9])) / 10));
                                _cmdObj.put("pef", String.valueOf(((double) ByteTool.highLow(this.raws[12], this.raws[11])) / 100));
                                _cmdObj.put("fef25", String.valueOf(((double) ByteTool.highLow(this.raws[14], this.raws[13])) / 100));
                                _cmdObj.put("fef50", String.valueOf(((double) ByteTool.highLow(this.raws[16], this.raws[15])) / 100));
                                _cmdObj.put("fef75", String.valueOf(((double) ByteTool.highLow(this.raws[18], this.raws[17])) / 100));
                                _cmdObj.put("fef2575", String.valueOf(((double) ByteTool.highLow(this.raws[20], this.raws[19])) / 100));
                            }
                            case 213, 214 -> {
                                // A 213 or 214 frame holds several sub-frames, and each one starts
                                // with AA 55.
                                ArrayList<byte[]> splits = ByteTool.splitWithPrefix(this.raws, new byte[]{(byte) 0xaa, (byte) 0x55});
                                // If splitting yields an empty list, remove(0) throws
                                // IndexOutOfBoundsException, and getDecodeData turns that into an
                                // unknown frame.
                                splits.remove(0); // 删除评分头
                                var ps = new ArrayList<Integer>();
                                var ts = new ArrayList<Integer>();
                                var ss = new ArrayList<Double>();
                                var grs = new ArrayList<Double>();
                                for (var split : splits) {
                                    // Only 16-byte sub-frames carry a point, and shorter or longer
                                    // pieces are skipped. Sub-frames whose own command byte is
                                    // 0xD5 are skipped as well.
                                    if (split.length == 16) {
                                        if (split[3] != (byte) 0xd5) {
                                            var point = ByteTool.highLow(split[6], split[5]);
                                            // Time is a 24-bit value with byte 7 lowest and byte 9
                                            // highest, then divided as integers. For example,
                                            // 0x20, 0x4E, 0x00 is 20000, which gives 2, and any
                                            // remainder is dropped.
                                            var time = (((split[9] & 0xff) << 16) | ((split[8] & 0xff) << 8) | (split[7] & 0xff)) / 10000;
                                            // Speed and capacity are both divided by 1000, so a
                                            // raw value of 1500 gives "1.5".
                                            var speed = ((double) ByteTool.highLow(split[11], split[10])) / 1000;
                                            var gr = ((double) ByteTool.highLow(split[13], split[12])) / 1000;
                                            ps.add(point);
                                            ts.add(time);
                                            ss.add(speed);
                                            grs.add(gr);
                                        }
                                    }
                                }
                                // The four lists are filled together, so position n in each joined
                                // string belongs to the same point. With no points every value is
                                // an empty string.
                                _cmdObj.put("point", ps.stream().map(String::valueOf).collect(Collectors.joining(",")));
                                _cmdObj.put("times", ts.stream().map(String::valueOf).collect(Collectors.joining(",")));
                                _cmdObj.put("speed", ss.stream().map(String::valueOf).collect(Collectors.joining(",")));
                                _cmdObj.put("capacity", grs.stream().map(String::valueOf).collect(Collectors.joining(",")));
                                // The type is set only after the loop, so a frame that throws
                                // inside the loop is still reset to unknown.
                                _cmdType = CmdType.points_result;
                            }
                            case 155 -> { // 测量 的 温湿度气压
                                _cmdType = CmdType.thp_result;
                                // Each of the three values is divided by 10, so a raw value of 253
                                // gives "25.3".
                                _cmdObj.put("temp", String.valueOf(((double) ByteTool.highLow(this.raws[6], this.raws[5])) / 10)); // 环境温度
                                _cmdObj.put("humidity", String.valueOf(((double) ByteTool.highLow(this.raws[8], this.raws[7])) / 10)); // 环境湿度
                                _cmdObj.put("pressure", String.valueOf(((double) ByteTool.highLow(this.raws[10], this.raws[9])) / 10)); // 环境气压
                            }
                        }
                    }
                    case Ox -> { // 血氧
                        _cmdObj.put("check", LocalCheckEnum.Ox.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Ox.getCode()));
                        switch (indexFlag & 0xFF) {
                            case 0x81 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x88 -> { // 检测结果上传
                                _cmdType = CmdType.result;
                                // The oxygen value and pulse rate are single bytes at offsets 9
                                // and 8.
                                _cmdObj.put("spoz", String.valueOf(this.raws[9])); // 血氧值
                                _cmdObj.put("prBpm", String.valueOf(this.raws[8])); // 脉律
                                // The perfusion index is the 16-bit value from bytes 6 and 7
                                // divided by 10, so 45 gives "4.5".
                                _cmdObj.put("pi", String.valueOf(((double) ByteTool.highLow(this.raws[7], this.raws[6])) / 10)); // 灌注指数
                            }
                        }
                    }
                    case Bp -> { // 血压
                        _cmdObj.put("check", LocalCheckEnum.Bp.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Bp.getCode()));
                        switch (indexFlag & 0xFF) {
                            case 0x87 -> { // 倒计时
                                _cmdType = CmdType.countDown;
                                // The pressure is not scaled, and the heart rate is the single
                                // byte at offset 7.
                                _cmdObj.put("press", String.valueOf((ByteTool.highLow(this.raws[6], this.raws[5])))); // 压力数据
                                _cmdObj.put("heart", String.valueOf(this.raws[7])); // 心率数据
                            }
                            case 0x88 -> { // 检测结果
                                // 判断结果是错误,  this.raws[6] + this.raws[7] + this.raws[8] + this.raws[9] 想加为 0
                                if ((this.raws[6] + this.raws[7] + this.raws[8] + this.raws[9]) == 0) {
                                    // For an error frame, byte 5 holds the code looked up in
                                    // ErrorTmd.
                                    var errCode = (int) this.raws[5];
                                    _cmdType = CmdType.error;
                                    _cmdObj.putAll(ErrorTmd.getError(localCheck, errCode));
                                } else {
                                    _cmdType = CmdType.result;
                                    // The anonymous HashMap subclass only builds the entries.
                                    // putAll copies them into _cmdObj.
                                    _cmdObj.putAll(new HashMap<String, String>() {{
                                        put("systolic", String.valueOf(ByteTool.highLow(raws[6], raws[5]))); // 收缩压
                                        put("diastolic", String.valueOf(raws[7] & 0xff)); // 舒张压
                                        put("pulse", String.valueOf(raws[8] & 0xff)); // 脉率
                                        // "true" only when byte 9 is exactly 1, and "false" for
                                        // any other value.
                                        put("heartAnomaly", String.valueOf((1 == raws[9]))); // 心脏异常
                                    }});
                                }
                            }
                        }
                    }
                    case Ub -> { //尿试纸
                        _cmdObj.put("check", LocalCheckEnum.Ub.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Ub.getCode()));
                        switch (indexFlag & 0xFF) {
                            case 0x0A -> { //检测结果提示
                                _cmdType = CmdType.message;
                                // Byte 5 is the message code passed to MessageTmd.
                                _cmdObj.putAll(MessageTmd.getMsg(localCheck, (int) this.raws[5]));
                            }
                            case 0x0C -> {  //错误代码提示
                                // The error code is masked to 0 to 255 before lookup.
                                var errCode = this.raws[5] & 0xFF;
                                _cmdType = CmdType.error;
                                _cmdObj.putAll(ErrorTmd.getError(localCheck, errCode));
                            }
                            case 0x81 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x87 -> { // 倒计时提示
                                _cmdType = CmdType.countDown;
                                // The countdown value is the byte at offset 5.
                                _cmdObj.put("value", String.valueOf(this.raws[5])); // 数据值
                            }
                            case 0x88 -> { // 检测结果
                                _cmdType = CmdType.result;
                                // Bytes 5 to 18 each hold one test pad's reading, stored unscaled
                                // in frame order.
                                _cmdObj.put("leu", String.valueOf(this.raws[5])); // 白细胞
                                _cmdObj.put("nit", String.valueOf(this.raws[6]));  // 亚硝酸盐
                                _cmdObj.put("ubg", String.valueOf(this.raws[7]));  // 尿胆原
                                _cmdObj.put("pro", String.valueOf(this.raws[8]));  // 蛋白质
                                _cmdObj.put("ph", String.valueOf(this.raws[9]));   //ph 值
                                _cmdObj.put("bld", String.valueOf(this.raws[10])); // 红细胞
                                _cmdObj.put("sg", String.valueOf(this.raws[11]));  // 比重
                                _cmdObj.put("ket", String.valueOf(this.raws[12])); // 酮体
                                _cmdObj.put("vc", String.valueOf(this.raws[13]));  // VC
                                _cmdObj.put("glu", String.valueOf(this.raws[14])); // 葡萄糖
                                _cmdObj.put("bil", String.valueOf(this.raws[15])); // 胆红素
                                _cmdObj.put("ma", String.valueOf(this.raws[16]));  // 微量白蛋白
                                _cmdObj.put("cr", String.valueOf(this.raws[17]));  // 肌酐
                                _cmdObj.put("ca", String.valueOf(this.raws[18]));  // 钙离子

                            }
                        }
                    }
                    case To, Tot -> {
                        // To and Tot share To's display name, and only "checkCode" tells them
                        // apart.
                        _cmdObj.put("check", LocalCheckEnum.To.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(localCheck == LocalCheckEnum.To ? LocalCheckEnum.To.getCode() : LocalCheckEnum.Tot.getCode()));
                        // Indices 1 to 3 line up with the strip list "64", "80", "16" used below,
                        // so index 2 means strip 80 and 血酮.
                        var keys = Arrays.asList("", "尿酸", "血酮", "血糖");
                        // Looks up a name by strip type. A type outside 0x10, 0x40 and 0x50 stores
                        // null as "stripName".
                        var keyS = Map.of(0x10, "血糖", 0x40, "尿酸", 0x50, "血酮");

                        switch (indexFlag & 0xFF) {
                            case 0x81 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x83 -> { // 插卡
                                var barCode = this.raws[8];
                                var errIndex = this.raws[7];
                                // Despite its name, codeHex is the decimal string of the 16-bit
                                // value. A four-digit code loses its first digit, so 1234 becomes
                                // "234", and codes of other lengths are kept whole.
                                var codeHex = (ByteTool.highLow(this.raws[6], this.raws[5])).toString();
                                var code = codeHex.length() == 4 ? codeHex.substring(1) : codeHex;
                                _cmdObj.put("code", code);

                                // When byte 8 is 1, the strip is identified by byte 7 as an index
                                // rather than by a type byte.
                                if (barCode == 0x01) { // 如果是条形码读取错误
                                    if (errIndex > 3) {
                                        _cmdType = CmdType.unknown;
                                    } else {
                                        _cmdType = CmdType.join;
                                        // An index of 0 stores empty strip and name strings. A
                                        // negative index makes List.get throw, and the frame ends
                                        // as unknown.
                                        _cmdObj.put("strip", Arrays.asList("", "64", "80", "16").get(errIndex)); // 试纸类型 64、80、16
                                        _cmdObj.put("stripName", errIndex > 3 ? "QC卡" : keys.get(errIndex)); // 称呼
                                    }
                                } else {
                                    _cmdObj.put("strip", String.valueOf(barCode)); // 试纸类型 64、80、16
                                    _cmdObj.put("stripName", keyS.get((int) barCode)); // 称呼
                                    // Expiry is tested before repeat insertion, so a barCode of 0
                                    // reports expiry even when byte 7 is 1.
                                    if (barCode == 0) { // 如果卡过期
                                        _cmdType = CmdType.error;
                                        _cmdObj.putAll(ErrorTmd.getError(localCheck, 0x17));//  23 卡过期
                                    } else if (errIndex == 1) { // 如果重复插入
                                        _cmdType = CmdType.error;
                                        _cmdObj.putAll(ErrorTmd.getError(localCheck, 0x18));// 24 重复插卡
                                    } else {
                                        _cmdType = CmdType.join;
                                    }
                                }
                            }
                            case 0x87 -> { // 倒计时
                                var time = this.raws[5];
                                var stripType = this.raws[6];

                                _cmdType = CmdType.countDown;
                                _cmdObj.put("value", String.valueOf(time));
                                _cmdObj.put("strip", String.valueOf(stripType)); // 试纸类型 64、80、16
                                _cmdObj.put("stripName", keyS.get((int) stripType)); // 称呼
                            }
                            case 0x88 -> { // 检测结果
                                _cmdType = CmdType.result;
                                var type = this.raws[12] & 0xFF;
                                // The raw reading is the 16-bit value from bytes 7 and 8.
                                var condition = (double) (ByteTool.highLow(this.raws[8], this.raws[7])).intValue();
                                // Strip 0x40 gives condition/100*60, so 500 gives 300.0. Strip
                                // 0x50 gives condition/10/10.4, so 104 gives 1.0. Any other strip
                                // gives condition/18, so 90 gives 5.0.
                                var values = type == 0x40 ? (condition / 100) * 60 : ((type == 0x50) ? ((condition / 10) / 10.4) : (condition / 18));
                                _cmdObj.put("code", String.valueOf(ByteTool.highLow(this.raws[6], this.raws[5]))); // 条码值
                                _cmdObj.put("value", String.valueOf(values));  // 数据值 (原始 mg/dL)转为 mmol/L
                                _cmdObj.put("temp", String.valueOf(ByteTool.highLow(this.raws[10], this.raws[9]))); // 温度值
                                // Stored as a decimal string of the signed byte, so 0x40 gives
                                // "64".
                                _cmdObj.put("strip", String.valueOf((this.raws[12]))); // 试纸类型
                                _cmdObj.put("stripName", keyS.get((int) this.raws[12])); // 称呼
                            }
                            case 0x89 -> { // 拔出试纸消息提示
                                _cmdType = CmdType.pullOut;
                                _cmdObj.put("strip", String.valueOf(this.raws[5])); // 试纸类型
                                _cmdObj.put("stripName", keyS.get((int) this.raws[5])); // 称呼
                            }
                            case 0x8b -> { // 错误
                                _cmdObj.put("strip", String.valueOf(this.raws[8])); // 试纸类型
                                _cmdObj.put("stripName", keyS.get((int) this.raws[8])); // 称呼
                                // Byte 7 is the error code and byte 8 the strip type.
                                _cmdObj.putAll(ErrorTmd.getError(localCheck, (int) this.raws[7]));
                                _cmdType = CmdType.error;
                            }
                            case 0x8d -> { // 密码
                                _cmdType = CmdType.pwd;
                                // Byte 2 decides between the short password form and the longer
                                // two-dimensional barcode forms.
                                var length = this.raws[2];
                                if (length > 0x07) { // 二维条码数据
                                    // This branch replaces the "check" and "checkCode" written
                                    // above with Gh's, while the type stays pwd.
                                    if (length == 0x35 && this.raws[5] == (byte) 0xD4) {  // 糖化血红蛋白条码
                                        _cmdObj.put("check", LocalCheckEnum.Gh.getZhName());
                                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Gh.getCode()));
                                        _cmdObj.put("code", String.valueOf(ByteTool.highLow(this.raws[7], this.raws[6]))); // 条码 xxx
                                    } else if (length == 0x4D && this.raws[5] == 0x20 && this.raws[6] == 0x00 && this.raws[7] == 0x00 && this.raws[8] == 0x00 && this.raws[9] == (byte) 0xC0) {  // 血脂条码
                                        _cmdObj.put("check", LocalCheckEnum.Bf.getZhName());
                                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Bf.getCode()));
                                        var _code = String.valueOf((ByteTool.highLow(this.raws[25], this.raws[24])));
                                        // Only the last four digits are kept, so 12345 becomes
                                        // "2345".
                                        _cmdObj.put("code", _code.length() > 4 ? _code.substring(_code.length() - 4) : _code); // 条码 xxxx
                                    } else { // 其它二维条码数据格式以后再定
                                        // An unrecognised long form still returns the map, with
                                        // To's check fields and no code.
                                        _cmdType = CmdType.unknown;
                                    }
                                } else {
                                    _cmdObj.put("code", String.valueOf(ByteTool.highLow(this.raws[6], this.raws[5])));
                                    // Byte 7 selects the strip: 1 gives 0x40, 2 gives 0x50, and
                                    // any other value falls back to 0x10.
                                    var stripIndex = (int) this.raws[7];
                                    var strip = 0x10;
                                    if (stripIndex == 1) {
                                        strip = 0x40;
                                    } else if (stripIndex == 2) {
                                        strip = 0x50;
                                    }
                                    _cmdObj.put("strip", String.valueOf(strip)); // 试纸类型 64、80、16
                                    _cmdObj.put("stripName", keyS.get(strip)); // 称呼
                                }
                            }
                            case 0x80 -> { // 唤醒成功
                                _cmdType = CmdType.wakeup;
                            }
                        }
                    }
                    case Bf -> { // 血脂
                        _cmdObj.put("check", LocalCheckEnum.Bf.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Bf.getCode()));
                        switch (indexFlag & 0xFF) {
                            case 0x81 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x84 -> { // 条码数据
                                _cmdType = CmdType.pwd;
                                var flag = this.raws[5];
                                // Byte 5 selects the barcode sub-form. Flag 0x21 carries no code
                                // and only marks code index 2.
                                if (flag == 0x21) {
                                    _cmdObj.put("codeIndex", "2");
                                } else if (flag == 0x30) {
                                    var codeHex = (ByteTool.highLow(this.raws[7], this.raws[6])).toString();
                                    // Only five-digit codes lose their first digit here, so 12345
                                    // becomes "2345" while 1234 is kept whole.
                                    _cmdObj.put("code", codeHex.length() > 4 ? codeHex.substring(1) : codeHex);
                                } else if (flag == 0x20) {
                                    _cmdType = CmdType.message;
                                    // Flag 0x20 is reported as a message using ErrorTmd code 6,
                                    // not as an error.
                                    _cmdObj.putAll(ErrorTmd.getError(localCheck, 6));
                                } else {
                                    _cmdType = CmdType.unknown;
                                }
                            }
                            case 0x85 -> { // 提示
                                // Hints are looked up in ErrorTmd, like errors, but typed as
                                // message.
                                _cmdObj.putAll(ErrorTmd.getError(localCheck, this.raws[5] & 0xFF));
                                _cmdType = CmdType.message;
                            }
                            case 0x86 -> { // 消息
                                // Only frames with byte 2 equal to 0x0B are decoded. Others keep
                                // the type unknown and carry just the check fields.
                                if (this.raws[2] == 0x0B) {
                                    _cmdType = CmdType.message;
                                    _cmdObj.putAll(MessageTmd.getMsg(localCheck, this.raws[5] & 0xFF));
                                }
                            }
                            case 0x87 -> { // 倒计时 / 提示 / 错误
                                var code = this.raws[5] & 0xFF;
                                // Byte 5 is split by range: 252 to 255 are errors, 250 and 251 are
                                // messages, and 0 to 249 are countdown values, so 30 gives
                                // countdown "30".
                                if (code > 251) {
                                    _cmdObj.putAll(ErrorTmd.getError(localCheck, code));
                                    _cmdType = CmdType.error;
                                } else if (code != 250 && code != 251) {
                                    _cmdType = CmdType.countDown;
                                    _cmdObj.put("value", String.valueOf(this.raws[5]));
                                } else {
                                    _cmdType = CmdType.message;
                                    _cmdObj.putAll(ErrorTmd.getError(localCheck, code));
                                }
                            }
                            case 0x88 -> { // 检测结果
                                _cmdType = CmdType.result;
                                // Unlike most fields here, the lower-offset byte of each pair is
                                // passed first. Each value is divided by 100.
                                _cmdObj.put("hdl", String.valueOf(((double) ByteTool.highLow(this.raws[21], this.raws[22])) / 100));
                                _cmdObj.put("tg", String.valueOf(((double) ByteTool.highLow(this.raws[23], this.raws[24])) / 100));
                                _cmdObj.put("tc", String.valueOf(((double) ByteTool.highLow(this.raws[25], this.raws[26])) / 100));
                                _cmdObj.put("tc_hdl", String.valueOf(((double) ByteTool.highLow(this.raws[27], this.raws[28])) / 100));
                                _cmdObj.put("ldl", String.valueOf(((double) ByteTool.highLow(this.raws[29], this.raws[30])) / 100));
                            }
                            case 0x89 -> { // 错误
                                _cmdObj.putAll(ErrorTmd.getError(localCheck, this.raws[5] & 0xFF));
                                _cmdType = CmdType.error;
                            }
                        }
                    }
                    case Tp -> {
                        _cmdObj.put("check", LocalCheckEnum.Tp.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Tp.getCode()));
                        switch (indexFlag & 0xFF) {
                            case 0x81 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x80 -> { // 检测结果
                                _cmdType = CmdType.result;
                                _cmdObj.put("check", LocalCheckEnum.Tp.getZhName());
                                // Bytes 5 and 6 are passed in frame order, the lower offset first.
                                var value = ByteTool.highLow(this.raws[5], this.raws[6]);
                                // The top bit is cleared before scaling, so 0x8123 becomes 0x0123,
                                // which is 291 and gives "2.91".
                                _cmdObj.put("value", String.valueOf((value & ~0x8000) / 100.0));
                                // Six fixed values mark an error. The error map is merged in, and
                                // the scaled "value" entry stays in the map.
                                if (Arrays.asList(17761, 17762, 21617, 21618, 21844, 21845).contains(value)) {
                                    _cmdType = CmdType.error;
                                    _cmdObj.putAll(ErrorTmd.getError(localCheck, value));
                                }
                            }
                        }
                    }
                    case DDevice -> {
                        _cmdObj.put("check", LocalCheckEnum.DDevice.getZhName());
                        // No command byte is examined for this check, so the type stays unknown
                        // and only the check fields are returned.
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.DDevice.getCode()));
                    }
                    case Gh -> { // 糖化血红蛋白
                        _cmdObj.put("check", LocalCheckEnum.Gh.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Gh.getCode()));
                        switch (indexFlag & 0xFF) {
                            // Both command bytes are treated as the start of a test.
                            case 0x81, 0x83 -> { // 开始检测
                                _cmdType = CmdType.start;
                            }
                            case 0x0C -> {  //检测结果提示
                                _cmdType = CmdType.message;
                                _cmdObj.putAll(MessageTmd.getMsg(localCheck, this.raws[5] & 0xFF));
                            }
                            case 0x84 -> { // 条码数据
                                _cmdType = CmdType.pwd;
                                var codeHex = (ByteTool.highLow(this.raws[7], this.raws[6])).toString();
                                var code = codeHex.length() > 4 ? codeHex.substring(1) : codeHex;
                                _cmdObj.put("code", code);
                            }
                            case 0x87 -> { // 倒计时提示
                                _cmdType = CmdType.countDown;
                                _cmdObj.put("value", String.valueOf(this.raws[5] & 0xFF)); // 数据值
                            }
                            case 0x86 -> {
                                _cmdType = CmdType.result;
                                // The bytes are reversed and then read by a big-endian ByteBuffer,
                                // so frame bytes 5 to 8 are taken as a little-endian IEEE 754
                                // float.
                                var nGSP = new byte[]{
                                        this.raws[8],
                                        this.raws[7],
                                        this.raws[6],
                                        this.raws[5],
                                };

                                Float ngspAvg = ByteBuffer.wrap(nGSP).getFloat();

                                var ifcc = new byte[]{
                                        this.raws[12],
                                        this.raws[11],
                                        this.raws[10],
                                        this.raws[9],
                                };

                                // Bytes 9 to 12 are read the same way.
                                Float ifccAvg = ByteBuffer.wrap(ifcc).getFloat();
                                _cmdObj.put("ngsp", ngspAvg.toString()); // 糖化血红蛋白
                                _cmdObj.put("ifcc", ifccAvg.toString()); // 糖化血红蛋白
                            }
                        }
                    }
                    case Ch -> {
                        _cmdObj.put("check", LocalCheckEnum.Ch.getZhName());
                        _cmdObj.put("checkCode", String.valueOf(LocalCheckEnum.Ch.getCode()));
                        switch (indexFlag & 0xFF) {
                            case 0x81 -> {
                                _cmdType = CmdType.start; // 开始
                            }
                            case 0x84 -> { // 设备初始化密码
                                // The early return happens before _cmdType is assigned, so getType
                                // stays unknown for rejected frames.
                                if (this.raws[5] != 0x30) return null;
                                _cmdType = CmdType.pwd;
                                // Bytes 3 to 7 are decoded as UTF-8. trim removes leading and
                                // trailing characters up to U+0020, including NUL padding.
                                var stripName = new String(Arrays.copyOfRange(this.raws, 3, 8), StandardCharsets.UTF_8).trim();
                                _cmdObj.put("code", String.valueOf(ByteTool.highLow(this.raws[7], this.raws[6])));
                                _cmdObj.put("stripName", stripName);
                            }
                            case 0x88 -> { // 测量结果
                                _cmdType = CmdType.result;
                                // Takes the 36 bytes from offset 25. A frame shorter than 61 bytes
                                // is padded with zeros by copyOfRange, and one shorter than 25
                                // bytes throws.
                                var byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(this.raws, 25, 61));
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                // The layout is a little-endian float at 25 to 28, the strip at
                                // 29, the unit at 30 and a 16-byte name at 31 to 46. The remaining
                                // bytes are not read.
                                double value = byteBuffer.getFloat();
                                var strip = (int) byteBuffer.get();
                                var unit = (int) byteBuffer.get();
                                byte[] stripNameBytes = new byte[16];
                                byteBuffer.get(stripNameBytes);
                                var stripName = new String(stripNameBytes, StandardCharsets.UTF_8).trim();
                                _cmdObj.put("value", String.valueOf(value));  // 测试值
                                _cmdObj.put("unit", String.valueOf(unit));  // 单位
                                _cmdObj.put("strip", String.valueOf(strip)); // 试纸类型
                                _cmdObj.put("stripName", stripName); // 称呼
                            }
                            case 0x89 -> { // 错误 / 提示
                                var code = (this.raws[5] & 0xFF);
                                // Codes 0x9A and above are errors and lower codes are messages,
                                // and both are looked up in ErrorTmd.
                                if (code >= 0x9A) {
                                    _cmdType = CmdType.error;
                                } else {
                                    _cmdType = CmdType.message;
                                }
                                _cmdObj.putAll(ErrorTmd.getError(localCheck, code));
                            }
                            case 0x8A -> { // 温度传输
                                _cmdType = CmdType.thp_result;
                                // The temperature is the unscaled 16-bit value from bytes 5 and 6.
                                _cmdObj.put("temp", String.valueOf(ByteTool.highLow(this.raws[6], this.raws[5])));  // 温度 测试值  不需要任何处理
                            }
                        }
                    }
                    // An unmatched check code leaves the map empty, and the callback receives it
                    // with the type unknown.
                    default -> {

                    }
                }
        }

        // The map is returned even when no inner case matched, so the callback can receive a map
        // that carries only the check fields.
        return _cmdObj;
    }


    /**
     * Returns the sub-result embedded in a history record, chosen by the check code at offset 4.
     * Code 0x01 takes 8 bytes, 0x0F takes 5 bytes, and any other code gets an empty array.
     */
    private byte[] getSubResult() {
        var len = 0;
        if (raws[4] == 0x01) {
            len = 8;
        } else if (raws[4] == 0x0F) {
            len = 5;
        } else {
            return new byte[0];
        }
        var subResult = new byte[len];
        // The copy starts at offset 14, so the frame needs at least 22 or 19 bytes. A shorter
        // frame throws, and the outer getDecodeData turns that into an unknown frame with no
        // notification.
        System.arraycopy(this.raws, 14, subResult, 0, len);//数组拷贝
        return subResult;
    }
}
