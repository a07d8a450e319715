/*
 * Mutable set of parameters that command callbacks read when building payloads, with defaults for
 * heart-rate limits, sleep time, screen level and history reads. Two static tables convert between
 * a small dataType index and a protocol data-type code in both directions.
 */
package com.melnovel.melnovel.core.models;

import java.util.HashMap;

public final class ParmsModel {
    /**
     * 指令参数工具类型
     */
    private static HashMap<Integer, Integer> _ycDataTypes = new HashMap<Integer, Integer>() {
        {
            put(0, 1282);
            put(1, 1284);
            put(2, 1286);
            put(3, 1288);
            put(4, 1289);
            put(5, 1325);
            put(6, 1329);
            put(10, 1344);
            put(11, 1345);
            put(12, 1346);
            put(13, 1347);
            put(14, 1348);
            put(15, 1356);
        }
    };

    /**
     * Looks dataType up in the forward table: index 3 gives 1288, while an unlisted index such as
     * 7, or a null dataType, gives 0.
     */
    public Integer getDataType() { return  _ycDataTypes.getOrDefault(dataType, 0);}

    /**
     * Exact inverse of the forward table, so each code maps back to the index it came from.
     */
    private static HashMap<Integer, Integer> _ycReDataTypes = new HashMap<Integer, Integer>() {
        {
            put(1282, 0);
            put(1284, 1);
            put(1286, 2);
            put(1288, 3);
            put(1289, 4);
            put(1325, 5);
            put(1329, 6);
            put(1344, 10);
            put(1345, 11);
            put(1346, 12);
            put(1347, 13);
            put(1348, 14);
            put(1356, 15);
        }
    };

    /**
     * Inverse lookup: 1344 gives 10. An unknown code also gives 0, the same result as 1282, so a
     * result of 0 does not show whether the code was found.
     */
    public Integer reGetDataType(Integer version) {return  _ycReDataTypes.getOrDefault(version, 0);}

    public Integer dataType;

    public boolean on_off;

    public int time;

    public int testType;

    public int bloodSugarUnit;

    public int temperatureUnit;

    public int distanceUnit;

    public int uricAcidUnit;

    public int weightUnit;

    public int langType;

    public int maxTempInteger;

    public int maxTempFloat;

    public int minTempInteger;

    public int minTempFloat;

    public Integer leftOrRight;

    public boolean sportRealOpen;

    public Integer sportType;

    public Integer sportSwitch;

    public int timeFormat;

    public int temp;

    public String lowTemp = "";

    public String highTemp = "";

    public String curTemp = "";

    public Integer weatherType = 1;

    public Integer target = 1;

    public Integer sleepHour = 8;

    public Integer sleepMinute = 0;

    public Integer interval = 1;

    public Integer alarmValue = 1;
    // 最高心率值 默认180
    public Integer highHeart = 180;
    // 最低心率值 默认50
    public Integer lowHeart = 50;

    public Integer screenLevel = 3;

    /**
     * Read by the history command for hardware codes 1 and 25, which splits it into a high and a
     * low byte, so only values up to 65535 are sent intact.
     */
    public Integer historyIndex = 0;

    public Integer historyUser = 1;

    public Integer historyType = 1;

    public int tempInt;

    public int tempFloat;

    public long millis;
}
