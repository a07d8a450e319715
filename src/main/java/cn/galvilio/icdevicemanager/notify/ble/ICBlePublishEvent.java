/*
 * Request event whose type picks start or stop scanning, with an optional device and model; create
 * fills all three in one step.
 */
package cn.galvilio.icdevicemanager.notify.ble;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;

/**
 * A request from the manager to the Bluetooth handler.
 */
public class ICBlePublishEvent extends ICBaseEvent {

    public enum ICBlePublishEventType {
        ICBlePublishEventTypeStartScan,
        ICBlePublishEventTypeStopScan
    }

    public ICBlePublishEventType type;
    public ICDevice device;
    public ICBlePBaseModel model;

    /**
     * No checks are made: any argument may be null and is stored as given.
     */
    public static ICBlePublishEvent create(ICBlePublishEventType type, ICDevice device, ICBlePBaseModel model) {
        ICBlePublishEvent event = new ICBlePublishEvent();
        event.type = type;
        event.device = device;
        event.model = model;
        return event;
    }
}
