package cn.galvilio.icdevicemanager.notify.worker.model.publish;

/**
 * Base of the models carried by ICWPublishEvent.
 */
public class ICWPBaseModel {
}
