// Stand-in for OkGo's Callback (not served by any registry here): the steps a request reports to its caller.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> extends Converter<T> {

    /** Main thread, before the request is sent. */
    void onStart(Request<T, ? extends Request> request);

    /** Main thread, after convertResponse succeeded. */
    void onSuccess(Response<T> response);

    /** Main thread, on a network error, HTTP 404 or >= 500, or an exception from convertResponse. */
    void onError(Response<T> response);

    /** Main thread, after onSuccess or onError. */
    void onFinish();
}
