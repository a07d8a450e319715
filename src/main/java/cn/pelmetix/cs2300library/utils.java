/*
 * Grades the seven white-cell results of an exportSample against reference ranges.
 * AnalysisRecvData calls resultdecidebz once for each item code 1 to 7, always with rangeinxml 0,
 * reusing one StringBuilder that it clears before each call. It writes the range text and a flag
 * of -1 (low), 0 (normal) or 1 (high) back into the sample. With rangeinxml 0 the range comes from
 * the age band: 1 to 28 days, 29 days to 24 months, over 216 months or no age, and the band in
 * between.
 */
package cn.pelmetix.cs2300library;

import cn.pelmetix.cs2300library.model.exportSample;

class utils {

    private final static String TAG = "utils";

    /**
     * 判断检测值是否在参考范围内：-1 偏低，0 正常，1 偏高；参考范围写入 rangestr
     */
    private static int resultdecidebz(int itemcode, float rangeinxml, double checkvalue, int age, int agemonth, int ageday, StringBuilder rangestr) {
        // Starts at -1 so a value below the lower bound, which never sets 0, stays low; bounds are
        // inclusive, e.g. adult WBC 3.5 and 9.5 give 0, 3.4 gives -1 and 9.6 gives 1. A NaN value
        // fails both tests and grades 0.
        int pnflag = -1;
        // Example: LYM 1.1 as a double lies slightly below 1.1f and would grade low; narrowed to
        // float it equals 1.1f and grades 0.
        checkvalue = (float) checkvalue; // the bounds are float literals: compare at float precision
        // A positive rangeinxml replaces the age tables; zero or a negative value selects them.
        if(rangeinxml > 0) {
            // Bounds are the given value plus or minus 10%, rounded to two decimals, e.g.
            // rangeinxml 5 gives min 4.5, max 5.5 and range text "4.5-5.5".
            float min = Math.round(rangeinxml*(1 - 0.1f)*100f)*0.01f;
            float max = Math.round(rangeinxml*(1 + 0.1f)*100f)*0.01f;

            rangestr.append(min).append("-").append(max);

            if(!(checkvalue < min)) {
                pnflag = 0;
            }
            if(checkvalue > max) {
                pnflag = 1;
            }
        } else {
            //新生儿1-28天
            int totalday = age*365 + agemonth*31+ageday;
            // Newborn band: 1 to 28 days.
            if(totalday > 0 && totalday <= 28) {
                    // Each case here and in the three switches below appends the range text and
                    // tests the bounds that text shows; an item code outside 1-7 gets no range
                    // text and flag 0.
                    switch (itemcode) {
                        case 1://WBC
                            rangestr.append("15-20");
                            // These newborn bounds are whole numbers, e.g. a WBC of 20.0 grades 0
                            // and 20.1 grades 1.
                            if (!(checkvalue < 15)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 20) {
                                pnflag = 1;
                            }
                            break;
                        case 2://NEU
                            rangestr.append("1.8-6.3");
                            if (!(checkvalue < 1.8f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 6.3f) {
                                pnflag = 1;
                            }
                            break;
                        case 3://LYM
                            rangestr.append("1.1-3.2");
                            if (!(checkvalue < 1.1f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 3.2f) {
                                pnflag = 1;
                            }
                            break;
                        case 4://MID
                            rangestr.append("0.1-0.6");
                            if (!(checkvalue < 0.1f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 0.6f) {
                                pnflag = 1;
                            }
                            break;
                        case 5://NEUPER
                            rangestr.append("40-75");
                            if (!(checkvalue < 40.0f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 75.0f) {
                                pnflag = 1;
                            }
                            break;
                        case 6://LYMPER
                            rangestr.append("20-40");
                            if (!(checkvalue < 20.0f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 40.0f) {
                                pnflag = 1;
                            }
                            break;
                        case 7://MIDPER
                            // This range text, like the other MIDPER texts, begins with a space
                            // and is stored that way in the sample.
                            rangestr.append(" 3-10");
                            if (!(checkvalue < 3.0f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 10.0f) {
                                pnflag = 1;
                            }
                            break;
                        default:
                            pnflag = 0;
                            break;
                    }

            } else {
                // Whole months only, ignoring days, e.g. 2 years 0 months gives 24 and stays in
                // the infant band, while 2 years 1 month gives 25.
                int totalmonth = age*12 + agemonth;
                // Reached when totalday is not in 1-28; the totalday != 0 test sends an all-zero
                // age, whose totalmonth 0 would otherwise match here, to the adult ranges.
                if(totalday != 0 && totalmonth <= 24) {//婴幼儿29天-2岁
                    switch (itemcode) {
                        case 1://WBC
                            rangestr.append("4.3-14.6");
                            if (!(checkvalue < 4.3f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 14.6f) {
                                pnflag = 1;
                            }
                            break;
                        case 2://NEU
                            rangestr.append("0.6-7.5");
                            if (!(checkvalue < 0.6f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 7.5f) {
                                pnflag = 1;
                            }
                            break;
                        case 3://LYM
                            rangestr.append("2.4-10.7");
                            if (!(checkvalue < 2.4f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 10.7f) {
                                pnflag = 1;
                            }
                            break;
                        case 4://MID
                            rangestr.append("0.15-1.89");
                            if (!(checkvalue < 0.15f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 1.89f) {
                                pnflag = 1;
                            }
                            break;
                        case 5://NEUPER
                            rangestr.append("7-57");
                            if (!(checkvalue < 7.0f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 57.0f) {
                                pnflag = 1;
                            }
                            break;
                        case 6://LYMPER
                            rangestr.append("26-83");
                            if (!(checkvalue < 26.0f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 83.0f) {
                                pnflag = 1;
                            }
                            break;
                        case 7://MIDPER
                            rangestr.append(" 2-18");
                            if (!(checkvalue < 2.0f)) {
                                pnflag = 0;
                            }
                            if (checkvalue > 18.0f) {
                                pnflag = 1;
                            }
                            break;
                        default:
                            pnflag = 0;
                            break;
                    }
                }
                else {
                    //成人 18岁以上，或未填写年龄
                    if(totalday == 0 || totalmonth > 216) {
                        switch(itemcode) {
                            case 1://WBC
                                rangestr.append("3.5-9.5");
                                if(!(checkvalue < 3.5f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 9.5f) {
                                    pnflag = 1;
                                }
                                break;
                            case 2://NEU
                                rangestr.append("1.8-6.3");
                                if(!(checkvalue < 1.8f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 6.3f) {
                                    pnflag = 1;
                                }
                                break;
                            case 3://LYM
                                rangestr.append("1.1-3.2");
                                if(!(checkvalue < 1.1f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 3.2f) {
                                    pnflag = 1;
                                }
                                break;
                            case 4://MID
                                rangestr.append("0.1-0.6");
                                if(!(checkvalue < 0.1f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 0.6f) {
                                    pnflag = 1;
                                }
                                break;
                            case 5://NEUPER
                                rangestr.append("40-75");
                                if(!(checkvalue < 40.0f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 75.0f) {
                                    pnflag = 1;
                                }
                                break;
                            case 6://LYMPER
                                rangestr.append("20-50");
                                if(!(checkvalue < 20.0f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 50.0f) {
                                    pnflag = 1;
                                }
                                break;
                            case 7://MIDPER
                                rangestr.append(" 3-10");
                                if(!(checkvalue < 3.0f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 10.0f) {
                                    pnflag = 1;
                                }
                                break;
                            default:
                                pnflag = 0;
                                break;
                        }
                    }
                    else {
                        // In-between band: more than 24 and at most 216 months, e.g. age 10 gives
                        // 120 months.
                        switch(itemcode) {
                            case 1://WBC
                                rangestr.append("4.1-12.7");
                                if(!(checkvalue < 4.1f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 12.7f) {
                                    pnflag = 1;
                                }
                                break;
                            case 2://NEU
                                rangestr.append("1.2-8.3");
                                if(!(checkvalue < 1.2f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 8.3f) {
                                    pnflag = 1;
                                }
                                break;
                            case 3://LYM
                                rangestr.append("1.2-6.5");
                                if(!(checkvalue < 1.2f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 6.5f) {
                                    pnflag = 1;
                                }
                                break;
                            case 4://MID
                                rangestr.append("0.12-0.92");
                                if(!(checkvalue < 0.12f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 0.92f) {
                                    pnflag = 1;
                                }
                                break;
                            case 5://NEUPER
                                rangestr.append("22-77");
                                if(!(checkvalue < 22.0f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 77.0f) {
                                    pnflag = 1;
                                }
                                break;
                            case 6://LYMPER
                                rangestr.append("17-69");
                                if(!(checkvalue < 17.0f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 69.0f) {
                                    pnflag = 1;
                                }
                                break;
                            case 7://MIDPER
                                rangestr.append(" 2-11");
                                if(!(checkvalue < 2.0f))
                                {
                                    pnflag = 0;
                                }
                                if(checkvalue > 11.0f) {
                                    pnflag = 1;
                                }
                                break;
                            default:
                                pnflag = 0;
                                break;
                        }
                    }
                }
            }
        }

        // rangestr is only appended to, never cleared, so the caller must empty it between items.
        return pnflag;
    }

    /*
    * 解析接收的结果单数据
     */
    static void AnalysisRecvData(exportSample sample) {
        // One builder shared by all seven items to collect each range text.
        StringBuilder rangestr = new StringBuilder();

        // Age fields are read from the sample, so they must be set before this runs, as cs2300SDK
        // does; items are graded in the order WBC, NEU, LYM, MID, NEUPER, LYMPER, MIDPER.
        int pn = resultdecidebz(1,0f,sample.getWbc(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setWbcbz(rangestr.toString());
        sample.setWbccs(pn);

        // Clearing before each call keeps one item's range text out of the next; for an adult, the
        // NEU text would otherwise read "3.5-9.51.8-6.3".
        rangestr.delete(0,rangestr.length());
        pn = resultdecidebz(2,0f,sample.getNeu(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setNeubz(rangestr.toString());
        sample.setNeucs(pn);

        rangestr.delete(0,rangestr.length());
        pn = resultdecidebz(3,0f,sample.getLym(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setLymbz(rangestr.toString());
        sample.setLymcs(pn);

        rangestr.delete(0,rangestr.length());
        pn = resultdecidebz(4,0f,sample.getMid(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setMidbz(rangestr.toString());
        sample.setMidcs(pn);

        rangestr.delete(0,rangestr.length());
        pn = resultdecidebz(5,0f,sample.getNeuper(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setNeuperbz(rangestr.toString());
        sample.setNeupercs(pn);

        rangestr.delete(0,rangestr.length());
        pn = resultdecidebz(6,0f,sample.getLymper(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setLymperbz(rangestr.toString());
        sample.setLympercs(pn);

        rangestr.delete(0,rangestr.length());
        pn = resultdecidebz(7,0f,sample.getMidper(),sample.getAge(),sample.getAgemonth(),sample.getAgeday(),rangestr);
        sample.setMidperbz(rangestr.toString());
        sample.setMidpercs(pn);
    }
}
