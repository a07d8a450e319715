/*
 * Single callback receiving a result as a plain Object, so receivers must cast it.
 */
package com.melnovel.melnovel.core.interfaces;

public interface DecodeInterface {
    void callBack(Object obj);
}
