package cn.galvilio.icdevicemanager.model.data;

/**
 * Data of a device kind this SDK forwards but does not decode.
 */
public class ICCoordData {
}
