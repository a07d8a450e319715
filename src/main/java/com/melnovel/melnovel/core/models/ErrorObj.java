/*
 * Error value with a numeric code, description and suggestion that can be exported as a
 * string-keyed map.
 */
package com.melnovel.melnovel.core.models;

import java.util.HashMap;
import java.util.Map;

public final class ErrorObj {
    final Integer code;

    final String desc;

    final String suggestion;

    public ErrorObj(Integer code, String desc, String suggestion) {
        this.code = code;
        this.desc = desc;
        this.suggestion = suggestion;
    }

    /**
     * Map.of rejects null values, so a null desc or suggestion throws here; the code is passed as
     * a string.
     */
    public HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(Map.of(
                "code", code.toString(),
                "desc", desc,
                "suggestion", suggestion
        ));
    }

    /**
     * noWay and noFound hold the same code 224 and empty texts, so their maps cannot be told
     * apart.
     */
    public static ErrorObj noWay = new ErrorObj(224, "", "");
    public static ErrorObj noFound = new ErrorObj(224, "", "");
}
