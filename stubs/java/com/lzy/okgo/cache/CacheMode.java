// Stand-in for OkGo's CacheMode (not served by any registry here): only the mode the app sets; no caching is done.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
