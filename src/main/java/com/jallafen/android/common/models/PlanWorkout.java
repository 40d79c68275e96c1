/*
 * Maps a plan workout JSON object to three fields and fetches one from the API. show builds the
 * URL from the api_base_url string of the running Application, so it must run after
 * Application.onCreate. Api.get does the request, and its main-looper callback settles the promise
 * that show returns.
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
 * Plan workout model. Missing or null keys keep the defaults: 0 and "".
 */
public class PlanWorkout implements Serializable {

    protected Long planWorkoutId = 0L;
    protected String name = "";
    protected String instructions = "";

    public PlanWorkout(JSONObject json) {
        if (json.getLong("id") != null) {
            this.planWorkoutId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("instructions") != null) {
            this.instructions = json.getString("instructions");
        }
    }

    public Long getPlanWorkoutId() {
        return planWorkoutId;
    }

    public String getName() {
        return name;
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * GET /plan_workouts/{parameter}. The result is a single PlanWorkout.
     */
    public static Promise show(Object parameter, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        // Example: parameter 42 gives api_base_url + "/plan_workouts/42"; Api.get then appends the
        // parameters as a query string sorted by key.
        String url = Application.getInstance().getString(R.string.api_base_url) + "/plan_workouts/" + parameter;
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                // Api delivers at most once per get call, even under PriorityCache with a cached
                // entry, so the deferred is settled once. It is rejected either with the
                // IOException carrying the server's error text or with the exception the request
                // threw.
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    response.setResult( new PlanWorkout(json) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

}
