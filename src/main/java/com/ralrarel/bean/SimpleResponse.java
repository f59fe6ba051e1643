/*
 * Envelope without a payload; it is read first to check the code and is turned into a ResponseBean
 * with null data for Void responses.
 */
package com.ralrarel.bean;

import java.io.Serializable;

/**
 * 简单的返回信息
 */
public class SimpleResponse implements Serializable {

    private static final long serialVersionUID = -1477609349345966116L;

    public int code;
    public String msg;

    public ResponseBean toResponseBean() {
        ResponseBean responseBean = new ResponseBean();
        responseBean.code = code;
        responseBean.msg = msg;
        return responseBean;
    }
}
