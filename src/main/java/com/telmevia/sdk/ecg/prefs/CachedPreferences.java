/*
 * Wraps a private SharedPreferences file in a memory cache that holds only strings and fills on
 * read, guarded by a read-write lock. Reads go through getString, which returns the cached value
 * or loads the stored one and caches it; typed getters parse that string and fall back to the
 * caller's default when parsing fails. Writes go through CacheEditor, which updates the cache at
 * once and queues the change on the underlying editor; commit then writes the batch and evicts
 * removed or cleared keys again. init must run before getInstance returns a non-null instance.
 */
package com.telmevia.sdk.ecg.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// All values are stored as strings; typed values use a key prefixed with "B", "F", "I" or "L".
public class CachedPreferences implements SharedPreferences {
    /**
     * Readers share the read lock while CacheEditor takes the write lock, so a cache fill in
     * getString cannot interleave with a put, remove, clear or commit.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();
    // getString fills the cache under the shared read lock, so concurrent readers may insert at once.
    Map<String, String> memoryCache = new ConcurrentHashMap<>();
    private SharedPreferences prefs;

    /**
     * Stays null until init is first called.
     */
    private static CachedPreferences instance;

    public static CachedPreferences getInstance() {
        return instance;
    }

    public CachedPreferences(Context activity) {
        prefs = activity.getSharedPreferences("b", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls ignore their Context.
        if (instance == null) instance = new CachedPreferences(context);
    }

    /**
     * Returns null when the key is neither cached nor stored.
     */
    public synchronized String readString(String pref){
        return getString(pref, null);
    }

    @Override
    public CacheEditor edit() {
        return new CacheEditor();
    }

    @Override
    public boolean contains(String s) {
        return prefs.contains(s);
    }

    @Deprecated
    @Override
    public Map<String, ?> getAll() {
        return null;
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        // A boolean is stored as the int 1 or 0 under "IB" plus the key, because putInt adds "I"
        // to the "B" key, so Integer.MAX_VALUE marks an absent entry; any other stored nonzero int
        // reads as true.
        int val = getInt("B"+s, Integer.MAX_VALUE);
        return val == Integer.MAX_VALUE ? b : val != 0;
    }

    @Override
    public float getFloat(String s, float v) {
        String str = getString("F"+s, null);
        // An absent key gives a null string, which makes parseFloat throw just as malformed text
        // does, so both cases return v.
        try {
            return Float.parseFloat(str);
        } catch (Throwable t) {

        }
        return v;
    }

    @Override
    public int getInt(String s, int i) {
        String str = getString("I"+s, null);
        try {
            // parseInt rejects null and non-integer text such as "1.5", and the catch then returns
            // i.
            return Integer.parseInt(str);
        } catch (Throwable t) {

        }
        return i;
    }

    @Override
    public long getLong(String s, long l) {
        String str = getString("L"+s, null);
        try {
            // Text outside the long range also fails to parse and returns l.
            return Long.parseLong(str);
        } catch (Throwable t) {

        }
        return l;
    }

    @Override
    public String getString(String s, String s1) {
        String result;
        readLock.lock();
        try {
            result = memoryCache.get(s);
            // Only non-null stored values are cached, so an absent key is looked up in the file
            // again on each call.
            if (result == null) {
                result = prefs.getString(s, null);
                if (result != null) memoryCache.put(s, result);
            }
        } finally {
            readLock.unlock();
        }
        // The caller's default is applied here and is never cached.
        return result == null ? s1 : result;
    }

    @Deprecated
    @Override
    public Set<String> getStringSet(String s, Set<String> set) {
        return null;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }

    /**
     * Each edit() returns a new editor with its own delegate and pending state; dirty records
     * whether commit has anything to write.
     */
    public class CacheEditor implements Editor {
        SharedPreferences.Editor delegate;
        boolean dirty;
        // Keys removed (or all keys, after clear) since the last commit. A read before the commit
        // caches the stored value again, so commit drops these from the cache once more.
        final Set<String> removed = new HashSet<>();
        boolean cleared;

        public CacheEditor(){
            delegate = prefs.edit();
            dirty = false;
        }

        @Override
        public Editor putString(String s, String s1) {
            // A null or empty value is handled as a removal, so an empty string is never stored.
            if (TextUtils.isEmpty(s1)) {
                return remove(s);
            }

            // The read comes before the write lock; a value equal to the current one skips both
            // the cache and the delegate, leaving dirty unchanged.
            final String curValue = readString(s);
            writeLock.lock();
            try {
                boolean valueChanged = curValue == null || !curValue.equals(s1);
                if (valueChanged) {
                    memoryCache.put(s, s1);
                    delegate.putString(s, s1);
                    dirty = true;
                }
            } finally {
                writeLock.unlock();
            }

            return this;
        }

        @Override
        public Editor remove(String s) {
            writeLock.lock();
            try {
                memoryCache.remove(s);
                delegate.remove(s);
                removed.add(s);
                dirty = true;
            } finally {
                writeLock.unlock();
            }
            return this;
        }

        @Override
        public Editor clear() {
            writeLock.lock();
            try {
                memoryCache.clear();
                delegate.clear();
                // Makes commit empty the whole cache again after the write.
                cleared = true;
                dirty = true;
            } finally {
                writeLock.unlock();
            }

            return this;
        }

        @Override
        public boolean commit() {
            writeLock.lock();
            try {
                // With nothing pending, it returns false without touching the file.
                if (!dirty) return false;
                dirty = false;
                boolean ok = delegate.commit();
                // The cache is purged after the delegate writes, which drops values that readers
                // cached for cleared keys before the commit; values put through this editor after
                // a clear are dropped too and reload from the file on the next read.
                if (cleared) memoryCache.clear();
                memoryCache.keySet().removeAll(removed);
                removed.clear();
                cleared = false;
                return ok;
            } finally {
                writeLock.unlock();
            }
        }

        @Override
        public void apply() {
            // This runs the same blocking commit and discards its result.
            commit();
        }

        @Override
        public Editor putBoolean(String s, boolean b) {
            return putInt("B"+s, b ? 1 : 0);
        }

        @Override
        public Editor putFloat(String s, float v) {
            return putString("F"+s, String.valueOf(v));
        }

        @Override
        public Editor putInt(String s, int i) {
            return putString("I"+s, String.valueOf(i));
        }

        @Override
        public Editor putLong(String s, long l) {
            return putString("L"+s, String.valueOf(l));
        }

        @Override
        public Editor putStringSet(String s, Set<String> set) {
            return null;
        }
    }
}
