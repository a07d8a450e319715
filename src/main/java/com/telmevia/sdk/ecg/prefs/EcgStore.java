/*
 * Static accessors for ECG lengths and timestamps kept in the shared CachedPreferences instance,
 * which must be initialized first.
 */
package com.telmevia.sdk.ecg.prefs;

public class EcgStore {
    public static int getEcgLength() {
        return CachedPreferences.getInstance().getInt("EcgLength", 0);
    }

    /**
     * Both lengths are written through one editor and one commit.
     */
    public static void saveEcgLengths(int noEcgLength, int ecgLength) {
        CachedPreferences.getInstance().edit()
                .putInt("NoEcgLength", noEcgLength)
                .putInt("EcgLength", ecgLength)
                .commit();
    }

    public static void saveStaticTktm(long ekgTktm) {
        CachedPreferences.getInstance().edit()
                .putLong("STATIC_TKTM", ekgTktm)
                .commit();
    }

    public static int getNoEcgLength() {
        return CachedPreferences.getInstance().getInt("NoEcgLength", 0);
    }

    /**
     * When nothing is stored, the default is the current time at each call, so the result changes
     * until a value is saved.
     */
    public static long getStaticTktm() {
        return CachedPreferences.getInstance().getLong("STATIC_TKTM", System.currentTimeMillis());
    }

    public static long getTktm() {
        // Read as a long under the "LTKTM" key.
        return CachedPreferences.getInstance().getLong("TKTM", System.currentTimeMillis());
    }
}
