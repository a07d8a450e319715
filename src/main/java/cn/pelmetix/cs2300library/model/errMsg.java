package cn.pelmetix.cs2300library.model;

import java.io.Serializable;

/**
 * A failure (3xx) or progress notice (500) of a check: its code and message.
 */
public class errMsg implements Serializable {
    private int code;
    private String msg;

    public errMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
