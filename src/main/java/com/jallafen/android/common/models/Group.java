/*
 * Represents one group record parsed from fastjson and wraps the groups endpoints. The constructor
 * keeps each field's default unless its key holds a non-null value, and reads the premium flag
 * from "premium". index fetches a list and show fetches one group. Each sends a GET through the
 * shared Api instance and settles a jdeferred promise with the ApiResponse, whose result holds the
 * parsed Group data.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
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

public class Group implements Serializable {

    protected Long groupId = 0L;
    protected String name = "";
    protected String description = "";
    protected String imageUrl = "";
    protected Boolean isPremium = false;

    /**
     * Requires a non-null object. A missing "image_url" leaves imageUrl as an empty string, and a
     * missing "premium" leaves isPremium false.
     */
    public Group(JSONObject json) {
        if (json.getLong("id") != null) {
            this.groupId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("description") != null) {
            this.description = json.getString("description");
        }
        if (json.getString("image_url") != null) {
            this.imageUrl = json.getString("image_url");
        }
        if (json.getBoolean("premium") != null) {
            this.isPremium = json.getBoolean("premium");
        }
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getIsPremium() {
        return isPremium;
    }

    /**
     * On success the body must be a JSON array; each element becomes a Group in the list set as
     * the response result, and errors reject the promise with the Throwable.
     */
    public static Promise index(final Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/groups";
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONArray jsonArray = (JSONArray) response.getJson();
                    response.setResult( Api.jsonArrayToList(jsonArray, Group.class) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Null parameters are replaced with an empty map, and the parameter is appended to "/groups/",
     * so 7 requests .../groups/7. The JSON object body becomes one Group.
     */
    public static Promise show(Object parameter, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        String url = Application.getInstance().getString(R.string.api_base_url) + "/groups/" + parameter;
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    response.setResult( new Group(json) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

}
