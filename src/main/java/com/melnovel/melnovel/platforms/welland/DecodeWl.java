/*
 * Wraps a ready-made string map as a result-type decoded command, handing that map to the callback
 * as is.
 */
package com.melnovel.melnovel.platforms.welland;

import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;

import java.util.HashMap;

public class DecodeWl extends DecodeCmd {

    private final HashMap<String, String> _decodeObj ;


    public DecodeWl(HashMap<String,String> decodeObj) {
        this._decodeObj = decodeObj;
    }

    @Override
    public CmdType getType() {
        return CmdType.result;
    }

    @Override
    public void getDecodeData(DecodeInterface cb) {
        cb.callBack(_decodeObj);
    }

    @Override
    public byte[] getRaw() {
        // An empty array rather than null, so callers reading the raw bytes get a length of zero.
        return new byte[0];
    }
}
