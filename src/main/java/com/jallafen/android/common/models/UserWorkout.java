/*
 * Maps a logged workout and its nested blocks, block exercises and sets from JSON, and reads or
 * stores one through the user_workouts endpoint. The constructor parses the block tree through
 * Api.jsonArrayToList, which builds each UserWorkoutBlock, and each block in turn builds its
 * exercises and sets the same way. allExerciseIds walks that tree. show fetches a workout under a
 * cache policy and update sends a PUT; both settle a promise with the ApiResponse whose result is
 * the parsed UserWorkout.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * A logged workout with its blocks. Missing or null keys keep the defaults: 0, "", false, empty
 * list; a plan workout id of 0 means none.
 */
public class UserWorkout implements Serializable {

    protected Long userWorkoutId = 0L;
    protected Long userId = 0L;
    protected Long planWorkoutId = 0L;
    protected String workoutType = "";
    protected String name = "";
    protected String notes = "";
    protected String score = "";
    protected Boolean hasSpecialBlocks = false;
    protected List<UserWorkoutBlock> blocks = new ArrayList<UserWorkoutBlock>();

    public UserWorkout(JSONObject json) {
        if (json.getLong("id") != null) {
            this.userWorkoutId = json.getLong("id");
        }
        if (json.getLong("user_id") != null) {
            this.userId = json.getLong("user_id");
        }
        if (json.getLong("plan_workout_id") != null) {
            this.planWorkoutId = json.getLong("plan_workout_id");
        }
        if (json.getString("workout_type") != null) {
            this.workoutType = json.getString("workout_type");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("notes") != null) {
            this.notes = json.getString("notes");
        }
        if (json.getString("score") != null) {
            this.score = json.getString("score");
        }
        if (json.getBoolean("has_special_blocks") != null) {
            this.hasSpecialBlocks = json.getBoolean("has_special_blocks");
        }
        if (json.getJSONArray("blocks") != null) {
            // If the reflective constructor call can't build an element, jsonArrayToList throws
            // IllegalArgumentException, so the whole constructor fails rather than skipping that
            // block.
            this.blocks = Api.jsonArrayToList(json.getJSONArray("blocks"), UserWorkoutBlock.class);
        }
    }

    public Long getUserWorkoutId() {
        return userWorkoutId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getPlanWorkoutId() {
        return planWorkoutId;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getScore() {
        return score;
    }

    public Boolean getHasSpecialBlocks() {
        return hasSpecialBlocks;
    }

    public List<UserWorkoutBlock> getBlocks() {
        return blocks;
    }

    /**
     * The distinct exercise ids of the block exercises, in the order they first appear.
     */
    public List<Long> allExerciseIds() {
        // A LinkedHashSet drops repeats but keeps insertion order. Example: blocks with exercises
        // [5, 7] and [7, 9] give [5, 7, 9].
        Set<Long> exerciseIds = new LinkedHashSet<Long>();
        for (UserWorkoutBlock block : blocks) {
            for (UserWorkoutBlockExercise exercise : block.getExercises()) {
                // A block exercise without exercise_id adds its default 0 like any other id.
                exerciseIds.add(exercise.getExerciseId());
            }
        }
        // A new list is made on each call, so changing it does not touch the blocks.
        return new ArrayList<Long>(exerciseIds);
    }

    /**
     * GET /user_workouts/{parameter}. The result is a single UserWorkout.
     */
    public static Promise show(Object parameter, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        // The parameter is joined in by string concatenation, so any object works as the last path
        // segment; for example, 17 gives .../user_workouts/17.
        String url = Application.getInstance().getString(R.string.api_base_url) + "/user_workouts/" + parameter;
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    response.setResult( new UserWorkout(json) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * PUT /user_workouts/{userWorkoutId}. The result is the stored UserWorkout that the server
     * answers.
     */
    public static Promise update(Long userWorkoutId, Object params) {
        final Deferred deferred = new DeferredObject();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/user_workouts/" + userWorkoutId;
        // PUT takes no cache policy and always goes to the network. Api caches only GET answers,
        // so a cached GET of the same URL keeps its old body until a PriorityCache refresh or an
        // Ignore request replaces it.
        Api.getInstance().put(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    // The server's answer to the PUT is parsed as the stored workout, not the
                    // params that were sent.
                    response.setResult( new UserWorkout(json) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

}
