// Stand-in for OkGo's request.base.Request (not served by any registry here): builder for one HTTP call plus execute(),
// which runs it on OkHttp and reports back on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, value);
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /** Builds the method-specific OkHttp request from url, the merged params and the merged headers. */
    protected abstract okhttp3.Request.Builder generateRequest(HttpParams allParams);

    private okhttp3.Request buildOkRequest() {
        OkGo okGo = OkGo.getInstance();
        HttpParams all = new HttpParams();
        all.put(okGo.getCommonParams());
        all.put(params);                        // request params override common ones
        HttpHeaders allHeaders = new HttpHeaders();
        allHeaders.put(okGo.getCommonHeaders());
        allHeaders.put(headers);
        okhttp3.Request.Builder builder = generateRequest(all);
        for (Map.Entry<String, String> e : allHeaders.getHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) builder.tag(tag);
        return builder.build();
    }

    /**
     * onStart runs on the main thread, the call goes out on OkHttp's threads, convertResponse runs there, and
     * onSuccess/onError then onFinish are posted to the main looper. Nothing is reported after cancelTag(tag).
     */
    public void execute(final Callback<T> callback) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                final OkGo okGo = OkGo.getInstance();
                final okhttp3.Request okRequest;
                try {
                    okRequest = buildOkRequest();
                } catch (Exception e) {
                    deliver(okGo.register(tag, null), callback, Response.<T>error(e, -1), false);
                    return;
                }
                Call call = okGo.getOkHttpClient().newCall(okRequest);
                final OkGo.InFlight flight = okGo.register(tag, call);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        // The failure is reported at once; OkGo by default retries a call that
                        // timed out, up to three times, before reporting it.
                        deliver(flight, callback, Response.<T>error(e, -1), false);
                    }

                    @Override
                    public void onResponse(Call c, okhttp3.Response raw) {
                        if (flight.isCanceled()) {
                            raw.close();
                            return;
                        }
                        int code = raw.code();
                        if (code == 404 || code >= 500) {
                            raw.close();
                            deliver(flight, callback, Response.<T>error(
                                    new HttpException("HTTP " + code + " " + raw.message()), code), false);
                            return;
                        }
                        try {
                            T body = callback.convertResponse(raw);
                            deliver(flight, callback, Response.success(body, code), true);
                        } catch (Throwable t) {
                            deliver(flight, callback, Response.<T>error(t, code), false);
                        } finally {
                            raw.close();
                        }
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }

    private void deliver(final OkGo.InFlight flight, final Callback<T> callback, final Response<T> response,
                         final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().unregister(flight);
                if (flight.isCanceled()) return;
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
