package cn.galvilio.icdevicemanager.manager.ble;

import java.util.concurrent.Semaphore;

/**
 * One waiter blocks in waitLock until notifyLock; a notifyLock that comes first is kept.
 * isSuccess carries the status of the write that released the lock.
 */
public class ICBleHandlerLock {
    private final Semaphore _semaphore = new Semaphore(0);
    public boolean isSuccess = true;

    public void waitLock() {
        _semaphore.acquireUninterruptibly();
    }

    public void notifyLock() {
        _semaphore.release();
    }
}
