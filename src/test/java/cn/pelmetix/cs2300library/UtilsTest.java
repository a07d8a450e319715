/*
 * Checks utils.AnalysisRecvData on exportSample records. analyse fills the age fields and seven
 * white-cell values and runs the analysis, and flags and ranges read back the per-value flags and
 * range strings. The test compares the reference ranges of a 30-year-old with those of a
 * 10-day-old, expecting -1 below, 0 within and 1 above each range.
 */
package cn.pelmetix.cs2300library;

import static org.junit.Assert.assertEquals;

import cn.pelmetix.cs2300library.model.exportSample;

import org.junit.Test;

public class UtilsTest {
    /** A sample with the seven values in the order wbc, neu, lym, mid, neuper, lymper, midper. */
    private static exportSample analyse(int age, int month, int day, double... v) {
        exportSample s = new exportSample();
        s.setAge(age);
        s.setAgemonth(month);
        s.setAgeday(day);
        s.setWbc(v[0]);
        s.setNeu(v[1]);
        s.setLym(v[2]);
        s.setMid(v[3]);
        s.setNeuper(v[4]);
        s.setLymper(v[5]);
        s.setMidper(v[6]);
        // The analysis writes the range and flag fields into the same sample, which is then
        // returned.
        utils.AnalysisRecvData(s);
        return s;
    }

    private static String flags(exportSample s) {
        return s.getWbccs() + " " + s.getNeucs() + " " + s.getLymcs() + " " + s.getMidcs() + " "
                + s.getNeupercs() + " " + s.getLympercs() + " " + s.getMidpercs();
    }

    private static String ranges(exportSample s) {
        // Joined with "|"; the last range string keeps a leading space as produced, " 3-10".
        return s.getWbcbz() + "|" + s.getNeubz() + "|" + s.getLymbz() + "|" + s.getMidbz() + "|"
                + s.getNeuperbz() + "|" + s.getLymperbz() + "|" + s.getMidperbz();
    }

    @Test
    public void rangesAndFlagsForAnAdultAndANewborn() {
        exportSample adult = analyse(30, 0, 0, 7.0, 4.0, 2.5, 0.5, 57.1, 35.7, 7.1);
        assertEquals("3.5-9.5|1.8-6.3|1.1-3.2|0.1-0.6|40-75|20-50| 3-10", ranges(adult));
        assertEquals("0 0 0 0 0 0 0", flags(adult));
        // Every value sits just under its adult lower bound (for example WBC 3.4 under 3.5), so
        // all seven flags are -1.
        assertEquals("-1 -1 -1 -1 -1 -1 -1", flags(analyse(30, 0, 0, 3.4, 1.7, 1.0, 0.05, 39, 19, 2.9)));
        assertEquals("1 1 1 1 1 1 1", flags(analyse(30, 0, 0, 9.6, 6.4, 3.3, 0.7, 76, 51, 10.1)));
        // both bounds of a range count as in range
        assertEquals("0 0 0 0 0 0 0", flags(analyse(30, 0, 0, 3.5, 1.8, 1.1, 0.1, 40, 20, 3)));
        assertEquals("0 0 0 0 0 0 0", flags(analyse(30, 0, 0, 9.5, 6.3, 3.2, 0.6, 75, 50, 10)));

        // Age 0 years, 0 months, 10 days selects the newborn ranges, where WBC 15-20 and
        // lymphocyte percent 20-40 differ from the adult ones.
        exportSample newborn = analyse(0, 0, 10, 17, 4.0, 2.5, 0.5, 57.1, 30, 7.1);
        assertEquals("15-20|1.8-6.3|1.1-3.2|0.1-0.6|40-75|20-40| 3-10", ranges(newborn));
        assertEquals("0 0 0 0 0 0 0", flags(newborn));
        assertEquals("-1 -1 -1 -1 -1 -1 -1", flags(analyse(0, 0, 10, 14, 1.7, 1.0, 0.05, 39, 19, 2.9)));
        // Lymphocyte percent 41 is flagged high here, although it lies within the adult range of
        // 20-50.
        assertEquals("1 1 1 1 1 1 1", flags(analyse(0, 0, 10, 21, 6.4, 3.3, 0.7, 76, 41, 10.1)));
    }
}
