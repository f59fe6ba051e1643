/*
 * Response envelope: a numeric code, a message and a typed data payload.
 */
package com.ralrarel.bean;

import java.io.Serializable;

/**
 * 返回Bean，可一直泛型化下去
 */
public class ResponseBean<T> implements Serializable {
    public int code;
    public String msg;
    /**
     * 返回数据
     */
    public T data;

}
