/*
 * Maps each measurement type to a one-byte numeric code and a Chinese display name; fromCode turns
 * an incoming code back into a constant and getZhName labels it. All fifteen codes differ, so a
 * code matches at most one constant.
 */
package com.melnovel.melnovel.core.enums;

public enum LocalCheckEnum {

    Bp(0x0F),//血压
    To(0x01), Tot(0x19),//三合一
    Bf(0x04),//血脂
    Tp(0x05),//体温
    Ub(0x03), Pb(0x0A),//尿液、肺功能
    Ox(0x06),//血氧
    Eg(0x07),//EKG
    Ch(0x09),//C反应
    Gh(0x0c),//糖化血红蛋白
    Dt(0x1E),//动态体温
    Dg(0x1C),//动态血糖
    Bodyf(0x20),//体脂
    DDevice(0xFF);//特殊，表示上电。


    private final int _code;

    LocalCheckEnum(int code) {
        _code = code;
    }

    public int getCode() {
        return _code;
    }

    /**
     * Scans values() in declaration order; a code with no constant, such as 0x02, returns null, so
     * callers must check. Example: 0x19 yields Tot.
     */
    public static LocalCheckEnum fromCode(int code) {
        for (LocalCheckEnum b : LocalCheckEnum.values()) {
            if (b.getCode() == code)
                return b;
        }
        return null;
    }

    public String getZhName(){
        // Every constant has its own case, so default is reached only if a constant is added
        // without one; To and Tot share a label.
        switch (this){
            case Bp:
                return "血压";
            case To:
            case Tot:
                return "三合一";
            case Bf:
                return "血脂";
            case Tp:
                return "体温";
            case Ub:
                return "尿液";
            case Pb:
                return "肺功能";
            case Ox:
                return "血氧";
            case Eg:
                return "心电";
            case Ch:
                return "C反";
            case Gh:
                return "糖化血红蛋白";
            case Dt:
                return "动态体温";
            case Dg:
                return "动态血糖";
            case Bodyf:
                return "体脂";
            case DDevice:
                return "上电";
            default:
                return "暂无";
        }
    }
}
