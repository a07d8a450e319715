package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/**
 * Base of the models carried by ICBlePublishEvent.
 */
public class ICBlePBaseModel {
}
