/*
 * Appends log lines to one file, each prefixed with the current time in epoch milliseconds. Until
 * init sets the file, write does nothing.
 */
package com.lanrovio.ycbtsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's log file, filesDir/ycbt.log. Nothing is written before init.
 */
public class LogToFileUtils {

    private static File sLogFile;

    public static void init(Context context) {
        sLogFile = new File(context.getFilesDir(), "ycbt.log");
    }

    static synchronized void write(String msg) {
        if (sLogFile == null) {
            return;
        }
        // The file is opened in append mode on each call, so earlier lines are kept and the file
        // keeps growing. Any I/O failure is dropped silently.
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
