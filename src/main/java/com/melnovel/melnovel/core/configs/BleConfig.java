/*
 * Holds scan settings: a scan duration, a name-matching regular expression, a reconnect flag and a
 * fixed service-filter flag, with the expression compiled on demand.
 */
package com.melnovel.melnovel.core.configs;

import java.util.regex.Pattern;

public class BleConfig {
    public BleConfig(Integer scanTimer) {
        this.scanTimer = scanTimer;
    }

    public BleConfig(Integer scanTimer, String pattern, boolean reconnect) {
        this.scanTimer = scanTimer;
        this.pattern = pattern;
        this.reconnect = reconnect;
    }

    public Integer scanTimer;
    public String pattern = "^[YTM]\\d{0,5}[-\\s_].*|^T(?:1|4|A|3).*|^E(5[12]00Y[ACD1]?|2\\d{2,4})[-\\s_].*|^(E22017|E263)|^(Y163D|Y610B|Y623B)[-\\s_].*|^GLM[-\\s_].*";
    public boolean reconnect = true;

    public final boolean filterWithServices = false;    ///扫描时是否使用过滤服务设备

    private Pattern _pattern;
    /**
     * Compiles pattern on the first call and returns that cached result afterwards, so pattern
     * must be set before then; later changes to the field are ignored.
     */
    public Pattern getPattern() {
        if(this._pattern == null) {
            this._pattern = Pattern.compile(this.pattern);
        }

        return this._pattern;
    }
}
