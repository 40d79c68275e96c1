/*
 * Maps one logged set from JSON to its id, reps, weight, time and distance.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * One set of a block exercise. Missing or null keys keep the default 0.
 */
public class UserWorkoutBlockExerciseSet implements Serializable {

    protected Long userWorkoutBlockExerciseSetId = 0L;
    /**
     * Reps and time are read as integers, weight and distance as doubles; UserWorkoutFormObject
     * treats a value of 0 in any of them as not entered.
     */
    protected Integer reps = 0;
    protected Double weight = 0.0;
    protected Integer time = 0;
    protected Double distance = 0.0;

    /**
     * Each key is read on its own, so a set that carries only reps keeps 0.0 weight, 0 time and
     * 0.0 distance.
     */
    public UserWorkoutBlockExerciseSet(JSONObject json) {
        if (json.getLong("id") != null) {
            this.userWorkoutBlockExerciseSetId = json.getLong("id");
        }
        if (json.getInteger("reps") != null) {
            this.reps = json.getInteger("reps");
        }
        if (json.getDouble("weight") != null) {
            this.weight = json.getDouble("weight");
        }
        if (json.getInteger("time") != null) {
            this.time = json.getInteger("time");
        }
        if (json.getDouble("distance") != null) {
            this.distance = json.getDouble("distance");
        }
    }

    public Long getUserWorkoutBlockExerciseSetId() {
        return userWorkoutBlockExerciseSetId;
    }

    public Integer getReps() {
        return reps;
    }

    public Double getWeight() {
        return weight;
    }

    public Integer getTime() {
        return time;
    }

    public Double getDistance() {
        return distance;
    }

}
