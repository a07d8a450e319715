/*
 * Maps numeric result codes to ErrorObj entries that hold the code and two message strings, so a
 * reply code can be turned into its messages.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import com.melnovel.melnovel.core.models.ErrorObj;

import java.util.HashMap;

class ErrorYc {
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass, filled once when the class
     * loads; get on a code not listed, such as 2, returns null.
     */
    public static HashMap<Integer, ErrorObj> _ycErrors = new HashMap<Integer, ErrorObj>(){{
        put(0,new ErrorObj(0,"成功","成功~"));
        put(1,new ErrorObj(1,"失败了","未知错误~"));
        put(251,new ErrorObj(251,"不支持的Command_ID","不支持的Command_ID"));
        put(252,new ErrorObj(252,"不支持的Key","不支持的Key"));
        put(253,new ErrorObj(253,"Length错误","Length错误"));
        put(254,new ErrorObj(254,"Data错误","Data错误"));
        put(255,new ErrorObj(255,"CRC16校验错误","CRC16校验错误"));
    }};
}
