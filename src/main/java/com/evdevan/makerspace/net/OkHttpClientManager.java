package com.evdevan.makerspace.net;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous HTTP posts. The callers run them on the io scheduler and parse the returned body
 * text; a failed connection or a non-2xx reply throws IOException.
 */
public class OkHttpClientManager {
    private static final int TIMEOUT = 30;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(new ServerSetting())
            .build();

    /**
     * Posts the params as a url-encoded form and returns the response body. A param without a
     * value (some callers put a null shop id) is left out of the form.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return execute(new Request.Builder().url(url).post(builder.build()).build());
    }

    /**
     * Uploads file under fileKey as multipart form data, with params (may be null) as plain
     * fields, and returns the response body.
     */
    public static String post(String url, String fileKey, File file, Param[] params) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
        }
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(OCTET_STREAM, file));
        return execute(new Request.Builder().url(url).post(builder.build()).build());
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return response.body().string();
        }
    }
}
