package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

/**
 * Threads of the SDK. All SDK state is touched on one work thread, which runs its tasks in the
 * order they were queued; callbacks to the app go to the main thread. Extra named threads serve
 * blocking waits. After deInit the next shared() starts a fresh work thread.
 */
public class ICThreadManager {

    public interface ICThreadTask {
        void onRun();
    }

    private static ICThreadManager _instance;
    private final HandlerThread _workThread = new HandlerThread("ICWorkThread");
    private final Handler _workHandler;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, HandlerThread> _threads = new HashMap<>();

    private ICThreadManager() {
        _workThread.start();
        _workHandler = new Handler(_workThread.getLooper());
    }

    public static synchronized ICThreadManager shared() {
        if (_instance == null) {
            _instance = new ICThreadManager();
        }
        return _instance;
    }

    public void runOnWorkThread(ICThreadTask task) {
        _workHandler.post(task::onRun);
    }

    public void runOnMainThread(ICThreadTask task) {
        _mainHandler.post(task::onRun);
    }

    public synchronized Handler addWorkThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        _threads.put(name, thread);
        return new Handler(thread.getLooper());
    }

    public void runOnWorkThread(Handler handler, ICThreadTask task) {
        handler.post(task::onRun);
    }

    public synchronized void removeWorkThread(String name) {
        HandlerThread thread = _threads.remove(name);
        if (thread != null) {
            thread.quitSafely();
        }
    }

    /**
     * Tasks already queued on the work thread still run.
     */
    public void deInit() {
        synchronized (ICThreadManager.class) {
            if (_instance == this) {
                _instance = null;
            }
        }
        synchronized (this) {
            for (HandlerThread thread : _threads.values()) {
                thread.quitSafely();
            }
            _threads.clear();
        }
        _workThread.quitSafely();
    }
}
