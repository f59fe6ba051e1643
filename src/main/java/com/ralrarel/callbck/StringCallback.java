/*
 * OkGo callback whose result is the reply body as text, read with StringConvert; the OkHttp
 * response is closed once the body has been read.
 */
package com.ralrarel.callbck;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;

import okhttp3.Response;

/** Hands the reply's body on as it is. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(Response response) throws Throwable {
        String body = new StringConvert().convertResponse(response);
        response.close();
        return body;
    }
}
