package cn.galvilio.icdevicemanager.model.data;

import java.util.List;

/**
 * One weight reading of a scale, with the body-fat figures computed for the current user once
 * the reading is stable. Every field is exported, so none may hold NaN or Infinity.
 */
public class ICWeightData implements Cloneable {
    public boolean isStabilized;
    public double weight_kg;
    public double bmi;
    public double bodyFatPercent;
    public double imp;
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
    public int electrode;
    public List<Double> impendences;

    @Override
    public ICWeightData clone() {
        try {
            return (ICWeightData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ICWeightData{weight_kg=" + weight_kg + ", isStabilized=" + isStabilized + ", imp=" + imp + ", bmi=" + bmi + ", bodyFatPercent=" + bodyFatPercent + "}";
    }
}
