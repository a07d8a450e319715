package cn.galvilio.icdevicemanager.notify;

/**
 * Base of every event sent through ICNotificationCenter; subscribers are found by the event's class.
 */
public class ICBaseEvent {
}
