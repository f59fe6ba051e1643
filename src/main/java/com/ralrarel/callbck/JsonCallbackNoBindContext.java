/*
 * OkGo callback that parses the response through JsonConvert without holding an activity or view.
 * The target type comes from the constructor or, when neither a Type nor a Class is given, from
 * the subclass's generic argument.
 */
package com.ralrarel.callbck;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallbackNoBindContext<T> extends AbsCallback<T> {

    private Type type;
    private Class<T> clazz;

    public JsonCallbackNoBindContext() {

    }

    public JsonCallbackNoBindContext(Type type) {
        this.type = type;
    }

    public JsonCallbackNoBindContext(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);

    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                // Example: for new JsonCallbackNoBindContext<ResponseBean<Foo>>(){} this yields
                // ResponseBean<Foo>, which is cached in type so later calls skip reflection.
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
                return new JsonConvert<T>(type).convertResponse(response);
            } else return new JsonConvert<T>(clazz).convertResponse(response);
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }
}
