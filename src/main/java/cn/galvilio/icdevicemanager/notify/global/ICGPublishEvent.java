package cn.galvilio.icdevicemanager.notify.global;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/**
 * A change of SDK-wide state (user, user list, mode) announced by the manager.
 */
public class ICGPublishEvent extends ICBaseEvent {

    public enum ICGPublishEventType {
        ICGPublishEventTypeUpdateUserInfo,
        ICGPublishEventTypeUpdateUserInfoList,
        ICGPublishEventTypeSDKModeChanged
    }

    public ICGPublishEventType type;
    public Object model;

    public static ICGPublishEvent create(ICGPublishEventType type, Object model) {
        ICGPublishEvent event = new ICGPublishEvent();
        event.type = type;
        event.model = model;
        return event;
    }
}
