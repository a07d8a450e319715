package cn.galvilio.icdevicemanager.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log. Messages go to logcat; the format is applied only when arguments are given, since
 * many messages are built by concatenation. Init picks the log folder under the app's files;
 * from then on each line (time, level, tag, message) is also appended to sdk.log there.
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
        log(Log.INFO, "I", tag, message(format, args));
    }

    public static void logWarn(String tag, String format, Object... args) {
        log(Log.WARN, "W", tag, message(format, args));
    }

    public static void logError(String tag, String format, Object... args) {
        log(Log.ERROR, "E", tag, message(format, args));
    }

    private static String message(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    private static synchronized void log(int priority, String level, String tag, String message) {
        Log.println(priority, tag, message);
        if (_logPath == null) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(_logPath, "sdk.log"), true)) {
            out.write(String.format(Locale.US, "%tF %<tT.%<tL %s %s: %s%n", new Date(), level, tag, message));
        } catch (IOException e) {
            Log.w(tag, "log file not written: " + e);
        }
    }
}
