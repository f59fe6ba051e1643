// Stand-in for OkGo's HttpParams (not served by any registry here): text and file parameters of a request; null values are dropped.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    /** One file part: the file and the name sent for it. */
    public static final class FileWrapper {
        public final File file;
        public final String fileName;

        FileWrapper(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
        }
    }

    /**
     * Holds one value per key, so a second put of a key replaces the first; OkGo's map keeps a
     * list of values per key and can append to it.
     */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    public void put(HttpParams params) {
        if (params == null) return;
        urlParamsMap.putAll(params.urlParamsMap);
        for (Map.Entry<String, List<FileWrapper>> e : params.fileParamsMap.entrySet()) {
            fileList(e.getKey()).addAll(e.getValue());
        }
    }

    public void put(Map<String, String> params) {
        if (params == null) return;
        for (Map.Entry<String, String> e : params.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) urlParamsMap.put(key, value);
    }

    public void put(String key, int value) {
        if (key != null) urlParamsMap.put(key, String.valueOf(value));
    }

    public void put(String key, File file, String fileName) {
        if (key != null && file != null) {
            fileList(key).add(new FileWrapper(file, fileName != null ? fileName : file.getName()));
        }
    }

    public void putFileParams(String key, List<File> files) {
        if (key == null || files == null) return;
        for (File file : files) {
            put(key, file, file == null ? null : file.getName());
        }
    }

    private List<FileWrapper> fileList(String key) {
        List<FileWrapper> list = fileParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParamsMap.put(key, list);
        }
        return list;
    }
}
