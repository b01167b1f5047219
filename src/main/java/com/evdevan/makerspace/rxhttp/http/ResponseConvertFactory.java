package com.evdevan.makerspace.rxhttp.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns reply bodies into the result types of MovieService: String results get the body text as
 * it is (the callers read sta and err themselves); any other type is read from the JSON with
 * Gson, after a reply whose sta is not "1" has been turned into an ApiException carrying err.
 */
public class ResponseConvertFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    public static ResponseConvertFactory create() {
        return new ResponseConvertFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                String json;
                try {
                    json = value.string();
                } finally {
                    value.close();
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object != null && object.has("sta") && !"1".equals(object.optString("sta"))) {
                    throw new ApiException(object.optString("err"));
                }
                return gson.getAdapter(TypeToken.get(type)).fromJson(json);
            }
        };
    }
}
