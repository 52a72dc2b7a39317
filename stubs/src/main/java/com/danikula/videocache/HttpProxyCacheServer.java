// Stand-in for AndroidVideoCache's HttpProxyCacheServer: no caching proxy, urls are played directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    /** The url to play: without a caching proxy, the url itself. */
    public String getProxyUrl(String url) {
        return url;
    }
}
