// Stand-in for OkGo's HttpException (not served by any registry here): the error handed to onError for HTTP 404 and >= 500.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
