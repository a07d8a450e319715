/*
 * Keeps a catalogue of detection items, each a Check with a name and a numeric code, and maps a
 * device's model to the items it supports. The model key is the text before the first space,
 * underscore or hyphen. Some models get a list fixed in the switch, some get the full catalogue,
 * one gets the catalogue without its first entry, and unknown models get an empty list. The
 * returned lists come from Arrays.asList, singletonList or the shared catalogue, so callers should
 * not resize them.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class Products {

    /**
     * A fixed-size list shared by alls() and by several models; codes are not unique, since four
     * items share code 1.
     */
    private final static List<Check> _alls = Arrays.asList(
            new Check("血压", 15),
            new Check("血糖", 1),
            new Check("尿酸", 1),
            new Check("血酮", 1),
            new Check("尿液", 3),
            new Check("血脂", 4),
            new Check("体温", 5),
            new Check("血氧", 6),
            new Check("心电", 7),

            new Check("荧光", 9),
            new Check("肺功能", 10),
            new Check("糖化血红蛋白", 12),
            new Check("胶体金", 14),
            new Check("脉诊仪", 18),
            new Check("双插三合一", 25),
            new Check("动态血糖", 29),
            new Check("动态体温", 241)
    );

    public static List<Check> supportChecks(Device device) {
        return _supports(device);
    }

    public final static List<Check> alls() {
        return _alls;
    }

    private static List<Check> _supports(Device device) {
        // "M10-ABC" becomes "M10" and "MY_SCALE" becomes "MY"; an empty model gives "", which
        // matches no case.
        String model = device.getModel().split("[ _-]")[0];
        List<Check> supportChecks = new ArrayList<>();
        // There is no default branch, so an unmatched model returns the empty ArrayList created
        // above.
        switch (model) {
            case "HLW":
            case "E5100YC":
            case "E5200YC":
            case "E5100YD1":
                supportChecks = Arrays.asList(new Check("心电", 7));
                break;

            case "galvilio":
            case "E263":
            case "AAA002":
            case "E22017":
            // "MY_SCALE" splits to "MY"
            case "MY":
            case "22071":
                supportChecks = Collections.singletonList(new Check("体脂", 32));
                break;

            case "GLM":
                supportChecks = Arrays.asList(new Check("血糖", 1));
                break;

            case "M5":
                supportChecks = Arrays.asList(new Check("设置", 240),
                        new Check("心电(yc)", 242),
                        new Check("同步&删除", 243),
                        new Check("运动", 244)
                );
                break;

            case "M10":
                supportChecks = Arrays.asList(new Check("血糖", 1),
                        new Check("尿酸", 1),
                        new Check("血酮", 1),
                        new Check("血脂", 4));
                break;

            case "T9":
                supportChecks = Arrays.asList(new Check("心电(yc)", 242)
                );
                break;

            case "Y917":
            case "Y916":
            case "Y911":
                // Returns the same list instance as alls(), not a copy.
                supportChecks = _alls;
                break;

            case "Y906":
                // skip(1) drops the first catalogue entry, 血压, and collects the rest into a new
                // list.
                return _alls.stream().skip(1).collect(Collectors.toList());

            case "T20":
                supportChecks = Arrays.asList(new Check("动态体温", 241));
                break;

            case "Y610B":
            case "Y163D":
                supportChecks = Arrays.asList(new Check("血压", 15));
                break;

            case "Y623B":
                supportChecks = Arrays.asList(new Check("血压", 15), new Check("血糖", 1), new Check("尿酸", 1), new Check("血酮", 1));
                break;
        }
        return supportChecks;
    }
}
