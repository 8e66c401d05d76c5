/*
 * Fetches a map resource over HTTP for the GL map engine, serving repeated URIs from
 * MapCacheManager's shared cache.
 */
package com.fenvovel.sdk.map;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.foundation.network.HttpNetwork;
import com.fenvovel.foundation.network.NetworkResponse;
import com.fenvovel.map.engine.AbstractGLMapResourceJob;
import com.fenvovel.sdk.logging.Log;

import java.io.IOException;

class MapHttpResourceRequestJob extends AbstractGLMapResourceJob {

    public MapHttpResourceRequestJob(String uri,int proxyId){
       super(uri,proxyId);
    }

    @Override
    public byte[] requestDelegate() {
        try {
            MapCacheManager.CacheData cacheData = MapCacheManager.getInstance().getMapHttpResourceCache().get(getUri());
            if (null == cacheData) {
                NetworkResponse response = HttpNetwork.getInstance().get(uri);
                // Integer division keeps only 2xx answers: status 204 gives 2 and passes, while
                // 404 gives 4 and returns null with nothing cached.
                if (response.status / 100 != 2) {
                    // an error answer is a failure too: returns null, not cached
                    return null;
                }
                byte[] data = response.data;
                // Only successful bodies are stored, together with their fetch time.
                MapCacheManager.getInstance().getMapHttpResourceCache().put(getUri(), new MapCacheManager.CacheData(data, System.currentTimeMillis()));
                return data;
            } else {
                return cacheData.data;
            }
        } catch (IOException e) {
            Log.log(LogEnum.LogPriority.warn, Log.MODULE_SDK, this.getClass(), "open Failed. uri: " + uri,e);
            // A network failure gives null, the same result as an error status.
            return null;
        }
    }
}
