/*
 * Turns a UserWorkout into the JSON body of an update, filling untouched set values from history.
 * toJson walks blocks, block exercises and sets in order. For each exercise it looks up the
 * tracking flags in the exercises list and the past sets in the history map, then rebuilds the
 * tree with ids so the server can match each element. exercises and history must not be null,
 * since toJson reads both without checks.
 */
package com.jallafen.android.common.objects.forms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The user workout as the update request sends it under "workout".
 */
public class UserWorkoutFormObject implements Serializable {

    protected UserWorkout userWorkout;
    protected List<Exercise> exercises;
    /**
     * Keyed by exercise id; each value is a past block exercise of that exercise, whose sets
     * supply fallback values by position.
     */
    protected Map<Long, UserWorkoutBlockExercise> history;

    public UserWorkoutFormObject(UserWorkout userWorkout, List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> history) {
        this.userWorkout = userWorkout;
        this.exercises = exercises;
        this.history = history;
    }

    /**
     * Notes, score and the blocks. A set sends only the values its exercise tracks (all four for
     * an exercise not in the list), and a tracked value left at 0 takes the value of the set at
     * the same position in that exercise's history, where there is one.
     */
    public JSONObject toJson() {
        JSONArray blocks = new JSONArray();
        for (UserWorkoutBlock block : userWorkout.getBlocks()) {
            JSONArray blockExercises = new JSONArray();
            for (UserWorkoutBlockExercise blockExercise : block.getExercises()) {
                Exercise exercise = null;
                for (Exercise e : exercises) {
                    // There is no break, so if the list holds the same id twice, the last match
                    // wins.
                    if (e.getExerciseId().equals(blockExercise.getExerciseId())) {
                        exercise = e;
                    }
                }
                UserWorkoutBlockExercise past = history.get(blockExercise.getExerciseId());
                JSONArray sets = new JSONArray();
                for (int i = 0; i < blockExercise.getSets().size(); i++) {
                    UserWorkoutBlockExerciseSet set = blockExercise.getSets().get(i);
                    // Sets pair by index: the third set takes its fallback from the third past
                    // set, and a set beyond the end of the history has none.
                    UserWorkoutBlockExerciseSet pastSet = past != null && i < past.getSets().size() ? past.getSets().get(i) : null;
                    JSONObject json = new JSONObject();
                    json.put("id", set.getUserWorkoutBlockExerciseSetId());
                    if (exercise == null || exercise.getReps()) {
                        json.put("reps", valueOrPast(set.getReps(), pastSet == null ? null : pastSet.getReps()));
                    }
                    if (exercise == null || exercise.getWeight()) {
                        json.put("weight", valueOrPast(set.getWeight(), pastSet == null ? null : pastSet.getWeight()));
                    }
                    if (exercise == null || exercise.getTime()) {
                        json.put("time", valueOrPast(set.getTime(), pastSet == null ? null : pastSet.getTime()));
                    }
                    if (exercise == null || exercise.getDistance()) {
                        json.put("distance", valueOrPast(set.getDistance(), pastSet == null ? null : pastSet.getDistance()));
                    }
                    sets.add(json);
                }
                JSONObject json = new JSONObject();
                json.put("id", blockExercise.getUserWorkoutBlockExerciseId());
                json.put("exercise_id", blockExercise.getExerciseId());
                json.put("sets", sets);
                blockExercises.add(json);
            }
            JSONObject json = new JSONObject();
            json.put("id", block.getUserWorkoutBlockId());
            json.put("name", block.getName());
            json.put("exercises", blockExercises);
            blocks.add(json);
        }
        // The top level carries only notes, score and blocks; the workout's id goes in the PUT
        // URL, and the name and type are not sent.
        JSONObject json = new JSONObject();
        json.put("notes", userWorkout.getNotes());
        json.put("score", userWorkout.getScore());
        json.put("blocks", blocks);
        return json;
    }

    private static Number valueOrPast(Number value, Number past) {
        // Compares as a double, so both Integer 0 and Double 0.0 count as not entered. Example:
        // reps 0 with past 8 sends 8, reps 10 sends 10, and reps 0 with no past set sends 0.
        return value.doubleValue() == 0 && past != null ? past : value;
    }
}
