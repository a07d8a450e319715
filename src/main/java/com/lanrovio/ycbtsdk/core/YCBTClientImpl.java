package com.lanrovio.ycbtsdk.core;

/**
 * Keeps the file of the running dial download or UI upgrade; its blocks are sent when the watch
 * asks for them.
 */
public class YCBTClientImpl {

    private static byte[] sWatchDialDownloadData;

    public static void setWatchDialDownloadData(byte[] data) {
        sWatchDialDownloadData = data;
    }

    public static byte[] getWatchDialDownloadData() {
        return sWatchDialDownloadData;
    }
}
