package com.telmevia.sdk.ecg.ble

import java.util.Observable

/**
 * Observable that marks itself changed before each notification, so every call reaches the
 * observers.
 */
class NotifierObservable : Observable() {
    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
