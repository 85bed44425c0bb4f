/*
 * Holds one shared map from string keys to arbitrary objects, reached through the lazily created
 * getInstance. Every method is synchronized on that instance. A put replaces any earlier value for
 * the same key, and getObject returns null for a missing key.
 */
package com.cm.photocomb.utils;

import java.util.HashMap;

/**
 * 临时数据缓存类，避免传递数据传输的数据
 */
public class TempCacheUtils {
    private HashMap<String, Object> cacheMap = new HashMap<String, Object>();
    private static TempCacheUtils mInstance = null;

    public static synchronized TempCacheUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TempCacheUtils();
        }
        return mInstance;
    }

    public synchronized void putObject(String key, Object obj) {
        cacheMap.put(key, obj);
    }

    public synchronized Object getObject(String key) {
       return cacheMap.get(key);
    }

    public synchronized void clearAll() {
        cacheMap.clear();
    }
}
