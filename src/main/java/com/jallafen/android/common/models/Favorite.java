/*
 * Represents a favorite that points at another record through a type string and an id, and wraps
 * the favorites endpoints. index lists favorites, create posts a new one and delete removes one by
 * id; each returns a jdeferred promise settled from an Api callback. After a successful create or
 * delete, the code runs index twice, first for the exercise type and then for the workout type.
 * Both calls set fetch_all and ignore the cache, and their promises are discarded.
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

public class Favorite implements Serializable {

    protected Long favoriteId = 0L;
    protected String favoriteableType = "";
    protected Long favoriteableId = 0L;

    /**
     * Leaves every field at its default: id 0, an empty type and favoriteable id 0.
     */
    public Favorite() {
    }

    /**
     * Copies id, favoriteable_type and favoriteable_id only when each is present and non-null.
     */
    public Favorite(JSONObject json) {
        if (json.getLong("id") != null) {
            this.favoriteId = json.getLong("id");
        }
        if (json.getString("favoriteable_type") != null) {
            this.favoriteableType = json.getString("favoriteable_type");
        }
        if (json.getLong("favoriteable_id") != null) {
            this.favoriteableId = json.getLong("favoriteable_id");
        }
    }

    public Long getFavoriteId() {
        return favoriteId;
    }

    public String getFavoriteableType() {
        return favoriteableType;
    }

    public Long getFavoriteableId() {
        return favoriteableId;
    }

    /**
     * Sends a GET to the favorites path. On success the JSON array is converted to a list of
     * Favorite and set as the response result before the response resolves the promise.
     */
    public static Promise index(final Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/favorites";
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONArray jsonArray = (JSONArray) response.getJson();
                    response.setResult( Api.jsonArrayToList(jsonArray, Favorite.class) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Posts params to the favorites path. The created record is read from the "favorite" member of
     * the response object, not from the top level, and set as the result.
     */
    public static Promise create(Object params) {
        final Deferred deferred = new DeferredObject();
        final Promise promise = deferred.promise();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/favorites";
        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    json = json.getJSONObject("favorite");
                    response.setResult( new Favorite(json) );
                    deferred.resolve(response);

                    // The same map is reused, and the second put replaces "type", so the two index
                    // calls are issued with type exercise and then workout, in that order.
                    final Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("fetch_all", true);
                    parameters.put("type", "exercise");
                    Favorite.index(parameters, Api.HTTPCachePolicy.Ignore);
                    parameters.put("type", "workout");
                    Favorite.index(parameters, Api.HTTPCachePolicy.Ignore);
                }
            }
        });
        return promise;
    }

    /**
     * Sends a DELETE for /favorites/ plus the id with no parameters; the promise resolves with the
     * raw response, and no result is set on it.
     */
    public static Promise delete(final Long favoriteId) {
        final Deferred deferred = new DeferredObject();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/favorites/" + favoriteId;
        Api.getInstance().delete(url, null, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    deferred.resolve(response);

                    // refresh the exercise and workout favorite lists, bypassing the cache
                    final Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("fetch_all", true);
                    parameters.put("type", "exercise");
                    Favorite.index(parameters, Api.HTTPCachePolicy.Ignore);
                    parameters.put("type", "workout");
                    Favorite.index(parameters, Api.HTTPCachePolicy.Ignore);
                }
            }
        });
        return deferred.promise();
    }

}
