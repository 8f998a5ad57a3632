/*
 * Keeps every MMKV instance's data in static maps, so the real MMKV Java class runs without its
 * native library. getMMKVWithID turns each "root/mmapID" path into a handle numbered from 1,
 * creating an empty store and recording the id the first time that path is seen. The encode,
 * decode, contains and remove shadows then read and write the store that handle selects. mmapID
 * and clearAll get no handle argument, so they read it from the real object by reflection. All
 * shared state is static, guarded by the class lock, and emptied by the resetter between tests.
 */
package com.sysavan.stugroup.host;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host gap: MMKV's native library (libmmkv.so) can't load on the JVM. This shadow answers the native calls of the
 * real com.tencent.mmkv.MMKV class (1.2.x) from an in-memory store per root directory and mmap id, so the real Java
 * class works under Robolectric. Registered in robolectric.properties.
 */
@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {
    /**
     * Root given to jniInitialize; getMMKVWithID uses it only when its rootPath is null, and a
     * lookup made before jniInitialize builds its key from "null".
     */
    private static String defaultRoot;
    /**
     * Path key to handle; each handle in it also has exactly one store and one id.
     */
    private static final Map<String, Long> handles = new HashMap<>();
    private static final Map<Long, Map<String, Object>> stores = new HashMap<>();
    private static final Map<Long, String> ids = new HashMap<>();

    /**
     * The MMKV instance this shadow stands behind; handle() reads its field.
     */
    @RealObject private MMKV real;

    /**
     * Robolectric calls this between tests; clearing handles also restarts the numbering at 1, so
     * a test never sees data or handles left by another.
     */
    @Resetter
    public static synchronized void reset() {
        defaultRoot = null;
        handles.clear();
        stores.clear();
        ids.clear();
    }

    @Implementation
    protected static void jniInitialize(String rootDir, String cacheDir, int logLevel, boolean wantLogRedirecting) {
        defaultRoot = rootDir;
    }

    @Implementation
    protected static void setCallbackHandler(boolean logRedirecting, boolean hasCallback) {}

    @Implementation
    protected static void setLogLevel(int level) {}

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    @Implementation
    protected static synchronized long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        // Example: rootPath null, defaultRoot "/r", mmapID "a" gives key "/r/a"; the same id under
        // another root gets its own store.
        String key = (rootPath != null ? rootPath : defaultRoot) + "/" + mmapID;
        Long handle = handles.get(key);
        if (handle == null) {
            // Handles are the map's size plus one: the first path gets 1, the second 2. Entries
            // are only dropped all at once by reset, so handles stay unique and 0 is never handed
            // out.
            handle = (long) handles.size() + 1;
            handles.put(key, handle);
            stores.put(handle, new HashMap<>());
            ids.put(handle, mmapID);
        }
        return handle;
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        return getMMKVWithID("mmkv.default", mode, cryptKey, null);
    }

    /**
     * A null value removes the key, which is how removeValueForKey deletes. It always reports
     * success; a handle that getMMKVWithID never returned has no store, and the call throws a
     * NullPointerException.
     */
    private static synchronized boolean put(long handle, String key, Object value) {
        if (value == null) {
            stores.get(handle).remove(key);
        } else {
            stores.get(handle).put(key, value);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(long handle, String key, Class<T> type, T defaultValue) {
        Object value = stores.get(handle).get(key);
        // Values are kept boxed, so a read with the wrong type falls back to the default. Example:
        // encodeInt(h, "n", 5), then decodeLong(h, "n", 7) returns 7, because an Integer is not a
        // Long. A missing key gives null, which fails isInstance and also returns the default.
        return type.isInstance(value) ? (T) value : defaultValue;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        return get(handle, key, Boolean.class, defaultValue);
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return put(handle, key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        return get(handle, key, Integer.class, defaultValue);
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(handle, key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        return get(handle, key, Long.class, defaultValue);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return put(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        return get(handle, key, String.class, defaultValue);
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        // Instance method, so it takes the class monitor explicitly, the same one the static
        // synchronized methods hold.
        synchronized (ShadowMMKV.class) {
            return stores.get(handle).containsKey(key);
        }
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        put(handle, key, null);
    }

    @Implementation
    protected String mmapID() {
        synchronized (ShadowMMKV.class) {
            // Returns the bare id without its root, so stores under two roots with the same id
            // report the same name.
            return ids.get(handle());
        }
    }

    @Implementation
    protected void clearAll() {
        synchronized (ShadowMMKV.class) {
            // Empties only this handle's store; the handle and its id stay, so later writes reuse
            // it.
            stores.get(handle()).clear();
        }
    }

    private long handle() {
        // These instance shadows receive no handle, so it is read from the real object's
        // nativeHandle field.
        return ReflectionHelpers.<Long>getField(real, "nativeHandle");
    }
}
