/*
 * A serializable data holder for one exported sample record, with plain getters and setters and no
 * logic beyond toString. It holds three age fields, a creation time, an ok flag and a list of
 * doubles called chart. It also repeats one pattern six times: a Double value, a String and an
 * int, for wbc, neu, mid, lym and the three per forms. Nothing is checked or derived on set, so
 * the object holds exactly what callers put in.
 */
package cn.pelmetix.cs2300library.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Reference fields (createtime, chart and the Strings) are stored and returned as the same object,
 * so a caller that changes the Date or the list after setting it also changes this record.
 */
public class exportSample implements Serializable {
    /**
     * age and agemonth are primitive ints, so an unset value reads as 0, not null.
     */
    private int age;
    private Date createtime;
    private int agemonth;
    /**
     * ageday is boxed, unlike age and agemonth, so it can be null and toString then prints
     * "ageday=null".
     */
    private Integer ageday;
    /**
     * The wbc triple is the pattern for each group: the Double value (nullable), a String, and an
     * int that defaults to 0.
     */
    private Double wbc;
    private String wbcbz;
    private int wbccs;
    private Double neu;
    private String neubz;
    private int neucs;
    /**
     * midbz and midcs are declared ahead of mid; field order has no effect on the accessors or on
     * toString.
     */
    private String midbz;
    private int midcs;
    private Double mid;
    private Double lym;
    private String lymbz;
    private int lymcs;
    /**
     * The per group repeats the same Double, String and int layout for neuper, midper and lymper.
     */
    private Double neuper;
    private String neuperbz;
    private int neupercs;
    private Double midper;
    private String midperbz;
    private int midpercs;
    private Double lymper;
    private String lymperbz;
    private int lympercs;
    /**
     * The ok flag is read through isOk, and toString prints it under the key "isok".
     */
    private boolean ok;
    /**
     * The list may be null, and nothing here ensures it is not; toString copes with that by
     * reporting its length as 0.
     */
    private List<Double> chart;


    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public int getAgemonth() {
        return agemonth;
    }

    public void setAgemonth(int agemonth) {
        this.agemonth = agemonth;
    }

    public Integer getAgeday() {
        return ageday;
    }

    public void setAgeday(Integer ageday) {
        this.ageday = ageday;
    }

    public Double getWbc() {
        return wbc;
    }

    public void setWbc(Double wbc) {
        this.wbc = wbc;
    }

    public String getWbcbz() {
        return wbcbz;
    }

    public void setWbcbz(String wbcbz) {
        this.wbcbz = wbcbz;
    }

    public int getWbccs() {
        return wbccs;
    }

    public void setWbccs(int wbccs) {
        this.wbccs = wbccs;
    }

    public Double getNeu() {
        return neu;
    }

    public void setNeu(Double neu) {
        this.neu = neu;
    }

    public String getNeubz() {
        return neubz;
    }

    public void setNeubz(String neubz) {
        this.neubz = neubz;
    }

    public int getNeucs() {
        return neucs;
    }

    public void setNeucs(int neucs) {
        this.neucs = neucs;
    }

    public String getMidbz() {
        return midbz;
    }

    public void setMidbz(String midbz) {
        this.midbz = midbz;
    }

    public int getMidcs() {
        return midcs;
    }

    public void setMidcs(int midcs) {
        this.midcs = midcs;
    }

    public Double getMid() {
        return mid;
    }

    public void setMid(Double mid) {
        this.mid = mid;
    }

    public Double getLym() {
        return lym;
    }

    public void setLym(Double lym) {
        this.lym = lym;
    }

    public String getLymbz() {
        return lymbz;
    }

    public void setLymbz(String lymbz) {
        this.lymbz = lymbz;
    }

    public int getLymcs() {
        return lymcs;
    }

    public void setLymcs(int lymcs) {
        this.lymcs = lymcs;
    }

    public Double getNeuper() {
        return neuper;
    }

    public void setNeuper(Double neuper) {
        this.neuper = neuper;
    }

    public String getNeuperbz() {
        return neuperbz;
    }

    public void setNeuperbz(String neuperbz) {
        this.neuperbz = neuperbz;
    }

    public int getNeupercs() {
        return neupercs;
    }

    public void setNeupercs(int neupercs) {
        this.neupercs = neupercs;
    }

    public Double getMidper() {
        return midper;
    }

    public void setMidper(Double midper) {
        this.midper = midper;
    }

    public String getMidperbz() {
        return midperbz;
    }

    public void setMidperbz(String midperbz) {
        this.midperbz = midperbz;
    }

    public int getMidpercs() {
        return midpercs;
    }

    public void setMidpercs(int midpercs) {
        this.midpercs = midpercs;
    }

    public Double getLymper() {
        return lymper;
    }

    public void setLymper(Double lymper) {
        this.lymper = lymper;
    }

    public String getLymperbz() {
        return lymperbz;
    }

    public void setLymperbz(String lymperbz) {
        this.lymperbz = lymperbz;
    }

    public int getLympercs() {
        return lympercs;
    }

    public void setLympercs(int lympercs) {
        this.lympercs = lympercs;
    }

    @Override
    public String toString() {
        // The keys are printed in a fixed order that differs from the field order: lym comes
        // before mid, and createtime and the chart come last. The chart's values are not printed,
        // only its size. For example, a three-element chart ends the text with ",chart length=3",
        // and a null chart ends it with ",chart length=0".
        return "age=" + age + ",agemonth=" + agemonth + ",ageday=" + ageday + ",wbc=" + wbc + ",wbcbz=" + wbcbz + ",wbccs=" + wbccs + ",lym=" + lym + ",lymbz=" + lymbz
                + ",lymcs=" + lymcs + ",mid=" + mid + ",midbz=" + midbz + ",midcs=" + midcs + ",neu=" + neu + ",neubz=" + neubz + ",neucs=" + neucs
                + ",neuper=" + neuper + ",neuperbz=" + neuperbz + ",neupercs=" + neupercs + ",midper=" + midper + ",midperbz=" + midperbz + ",midpercs="
                + midpercs + ",lymper=" + lymper + ",lymperbz=" + lymperbz + ",lympercs=" + lympercs + ",isok=" + ok + ",createtime=" + createtime + ",chart"
                + " length=" + (chart == null ? 0 : chart.size());
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it reach this record.
     */
    public List<Double> getChart() {
        return chart;
    }

    public void setChart(List<Double> chart) {
        this.chart = chart;
    }

}
