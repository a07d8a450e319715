package cn.galvilio.icdevicemanager.notify;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Synchronous event bus of the SDK: post calls every subscriber of the event's class on the
 * posting thread. Events posted before initCenter, or after deInit, reach no one.
 */
public class ICNotificationCenter {

    public interface ICNotificationCallBack {
        void onNotificationCallBack(ICBaseEvent event);
    }

    private static volatile Map<Class<? extends ICBaseEvent>, List<ICNotificationCallBack>> _subscribers;

    /**
     * Keeps the subscribers of an earlier call.
     */
    public static synchronized void initCenter() {
        if (_subscribers == null) {
            _subscribers = new ConcurrentHashMap<>();
        }
    }

    public static synchronized void deInit() {
        _subscribers = null;
    }

    public static void subscribe(Class<? extends ICBaseEvent> type, ICNotificationCallBack callBack) {
        Map<Class<? extends ICBaseEvent>, List<ICNotificationCallBack>> subscribers = _subscribers;
        if (subscribers == null) {
            return;
        }
        subscribers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(callBack);
    }

    public static void post(ICBaseEvent event) {
        Map<Class<? extends ICBaseEvent>, List<ICNotificationCallBack>> subscribers = _subscribers;
        if (subscribers == null) {
            return;
        }
        List<ICNotificationCallBack> list = subscribers.get(event.getClass());
        if (list == null) {
            return;
        }
        for (ICNotificationCallBack callBack : list) {
            callBack.onNotificationCallBack(event);
        }
    }
}
