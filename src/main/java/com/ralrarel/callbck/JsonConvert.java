/*
 * Converts an OkHttp response into T. It reads the body as text, rejects envelopes whose code is
 * not 1, then parses the text according to the target type. The type comes from a constructor
 * argument or, failing that, from the generic superclass. ResponseBean targets get extra handling:
 * a Void payload is read as a SimpleResponse, and other payloads are parsed whole and their code
 * is checked again.
 */
package com.ralrarel.callbck;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.bean.SimpleResponse;
import com.ralrarel.exception.MyException;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.convert.StringConvert;

import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 如果设置了泛型，默认解析方式,支持对 {@link ResponseBean} 的泛型解析
 */
public class JsonConvert<T> implements Converter<T> {

    /**
     * Resolved lazily and then cached; clazz is used only when type is null.
     */
    private Type type;
    private Class<T> clazz;

    public JsonConvert() {

    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        String data = new StringConvert().convertResponse(response);
        // Closing after the body is read releases the connection; the request and its URL stay
        // readable from the Response afterwards.
        response.close();

        // Every response must be a JSON object with code; anything other than 1 throws, except from
        // the two endpoints that parseParameterizedType returns whatever their code.
        SimpleResponse simpleResponse = new Gson().fromJson(data, SimpleResponse.class);
        String url = response.request().url().url().toString();
        // Example: {"code":0,"msg":"fail"} from any other URL throws a MyException whose message
        // is the JSON text {"code":0,"msg":"fail"}.
        if (simpleResponse.code != 1 && !url.endsWith("/api/site/get_ads") && !url.endsWith("/api/driver/getDriverCheckInfo")) {
            throw new MyException("{\"code\":" + simpleResponse.code + ",\"msg\":\"" + simpleResponse.msg + "\"}");
        }
        if (type == null) {
            if (clazz == null) {
                // 如果没有通过构造函数传进来,就自动解析父类泛型的真实类型(有局限性,继承后就无法解析到泛型的具体类型)
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else return parseClass(data, clazz);
        }
        // Parameterized types such as ResponseBean<Foo> take the envelope path; plain classes go
        // to parseClass; any other Type is handed straight to Gson.
        if (type instanceof ParameterizedType) {
            return parseParameterizedType(data, url, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(data, (Class<?>) type);
        } else {
            return parseType(data, type);
        }
    }

    /**
     * 直接将返回值解析成 List、Map、T
     *
     * @param response
     * @param clazz
     * @return
     * @throws Exception
     */
    private T parseClass(String response, Class<?> clazz) throws Exception {
        if (clazz == null) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(new StringReader(response));
        // String targets get the raw body text, JSONObject and JSONArray are built with org.json,
        // and any other class is parsed by Gson from the reader.
        if (clazz == String.class) return (T) response;
        else if (clazz == JSONObject.class) return (T) new JSONObject(response);
        else if (clazz == JSONArray.class) return (T) new JSONArray(response);
        else {
            return Convert.fromJson(jsonReader, clazz);
        }
    }

    private T parseType(String response, Type type) throws Exception {
        if (type == null) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(new StringReader(response));
        return Convert.fromJson(jsonReader, type);

    }

    /**
     * 泛型解析：{@link ResponseBean} 解析和普通的解析不同,这里对整体数据进行预解析,判断code解决单独解析.
     *
     * @param response
     * @param url
     * @param type
     * @return
     * @throws Exception
     */
    private T parseParameterizedType(String response, String url, ParameterizedType type) throws Exception {
        if (type == null) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(new StringReader(response));
        Type rawType = type.getRawType();                   // 泛型的实际类型
        Type typeArgument = type.getActualTypeArguments()[0];  // 泛型的参数
        // Generic types other than ResponseBean, such as List<Foo>, are parsed whole with no code
        // check here.
        if (rawType != ResponseBean.class) {
            return Convert.fromJson(jsonReader, type);
        } else {
            // Example: ResponseBean<Void> with {"code":1,"msg":"ok"} yields a ResponseBean with
            // code 1, msg "ok" and null data.
            if (typeArgument == Void.class) {
                SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
                return (T) simpleResponse.toResponseBean();
            } else {
                ResponseBean<T> packResponse = Convert.fromJson(jsonReader, type);
                int status = packResponse.code;
                String msg = packResponse.msg;
                // These two endpoints return the bean whatever its code.
                if (url.endsWith("/api/site/get_ads")) {
                    return (T) packResponse;
                }
                if (url.endsWith("/api/driver/getDriverCheckInfo")) {
                    return (T) packResponse;
                }
                // Any other endpoint has its code checked on the parsed bean.
                if (status != 1) {
                    throw new MyException("{\"code\":" + status + ",\"msg\":\"" + msg + "\"}");
                } else {
                    return (T) packResponse;
                }
            }
        }
    }


}
