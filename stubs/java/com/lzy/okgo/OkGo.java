// Stand-in for OkGo 3.x's OkGo (not served by any registry here): global client settings, request factories and
// cancel-by-tag, on top of OkHttp.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    public static final long DEFAULT_MILLISECONDS = 60000;

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    /**
     * The cache mode and cache time are only stored here and no request reads them, so nothing is
     * ever cached; OkGo applies them as the defaults for each request.
     */
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private HttpHeaders commonHeaders = new HttpHeaders();
    private HttpParams commonParams = new HttpParams();
    private final List<InFlight> inFlight = new ArrayList<>();

    /** A sent call and its tag; marked canceled by cancelTag so its callbacks are skipped. */
    public static final class InFlight {
        final Object tag;
        final Call call;
        private volatile boolean canceled;

        InFlight(Object tag, Call call) {
            this.tag = tag;
            this.call = call;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public OkGo addCommonParams(HttpParams params) {
        commonParams.put(params);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public InFlight register(Object tag, Call call) {
        InFlight flight = new InFlight(tag, call);
        synchronized (inFlight) {
            inFlight.add(flight);
        }
        return flight;
    }

    public void unregister(InFlight flight) {
        synchronized (inFlight) {
            inFlight.remove(flight);
        }
    }

    /** Cancels every call sent with this tag that has not reported yet; none of their callbacks run afterwards. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        List<InFlight> toCancel = new ArrayList<>();
        synchronized (inFlight) {
            for (Iterator<InFlight> it = inFlight.iterator(); it.hasNext(); ) {
                InFlight f = it.next();
                if (tag.equals(f.tag)) {
                    toCancel.add(f);
                    it.remove();
                }
            }
        }
        for (InFlight f : toCancel) {
            f.canceled = true;
            if (f.call != null) f.call.cancel();
        }
    }
}
