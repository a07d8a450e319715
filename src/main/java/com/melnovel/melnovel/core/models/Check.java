/*
 * Maps a device's hardware code to the ordered list of BLE commands used to drive it. Each Cmd
 * pairs a UUID and a CmdType step with either a raw unsigned payload or a CmdInterface callback
 * that builds its bytes at send time from a ParmsModel or the current user. Some codes get a list
 * built fresh on each call, while others get lists held by platform singletons or by CmdsYc, which
 * are shared between calls. An unmatched code yields an empty list.
 */
package com.melnovel.melnovel.core.models;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.CmdInterface;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.CmdsYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Holds a display name and a hardware code; only the code affects which commands are returned.
 */
public final class Check {
    public final String name;

    /**
     * Selects the command list in _getCmds; the switch unboxes it, so a null value throws
     * NullPointerException there.
     */
    public final Integer handwareCode;

    public Check(String name, Integer handwareCode) {
        this.name = name;
        this.handwareCode = handwareCode;
    }

    /// 指令集
    ///
    /// - Returns: 未加密的原始byte[]数组 和类型
    public List<Cmd> getCmds() {
        // Delegates to _getCmds, so each call runs the switch again and, for codes 1 and 25, reads
        // the clock again.
        return _getCmds();
    }

    /// 指令集
    ///
    /// - Returns: 未加密的原始byte[]数组 和类型
    private List<Cmd> _getCmds() {
        switch (handwareCode) {
            case 1:
            case 25:
                // 校时的各字段取自同一时刻
                Calendar now = Calendar.getInstance();
                // Arrays.asList gives a fixed-size list, so adding or removing entries throws. The
                // timing payload keeps the last two digits of the year through % 100 and adds 1 to
                // Calendar.MONTH because it counts from 0, so January goes out as 1.
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, ""),
                        // 校时: 年(两位) 月 日 时 分 秒
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{-86, 85, 10, 36, 1,
                                (byte) (now.get(Calendar.YEAR) % 100),
                                (byte) (now.get(Calendar.MONTH) + 1),
                                (byte) now.get(Calendar.DAY_OF_MONTH),
                                (byte) now.get(Calendar.HOUR_OF_DAY),
                                (byte) now.get(Calendar.MINUTE),
                                (byte) now.get(Calendar.SECOND)}, CmdType.timing, ""),
                        new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.history, ""),
                        // 按用户、类型和索引读取历史记录
                        new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.history, "", new CmdInterface() {
                            // This payload is built when send runs, so it uses the ParmsModel
                            // values of that moment, not those present when the list was made.
                            @Override
                            public void send(BleDevice device, BluetoothGattCharacteristic characteristic, ParmsModel model) {
                                // Takes bits 8 to 15 of the index, since >> binds tighter than &;
                                // index 300 (0x012C) gives 1, and bits above 16 are dropped.
                                Integer highByte = model.historyIndex.intValue() >> 8 & 0xff;
                                // Low eight bits: index 300 gives 44 (0x2C), sent right after the
                                // high byte.
                                Integer lowByte = Integer.valueOf(model.historyIndex.intValue() & 0xff);
                                // User, type and index come from ParmsModel, whose defaults are 1,
                                // 1 and 0; a null in any of them throws when unboxed.
                                device.send(new byte[]{-86, 85, 9, 34, 1, model.historyUser.byteValue(),
                                        model.historyType.byteValue(), 3, highByte.byteValue(), lowByte.byteValue()}, true);
                            }
                        })
                });

            // Codes 12, 15, 3, 4, 5, 6 and 9 carry only empty payloads, so their entries mark
            // steps by UUID and CmdType instead of supplying bytes.
            case 12:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.start, ""),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.pwd, ""),
                        new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            case 15:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.start, ""),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            // Returns the singleton's list itself, not a copy.
            case 32:
                return PlatformWl.getSingle().supportCmds;

            case 3:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.start, ""),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            case 4:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, ""),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, ""),
                        new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, ""),
                        new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            // The two entries differ only in UUID and description; both use step end.
            case 5:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "\u5207\u6362\u4e3a\u6444\u6c0f\u5ea6"),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "\u5207\u6362\u4e3a\u534e\u6c0f\u5ea6")
                });

            case 6:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.start, ""),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            case 7:
                // Collects the platform's list into a new list, so the caller gets its own list
                // while the Cmd objects stay shared.
                return PlatformHlw.getInstance().supportCmds.stream().collect(Collectors.toList());

            case 9:
                return Arrays.asList(new Cmd[] {
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.start, ""),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.pwd, ""),
                        new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            case 10:
                return Arrays.asList(new Cmd[] {
                        // 下发当前用户信息: 性别 年龄 身高 体重 吸烟
                        new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.setUser, "", new CmdInterface() {
                            @Override
                            public void send(BleDevice device, BluetoothGattCharacteristic characteristic, ParmsModel model) {
                                // Sex is lowered by one and floored at 0, so 1 becomes 0, 2
                                // becomes 1 and 0 stays 0; byteValue keeps only the low eight
                                // bits, so a height of 180 goes out as the bit pattern 0xB4.
                                byte[] bs = {-86, 85, 10, -100, 10,
                                        (byte) Math.max(Melnovel.getSingle().getCurrentUser().sex.intValue() - 1, 0),
                                        Melnovel.getSingle().getCurrentUser().age.byteValue(),
                                        Melnovel.getSingle().getCurrentUser().height.byteValue(),
                                        Melnovel.getSingle().getCurrentUser().weight.byteValue(), 1,
                                        Melnovel.getSingle().getCurrentUser().smoking.byteValue()};
                                // Unlike the other entries, this one signs the bytes with the Tmd
                                // platform's checker and writes them straight to the
                                // characteristic through the device's GATT instead of calling
                                // device.send.
                                characteristic.setValue(PlatformTmd.getSingle().getCheckSign().sign(bs));
                                device.getGatt().writeCharacteristic(characteristic);
                            }
                        }),
                        new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.start, ""),
                        new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.thp_result, ""),
                        new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.points_result, ""),
                        new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), new byte[]{}, CmdType.end, "")
                });

            // Codes 240 to 244 return static lists from CmdsYc directly, shared by every Check
            // instance.
            case 240:
                return CmdsYc.settingCmds;

            case 241:
                return CmdsYc.tempCmds;

            case 242:
                return CmdsYc.ecgCmds;

            case 243:
                return CmdsYc.syncCmds;

            case 244:
                return CmdsYc.sportCmds;

            default:
                // Unknown codes get an empty list rather than null, so callers can iterate without
                // checking.
                return Arrays.asList(new Cmd[0]);
        }
    }
}
