// Stand-in for OkGo's HttpLoggingInterceptor (not served by any registry here): OkHttp interceptor that logs requests
// and responses through java.util.logging at the chosen level of detail.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long MAX_BODY_LOG = 64 * 1024;

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level == null ? Level.NONE : level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level == null ? java.util.logging.Level.INFO : level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) return chain.proceed(request);

        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean body = level == Level.BODY;

        StringBuilder sb = new StringBuilder();
        sb.append("--> ").append(request.method()).append(' ').append(request.url());
        RequestBody requestBody = request.body();
        if (headers) {
            if (requestBody != null && requestBody.contentType() != null) {
                sb.append("\n\tContent-Type: ").append(requestBody.contentType());
            }
            appendHeaders(sb, request.headers());
        }
        if (body && requestBody != null) {
            if (requestBody instanceof MultipartBody) {
                sb.append("\n\t(multipart body, ").append(((MultipartBody) requestBody).size()).append(" parts)");
            } else {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                // Any request body that is not multipart is written out and logged in full as
                // text; OkGo's interceptor checks the content type first and omits binary bodies.
                sb.append("\n\t").append(buffer.readString(charsetOf(requestBody.contentType())));
            }
        }
        sb.append("\n--> END ").append(request.method());
        log(sb.toString());

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - startNs) / 1000000;

        sb = new StringBuilder();
        sb.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append(tookMs).append("ms)");
        if (headers) appendHeaders(sb, response.headers());
        if (body) {
            ResponseBody responseBody = response.body();
            if (responseBody != null && isText(responseBody.contentType())) {
                // peekBody copies at most 64 KiB and leaves the real body unread for the caller,
                // so longer text is cut short in the log; OkGo reads the whole body and rebuilds
                // the response around it.
                ResponseBody peek = response.peekBody(MAX_BODY_LOG);
                sb.append("\n\t").append(peek.string());
            } else if (responseBody != null) {
                sb.append("\n\t(binary body omitted)");
            }
        }
        sb.append("\n<-- END HTTP");
        log(sb.toString());
        return response;
    }

    private static void appendHeaders(StringBuilder sb, Headers headers) {
        for (int i = 0, n = headers.size(); i < n; i++) {
            sb.append("\n\t").append(headers.name(i)).append(": ").append(headers.value(i));
        }
    }

    private static Charset charsetOf(MediaType type) {
        Charset charset = type == null ? null : type.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }

    private static boolean isText(MediaType type) {
        if (type == null) return true;
        if ("text".equals(type.type())) return true;
        String sub = type.subtype().toLowerCase();
        return sub.contains("json") || sub.contains("xml") || sub.contains("html") || sub.contains("plain")
                || sub.contains("x-www-form-urlencoded");
    }
}
