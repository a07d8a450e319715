/*
 * Report event built by create, where the type tells the receiver which class the model holds.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * A report from the worker to the manager about one device.
 */
public class ICWUploadEvent extends ICBaseEvent {

    /**
     * ICWorkerManager posts Connected, DisConnected, UploadData and DeviceOperate; it posts none
     * of the other types.
     */
    public enum ICWUploadEventType {
        ICWUploadEventTypeConnected,
        ICWUploadEventTypeDisConnected,
        ICWUploadEventTypeUploadDeviceInfo,
        ICWUploadEventTypeUploadRSSI,
        ICWUploadEventTypeUploadHistoryData,
        ICWUploadEventTypeUploadData,
        ICWUploadEventTypeUploadDataEx,
        ICWUploadEventTypeDeviceOperate
    }

    public ICWUploadEventType type;
    public ICDevice device;
    /**
     * Declared as Object because its class depends on type: UploadData holds ICWeightData or a
     * progress map, DeviceOperate holds an ICWUDeviceOperateModel, and Connected and DisConnected
     * hold null, as ICWorkerManager posts them.
     */
    public Object model;

    public static ICWUploadEvent create(ICWUploadEventType type, ICDevice device, Object model) {
        ICWUploadEvent event = new ICWUploadEvent();
        event.type = type;
        event.device = device;
        event.model = model;
        return event;
    }
}
