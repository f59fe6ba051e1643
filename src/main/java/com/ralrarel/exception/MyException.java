package com.ralrarel.exception;

import com.google.gson.Gson;
import com.ralrarel.bean.SimpleResponse;

/** A reply whose code is not success; its message is the reply's {code, msg} as JSON. */
public class MyException extends IllegalStateException {
    private SimpleResponse errorBean;

    public MyException(String json) {
        super(json);
        try {
            errorBean = new Gson().fromJson(json, SimpleResponse.class);
        } catch (Exception e) {
            errorBean = null;
        }
        // Unparsable or empty JSON still yields a bean, with the raw text as msg, so getErrorBean
        // never returns null.
        if (errorBean == null) {
            errorBean = new SimpleResponse();
            errorBean.msg = json;
        }
    }

    public SimpleResponse getErrorBean() {
        return errorBean;
    }
}
