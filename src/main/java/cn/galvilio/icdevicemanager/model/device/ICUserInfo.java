/*
 * Plain profile of one user: body data such as age, height, weight and sex, the unit chosen for
 * each kind of device, and further values stored without checks.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * The person on the scale; the body-fat figures are computed for this profile.
 */
public class ICUserInfo implements Cloneable {
    public ICConstant.ICKitchenScaleUnit kitchenUnit;
    public ICConstant.ICRulerUnit rulerUnit;
    public ICConstant.ICWeightUnit weightUnit;
    public ICConstant.ICRulerMeasureMode rulerMode;
    public int age;
    public double weight;
    /** Height in cm. */
    public int height;
    public ICConstant.ICSexType sex;
    public int userIndex;
    public ICConstant.ICPeopleType peopleType;
    public double targetWeight;
    public int weightDirection;
    public int headType;
    public String nickName;
    public int nodeId;
    public int sclass;
    public int grade;
    public int studentNo;

    /**
     * super.clone copies every field, and each one is a primitive, an enum or a String, so the
     * copy shares nothing that can change.
     */
    @Override
    public ICUserInfo clone() {
        try {
            return (ICUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ICUserInfo{userIndex=" + userIndex + ", age=" + age + ", height=" + height + ", weight=" + weight + ", sex=" + sex + "}";
    }
}
