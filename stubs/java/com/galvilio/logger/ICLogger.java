// Stand-in for the scale SDK's file logger library (com.galvilio.logger), which is not published
// anywhere this build can reach. Only the call the SDK makes is here; this stand-in opens no file,
// so closing has nothing to release.
package com.galvilio.logger;

public class ICLogger {
    public static void Close() {
    }
}
