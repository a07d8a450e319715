package cn.galvilio.icdevicemanager.common;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * SDK log. Messages go to logcat; the format is applied only when arguments are given, since
 * many messages are built by concatenation. Init picks the log folder under the app's files.
 */
public class ICLoggerHandler {
    private static String _logPath;

    public static void Init(Context context) {
        File dir = new File(context.getFilesDir(), "iclog");
        dir.mkdirs();
        _logPath = dir.getAbsolutePath();
    }

    public static String getLogPath() {
        return _logPath;
    }

    public static void logInfo(String tag, String format, Object... args) {
        Log.i(tag, message(format, args));
    }

    public static void logWarn(String tag, String format, Object... args) {
        Log.w(tag, message(format, args));
    }

    public static void logError(String tag, String format, Object... args) {
        Log.e(tag, message(format, args));
    }

    private static String message(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
