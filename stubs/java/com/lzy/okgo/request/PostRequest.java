// Stand-in for OkGo's PostRequest (not served by any registry here): POST as a form, or as multipart when
// isMultipart(true) is set or files are present.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private boolean isMultipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(HttpParams allParams) {
        boolean hasParts = !allParams.urlParamsMap.isEmpty() || !allParams.fileParamsMap.isEmpty();
        RequestBody body;
        if ((isMultipart || !allParams.fileParamsMap.isEmpty()) && hasParts) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : allParams.urlParamsMap.entrySet()) {
                mb.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> e : allParams.fileParamsMap.entrySet()) {
                for (HttpParams.FileWrapper f : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(f.fileName);
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    mb.addFormDataPart(e.getKey(), f.fileName, RequestBody.create(mediaType, f.file));
                }
            }
            body = mb.build();
        } else {
            // a multipart body needs at least one part, so an empty request is sent as an empty form
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : allParams.urlParamsMap.entrySet()) {
                fb.add(e.getKey(), e.getValue());
            }
            body = fb.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body);
    }
}
