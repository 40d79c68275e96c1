/*
 * Maps one block exercise, the exercise it uses and its sets from JSON, and lists a user's logged
 * block exercises from the API. index builds the URL under the user and passes the query through
 * Api.get with the given cache policy. It resolves its promise with the ApiResponse whose result
 * is the parsed list.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * One exercise of a block, with its sets. Missing or null keys keep the defaults: 0, empty list.
 */
public class UserWorkoutBlockExercise implements Serializable {

    protected Long userWorkoutBlockExerciseId = 0L;
    protected Long exerciseId = 0L;
    protected List<UserWorkoutBlockExerciseSet> sets = new ArrayList<UserWorkoutBlockExerciseSet>();

    public UserWorkoutBlockExercise(JSONObject json) {
        if (json.getLong("id") != null) {
            this.userWorkoutBlockExerciseId = json.getLong("id");
        }
        if (json.getLong("exercise_id") != null) {
            this.exerciseId = json.getLong("exercise_id");
        }
        if (json.getJSONArray("sets") != null) {
            this.sets = Api.jsonArrayToList(json.getJSONArray("sets"), UserWorkoutBlockExerciseSet.class);
        }
    }

    public Long getUserWorkoutBlockExerciseId() {
        return userWorkoutBlockExerciseId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public List<UserWorkoutBlockExerciseSet> getSets() {
        return sets;
    }

    /**
     * GET /users/{userId}/user_workout_block_exercises: the user's logged block exercises. The
     * resolved ApiResponse carries a list of UserWorkoutBlockExercise as its result.
     */
    public static Promise index(Long userId, final Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        // Example: userId 3 with the parameters of
        // ExerciseHistoryDataSource.apiParamsExerciseHistory(12) asks for
        // .../users/3/user_workout_block_exercises?exercise_id=12; null parameters send no query
        // string.
        String url = Application.getInstance().getString(R.string.api_base_url) + "/users/" + userId + "/user_workout_block_exercises";
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    // Rejected with Api's error, whose message is the server's error text or
                    // "HTTP" followed by the status.
                    deferred.reject(error);
                } else {
                    // Unlike the show methods of the other models, this body is a JSON array; each
                    // element becomes a UserWorkoutBlockExercise, and an empty array resolves with
                    // an empty list.
                    JSONArray jsonArray = (JSONArray) response.getJson();
                    response.setResult( Api.jsonArrayToList(jsonArray, UserWorkoutBlockExercise.class) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

}
