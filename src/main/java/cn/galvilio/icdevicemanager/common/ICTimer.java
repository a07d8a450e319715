/*
 * Repeating main-thread timer built on a Handler that reposts one Runnable.
 */
package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back every `ms` milliseconds on the main thread from start() until stop().
 */
public class ICTimer {

    public interface ICTimerCallBack {
        void onCallBack();
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final int _ms;
    private final ICTimerCallBack _callBack;
    private final Runnable _tick = new Runnable() {
        @Override
        public void run() {
            // Reposted before the callback runs, so a stop() called inside the callback still
            // removes the next tick.
            _handler.postDelayed(this, _ms);
            _callBack.onCallBack();
        }
    };

    private ICTimer(int ms, ICTimerCallBack callBack) {
        _ms = ms;
        _callBack = callBack;
    }

    public static ICTimer create(int ms, ICTimerCallBack callBack) {
        return new ICTimer(ms, callBack);
    }

    public void start() {
        // Clearing first means a second start() restarts the wait instead of running two ticks.
        // The first call comes after ms, not at once.
        _handler.removeCallbacks(_tick);
        _handler.postDelayed(_tick, _ms);
    }

    public void stop() {
        _handler.removeCallbacks(_tick);
    }
}
