package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;

/**
 * Body-fat figures of a reading for a given user.
 */
public interface ICBodyFatAlgorithmsManager {
    ICWeightData reCalcBodyFatWithWeightData(ICWeightData weightData, ICUserInfo userInfo);
}
