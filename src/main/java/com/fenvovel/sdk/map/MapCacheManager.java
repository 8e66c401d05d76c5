/*
 * Holds one process-wide LRU cache of HTTP map resources, keyed by URI, which
 * MapHttpResourceRequestJob reads and fills.
 */
package com.fenvovel.sdk.map;

import android.util.LruCache;

final class MapCacheManager {
    private static final MapCacheManager INSTANCE = new MapCacheManager();
    private MapCacheManager() {
        // sizeOf returns each entry's byte length, so the limit caps total payload at 3*1024*1024
        // bytes before least recently used entries are evicted.
        httpResourceCache = new LruCache<String, CacheData>(3*1024*1024) {
            @Override
            protected int sizeOf(String key, CacheData value) {
                return value.data.length;
            }
        };
    }
    static class CacheData{
        byte[] data;
        long time;

        public CacheData(byte[] data, long time) {
            this.data = data;
            this.time = time;
        }
    }

    public static MapCacheManager getInstance() {
        return INSTANCE;
    }

    public LruCache<String, CacheData> getMapHttpResourceCache() {
        return httpResourceCache;
    }

    private LruCache<String, CacheData> httpResourceCache;
}
