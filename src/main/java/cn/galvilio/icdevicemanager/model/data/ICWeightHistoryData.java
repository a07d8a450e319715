package cn.galvilio.icdevicemanager.model.data;

import java.util.List;

/**
 * A reading a scale stored while offline.
 */
public class ICWeightHistoryData {
    public double imp;
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
    public int electrode;
    public List<Double> impendences;
}
