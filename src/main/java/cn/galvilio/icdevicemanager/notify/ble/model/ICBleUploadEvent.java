package cn.galvilio.icdevicemanager.notify.ble.model;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * A report from the Bluetooth handler to the manager: a scanned device or a new adapter state.
 */
public class ICBleUploadEvent extends ICBaseEvent {

    public enum ICBleUploadEventType {
        ICBleUploadEventTypeScanDevice,
        ICBleUploadEventTypeStateChanged
    }

    public ICBleUploadEventType type;
    public Object model;

    public static ICBleUploadEvent create(ICBleUploadEventType type, Object model) {
        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = type;
        event.model = model;
        return event;
    }
}
