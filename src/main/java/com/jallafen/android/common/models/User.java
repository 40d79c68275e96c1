/*
 * Maps a user JSON object to its id and name, and fetches one user from the API by the id or key
 * given to show. The request goes through the shared Api instance, and the promise resolves on the
 * main looper with the ApiResponse whose result holds the new User.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * User model. Missing or null keys keep the defaults: 0 and "".
 */
public class User implements Serializable {

    protected Long userId = 0L;
    protected String name = "";

    public User(JSONObject json) {
        if (json.getLong("id") != null) {
            this.userId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
    }

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * GET /users/{parameter}. The result is a single User.
     */
    public static Promise show(Object parameter, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        // Under XOR or PriorityCache, a cached answer for this exact URL and query resolves the
        // promise at once; Ignore always waits for the network.
        String url = Application.getInstance().getString(R.string.api_base_url) + "/users/" + parameter;
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The resolved value is the whole ApiResponse, so callers read the User
                    // through getResult.
                    JSONObject json = (JSONObject) response.getJson();
                    response.setResult( new User(json) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

}
