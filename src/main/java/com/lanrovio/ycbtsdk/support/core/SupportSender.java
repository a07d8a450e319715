package com.lanrovio.ycbtsdk.support.core;

import java.util.UUID;

/**
 * Writes a frame to a characteristic of the connected watch.
 */
public interface SupportSender {

    void sendData(UUID serviceUuid, UUID chUuid, byte[] data);
}
