/*
 * OkGo callback that turns a reply into T: convertResponse works out T from the subclass's generic
 * declaration and hands the reply to JsonConvert. onSuccess does nothing, so a subclass overrides
 * only what it needs.
 */
package com.ralrarel.callbck;

import com.lzy.okgo.callback.AbsCallback;
import com.ralrarel.base.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/** Parses the reply through JsonConvert; a failure goes to the activity's handleError. */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Type type;
    private BaseActivity activity;

    public JsonCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            // Reads the first type argument of the direct superclass and caches it; for an
            // anonymous object : X<ResponseBean<Void>>() it is ResponseBean<Void>. A subclass that
            // gives no type argument makes the cast to ParameterizedType fail.
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        // The base handling runs first; a null activity skips the screen-level handling.
        super.onError(response);
        if (activity != null) {
            activity.handleError(response);
        }
    }
}
