/*
 * Blocking HTTP GET helpers that read the whole response body into memory and decode it as UTF-8.
 * executeHttpGet1 is the same call with a 30-second timeout. Errors are not caught here but thrown
 * to the caller, and the connection is disconnected either way.
 */
package com.valtefen.kisaan.net.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SimpleHttpClient {

    private static final int DEFAULT_TIMEOUT = 30000;

    public static String executeHttpGet(String url, int timeoutMillis) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            // The same limit applies to connecting and, separately, to each read, so a slow body
            // can take longer than timeoutMillis in total.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setUseCaches(false);
            InputStream input = connection.getInputStream();
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                return new String(output.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String executeHttpGet1(String url) throws Exception {
        return executeHttpGet(url, DEFAULT_TIMEOUT);
    }
}
