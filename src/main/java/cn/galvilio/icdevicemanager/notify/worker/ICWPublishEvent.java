/*
 * Request event built by create from a type, a device and a model. ICWorkerManager switches on the
 * type and takes the devices from the model's list.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPBaseModel;

/**
 * A request from the manager to the worker.
 */
public class ICWPublishEvent extends ICBaseEvent {

    public enum ICWPublishEventType {
        ICWPublishEventTypeAddDevices,
        ICWPublishEventTypeDeleteDevices,
        ICWPublishEventTypeAddOTADevices,
        ICWPublishEventTypeDeleteOTADevices
    }

    public ICWPublishEventType type;
    /**
     * ICWorkerManager does not read this field; it takes each device from the model's devices list
     * instead.
     */
    public ICDevice device;
    public ICWPBaseModel model;

    public static ICWPublishEvent create(ICWPublishEventType type, ICDevice device, ICWPBaseModel model) {
        ICWPublishEvent event = new ICWPublishEvent();
        event.type = type;
        event.device = device;
        event.model = model;
        return event;
    }
}
