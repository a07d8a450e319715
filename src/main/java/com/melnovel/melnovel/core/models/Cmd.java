/*
 * Immutable description of one BLE command: target UUID, step, description, raw unsigned payload,
 * whether a reply is expected, and an optional callback that sends it.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.CmdInterface;

import java.util.UUID;

public final class Cmd {

///  必须输入
///
/// - Parameters:
///   - id: 使用哪个设备
///   - desc: 指令中文意思
///   - step: 流程名 默认配置好了
///   - unsign: 基础数据 为了方便签名使用
///   - canResp: 是否需要返回值
     public Cmd(UUID id, String desc, CmdType step, byte[] unsign, boolean canResp) {
         this.id = id;

         this.desc = desc;

         this.step = step;

         this.unsign = unsign;

         this.canResp = canResp;

         // Only the callback constructor sets customAction, so null here marks a plain payload
         // command.
         customAction = null;
     }

    /**
     * Payload form: no reply is expected and no callback is set.
     */
    public Cmd(UUID id, byte data[], CmdType step, String desc) {
        this.id = id;

        this.desc = desc;

        this.step = step;

        unsign = data;

        canResp = false;

        customAction = null;
    }

    /**
     * Callback form: the payload is an empty array, leaving all bytes to the CmdInterface.
     */
    public Cmd(UUID id, CmdType step, String desc, CmdInterface obj) {
        this.id = id;

        this.desc = desc;

        this.step = step;

        unsign = new byte[]{};

        canResp = false;

        customAction = obj;
    }

    /// 设备服务ID 例如00000000-0000-0000-0000-000000008888
     public final UUID id;

    /// 描述
     public final String desc;

    /// 指令名 所属大阶段 例如 start
     public final CmdType step;

    /// 未经处理的源数据
     public final byte[] unsign;

     /// 指令可回复
     final boolean canResp;

    // 自定义指令
     public final CmdInterface customAction;
}
