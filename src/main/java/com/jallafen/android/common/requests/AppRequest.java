package com.jallafen.android.common.requests;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.services.Api;

public class AppRequest {

    /**
     * Sends the request through Api. A 2xx answer goes to onResponse, a 401 answer to a request
     * that needs the signed-in user to onAuthFailure, any other failure to onFailure, each with
     * the server's error text.
     */
    public static void execute(RequestHelper request, final boolean needsUser, final AppRequestCallback<JSONObject> callback, String path) {
        String url = Application.getInstance().getString(R.string.api_base_url) + request.path + path;
        Api.getInstance().request(request.method, url, request.body, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error == null) {
                    callback.onResponse((JSONObject) response.getJson());
                } else if (needsUser && response != null && response.getStatusCode() == 401) {
                    callback.onAuthFailure(error, error.getMessage());
                } else {
                    callback.onFailure(error, error.getMessage());
                }
            }
        });
    }
}
