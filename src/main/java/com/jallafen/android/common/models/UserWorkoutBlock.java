/*
 * Maps one block JSON object of a user workout to its id, name and exercises; UserWorkout builds
 * these through Api.jsonArrayToList, and each block builds its own exercises the same way.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One block of a user workout. Missing or null keys keep the defaults: 0, "", empty list.
 */
public class UserWorkoutBlock implements Serializable {

    protected Long userWorkoutBlockId = 0L;
    protected String name = "";
    protected List<UserWorkoutBlockExercise> exercises = new ArrayList<UserWorkoutBlockExercise>();

    public UserWorkoutBlock(JSONObject json) {
        if (json.getLong("id") != null) {
            this.userWorkoutBlockId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        // The order of the exercises array is kept, and both allExerciseIds and the form object
        // read this list in that order.
        if (json.getJSONArray("exercises") != null) {
            this.exercises = Api.jsonArrayToList(json.getJSONArray("exercises"), UserWorkoutBlockExercise.class);
        }
    }

    public Long getUserWorkoutBlockId() {
        return userWorkoutBlockId;
    }

    public String getName() {
        return name;
    }

    public List<UserWorkoutBlockExercise> getExercises() {
        return exercises;
    }

}
