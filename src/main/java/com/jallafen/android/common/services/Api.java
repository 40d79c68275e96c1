package com.jallafen.android.common.services;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the app's JSON API. Calls run off the main thread; callbacks come on the main looper.
 * GET answers are kept in memory, keyed by URL and parameters, for the cache policies.
 */
public class Api {

    /**
     * PriorityCache: the cached answer when there is one, while the network refreshes the entry;
     * else the network. XOR: the cached answer when there is one, else the network. Ignore: always
     * the network, whose answer replaces the cache entry.
     */
    public enum HTTPCachePolicy { PriorityCache, XOR, Ignore }

    public interface ApiResolvedCallback {
        void onResolved(Throwable error, ApiResponse response);
    }

    public interface ApiCallback<T, E> {
        void onBegan();
        void onResolved(E error, T result);
    }

    public static class ApiResponse {

        protected int statusCode;
        protected Object json;
        protected Object result;

        public ApiResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.json = body.length() > 0 ? JSON.parse(body) : null;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * The parsed body: a JSONObject or a JSONArray.
         */
        public Object getJson() {
            return json;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }
    }

    private static final Api instance = new Api();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    public static Api getInstance() {
        return instance;
    }

    /**
     * Each element through T's JSONObject constructor.
     */
    public static <T> List<T> jsonArrayToList(JSONArray jsonArray, Class<T> type) {
        List<T> list = new ArrayList<T>();
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                list.add(type.getConstructor(JSONObject.class).newInstance(jsonArray.getJSONObject(i)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return list;
    }

    /**
     * The parameters (null: none) go in the query string, read before this returns.
     */
    public void get(String url, Map<String, Object> parameters, HTTPCachePolicy cachePolicy, ApiResolvedCallback callback) {
        if (parameters != null && !parameters.isEmpty()) {
            String separator = "?";
            for (Map.Entry<String, Object> parameter : new TreeMap<String, Object>(parameters).entrySet()) {
                url += separator + parameter.getKey() + "=" + URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8);
                separator = "&";
            }
        }
        String cached = cache.get(url);
        if (cached != null && cachePolicy != HTTPCachePolicy.Ignore) {
            deliver(callback, null, new ApiResponse(200, cached));
            if (cachePolicy == HTTPCachePolicy.XOR) {
                return;
            }
            callback = null;
        }
        request("GET", url, null, callback);
    }

    public void post(String url, Object params, ApiResolvedCallback callback) {
        request("POST", url, params == null ? null : JSON.toJSONString(params), callback);
    }

    public void put(String url, Object params, ApiResolvedCallback callback) {
        request("PUT", url, params == null ? null : JSON.toJSONString(params), callback);
    }

    public void delete(String url, Object params, ApiResolvedCallback callback) {
        request("DELETE", url, params == null ? null : JSON.toJSONString(params), callback);
    }

    /**
     * Sends a JSON body (null: none). A failed call or a non-2xx answer comes with an error whose
     * message is the server's "error" text; a 2xx answer to a GET is cached.
     */
    public void request(final String method, final String url, final String body, final ApiResolvedCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                Throwable error = null;
                ApiResponse response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    response = new ApiResponse(status, text);
                    if (status / 100 != 2) {
                        String message = response.getJson() instanceof JSONObject ? ((JSONObject) response.getJson()).getString("error") : null;
                        error = new IOException(message != null ? message : "HTTP " + status);
                    } else if (method.equals("GET")) {
                        cache.put(url, text);
                    }
                } catch (Exception e) {
                    error = e;
                }
                deliver(callback, error, response);
            }
        });
    }

    private void deliver(final ApiResolvedCallback callback, final Throwable error, final ApiResponse response) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResolved(error, response);
            }
        });
    }
}
