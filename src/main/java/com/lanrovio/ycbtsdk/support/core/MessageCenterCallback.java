/*
 * Queue operations handed to another component so it can advance, pop, pause or resume the queue,
 * cancel timeouts, read the head and write urgent frames directly.
 */
package com.lanrovio.ycbtsdk.support.core;

import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.response.BleDataResponse;

public interface MessageCenterCallback {

    void frontQueue();

    YCSendBean getFirstItem();

    BleDataResponse getSendingDataResponse();

    boolean isNeedStopCollect();

    void pause();

    void popQueue();

    void removeEcgTimeout();

    void removeTimeout();

    void resume();

    void sendHighPriorityMessageDirect(int dataType, byte[] data);
}
