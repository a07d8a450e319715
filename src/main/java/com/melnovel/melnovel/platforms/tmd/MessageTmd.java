/*
 * Turns a device status code into a message map: the LocalCheckEnum type picks one of three fixed
 * tables and the code is looked up in it. Each ErrorObj pairs the code with a status text and a
 * suggested action, and toMap converts the chosen entry.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

final class MessageTmd {
    final private static HashMap<Integer, ErrorObj> dripMessages = new HashMap<Integer, ErrorObj>() {{
        put(0, new ErrorObj(0, "正在等待滴血", "请滴血"));
        put(1, new ErrorObj(1, "正在检测滴血量", "正在测量检测血液中"));
        put(2, new ErrorObj(2, "滴血完成", "请等待测量反馈"));
        put(3, new ErrorObj(3, "滴血不足（血脂）", "请重新滴血"));
    }};
    final private static HashMap<Integer, ErrorObj> selfCheckMessages = new HashMap<Integer, ErrorObj>() {{
        put(1, new ErrorObj(1, "自检完成", "请继续操作"));
    }};
    final private static HashMap<Integer, ErrorObj> cartridgeMessages = new HashMap<Integer, ErrorObj>() {{
        // Cartridge codes run from 0x61 to 0x69, unlike the small indexes starting at 0 or 1 in
        // the other two tables.
        put(0x61, new ErrorObj(0x61, "插入检测卡", "请插入检测卡"));
        put(0x62, new ErrorObj(0x62, "请求校准信息", "请请求校准信息"));
        put(0x63, new ErrorObj(0x63, "添加缓冲液A", "请添加缓冲液A"));
        put(0x64, new ErrorObj(0x64, "添加血样", "请添加血样"));
        put(0x65, new ErrorObj(0x65, "添加缓冲液B", "请添加缓冲液B"));
        put(0x66, new ErrorObj(0x66, "缓冲液A已加入", "请缓冲液A已加入"));
        put(0x67, new ErrorObj(0x67, "血样正在添加", "请血样正在添加"));
        put(0x68, new ErrorObj(0x68, "血样添加完成", "请血样添加完成"));
        put(0x69, new ErrorObj(0x69, "缓冲液B已加入", "请缓冲液B已加入"));
    }};

    static HashMap getMsg(LocalCheckEnum type, Integer msg) {
        // Built on every call, so an unknown code, or a type with no table, still yields a map
        // that echoes the given code with an unknown-message text.
        ErrorObj other = new ErrorObj(msg, "未知信息", "无操作建议");
        switch (type) {
            case Bf:
                return dripMessages.getOrDefault(msg, other).toMap();
            case Ub:
                return selfCheckMessages.getOrDefault(msg, other).toMap();
            case Gh:
                return cartridgeMessages.getOrDefault(msg, other).toMap();
            default:
                return other.toMap();
        }
    }
}
