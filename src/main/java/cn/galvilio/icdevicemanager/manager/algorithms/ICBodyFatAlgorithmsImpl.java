package cn.galvilio.icdevicemanager.manager.algorithms;

import cn.galvilio.icdevicemanager.ICBodyFatAlgorithmsManager;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * BMI (kg/m²) and body fat by the Deurenberg formula (1991):
 * body fat % = 1.2·BMI + 0.23·age − 10.8·(1 for men, 0 for women) − 5.4.
 * Both are rounded to 0.1.
 */
public class ICBodyFatAlgorithmsImpl implements ICBodyFatAlgorithmsManager {
    private static ICBodyFatAlgorithmsImpl _instance;

    public static synchronized ICBodyFatAlgorithmsImpl shared() {
        if (_instance == null) {
            _instance = new ICBodyFatAlgorithmsImpl();
        }
        return _instance;
    }

    /**
     * A copy of the reading with bmi and bodyFatPercent for this user; null without a weight or
     * a height.
     */
    @Override
    public ICWeightData reCalcBodyFatWithWeightData(ICWeightData weightData, ICUserInfo userInfo) {
        if (weightData == null || userInfo == null || weightData.weight_kg <= 0 || userInfo.height <= 0) {
            return null;
        }
        double meters = userInfo.height / 100.0;
        double bmi = weightData.weight_kg / (meters * meters);
        int male = userInfo.sex == ICConstant.ICSexType.ICSexTypeMale ? 1 : 0;
        ICWeightData result = weightData.clone();
        result.bmi = Math.round(bmi * 10) / 10.0;
        result.bodyFatPercent = Math.round((1.2 * bmi + 0.23 * userInfo.age - 10.8 * male - 5.4) * 10) / 10.0;
        return result;
    }
}
