/*
 * A decoded incoming command that exposes its raw bytes and type, and hands its parsed data to a
 * callback.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;

public abstract class DecodeCmd {
    public abstract byte[] getRaw();
    public abstract CmdType getType();
    public abstract void getDecodeData(DecodeInterface onNext);
}
