/*
 * Holds one muscle group parsed from fastjson, with an id, a name and a common name, and lists
 * muscle groups from the API. index sends a GET through the shared Api instance and resolves a
 * jdeferred promise with the response, whose result is the parsed list.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class MuscleGroup implements Serializable {

    protected Long muscleGroupId = 0L;
    protected String name = "";
    protected String commonName = "";

    /**
     * Any of "id", "name" or "common_name" that is missing or null keeps its default of 0 or an
     * empty string.
     */
    public MuscleGroup(JSONObject json) {
        if (json.getLong("id") != null) {
            this.muscleGroupId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("common_name") != null) {
            this.commonName = json.getString("common_name");
        }
    }

    public Long getMuscleGroupId() {
        return muscleGroupId;
    }

    public String getName() {
        return name;
    }

    public String getCommonName() {
        return commonName;
    }

    /**
     * The success body is cast to JSONArray and each element is converted to a MuscleGroup; errors
     * reject the promise with the Throwable.
     */
    public static Promise index(final Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/muscle_groups";
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONArray jsonArray = (JSONArray) response.getJson();
                    response.setResult( Api.jsonArrayToList(jsonArray, MuscleGroup.class) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

}
