/*
 * OkGo callback that parses JSON through JsonConvert and drives a SmartRefreshLayout. It closes
 * the refresh header or load-more footer when a request finishes. On error it passes the response
 * to the activity's handleError and marks load-more as having no more data.
 */
package com.ralrarel.callbck;

import com.ralrarel.base.BaseActivity;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallbackRefreshLayout<T> extends AbsCallback<T> {

    private Type type;
    private Class<T> clazz;
    private SmartRefreshLayout refreshLayout;
    private BaseActivity activity;

    /**
     * Leaves type and clazz null, so convertResponse resolves the target from the subclass's
     * generic argument.
     */
    public JsonCallbackRefreshLayout(BaseActivity activity, SmartRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;

    }

    /**
     * Leaves activity and refreshLayout null, so onFinish and onError skip all UI updates.
     */
    public JsonCallbackRefreshLayout(Type type) {
        this.type = type;
    }

    public JsonCallbackRefreshLayout(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (refreshLayout != null) {
            refreshLayout.closeHeaderOrFooter();
        }
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);

    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                Type genType = getClass().getGenericSuperclass();
                // The resolved type is kept in the field, so reflection runs only on the first
                // response.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                return new JsonConvert<T>(type).convertResponse(response);
            } else return new JsonConvert<T>(clazz).convertResponse(response);
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        if (activity != null) {
            activity.handleError(response);
        }

        if (refreshLayout != null) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

}
