package com.evdevan.makerspace.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server setting: when the system property makerspace.server, or else the environment
 * variable MAKERSPACE_SERVER, gives an address such as http://127.0.0.1:8080, every request is
 * sent to that scheme, host and port, whatever host its URL names; path and query stay. Unset,
 * URLs are used as written.
 */
public class ServerSetting implements Interceptor {
    public static final String PROPERTY = "makerspace.server";
    public static final String VARIABLE = "MAKERSPACE_SERVER";

    /**
     * The configured address, or null when none is set; read on every request.
     */
    public static HttpUrl server() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            value = System.getenv(VARIABLE);
        }
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return HttpUrl.parse(value.trim());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = server();
        if (server != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(server.scheme())
                    .host(server.host())
                    .port(server.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
