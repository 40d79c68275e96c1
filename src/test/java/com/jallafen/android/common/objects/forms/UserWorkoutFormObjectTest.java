/*
 * Checks the JSON that UserWorkoutFormObject builds for saving a workout: which set values go out
 * for each exercise, and how zeros are filled from the user's history for that exercise.
 */
package com.jallafen.android.common.objects.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UserWorkoutFormObjectTest {

    /**
     * Tracks reps and weight only. It is the only exercise handed to the form, so exercise_id 9
     * has no match.
     */
    private static final Exercise SQUAT = new Exercise(JSON.parseObject("{id: 2, reps: true, weight: true}"));

    /**
     * Places the given sets under exercise 3 (exercise_id 2), beside exercise 4 (exercise_id 9,
     * with one bare set), in block Main. It checks that notes pass through, then returns that
     * block's exercises with sorted keys so the comparison does not depend on field order.
     */
    private static String sets(String sets, Map<Long, UserWorkoutBlockExercise> history) {
        UserWorkout userWorkout = new UserWorkout(JSON.parseObject("{notes: 'n', score: '7', blocks: [{id: 1, name: 'Main', exercises: ["
                + "{id: 3, exercise_id: 2, sets: " + sets + "}, {id: 4, exercise_id: 9, sets: [{id: 9}]}]}]}"));
        JSONObject json = new UserWorkoutFormObject(userWorkout, Arrays.asList(SQUAT), history).toJson();
        assertEquals("n", json.getString("notes"));
        return JSON.toJSONString(json.getJSONArray("blocks").getJSONObject(0).getJSONArray("exercises"), SerializerFeature.MapSortField);
    }

    @Test
    public void aSetSendsOnlyTheValuesItsExerciseTracks() {
        // The squat's set leaves out time 30. The unmatched exercise sends all five values, with
        // unset ones as 0.
        assertEquals("[{\"exercise_id\":2,\"id\":3,\"sets\":[{\"id\":1,\"reps\":5,\"weight\":80.0}]},"
                + "{\"exercise_id\":9,\"id\":4,\"sets\":[{\"distance\":0.0,\"id\":9,\"reps\":0,\"time\":0,\"weight\":0.0}]}]",
                sets("[{id: 1, reps: 5, weight: 80, time: 30}]", new HashMap<Long, UserWorkoutBlockExercise>()));
    }

    @Test
    public void aValueLeftAtZeroTakesTheHistorysAtTheSamePosition() {
        Map<Long, UserWorkoutBlockExercise> history = new HashMap<Long, UserWorkoutBlockExercise>();
        // Trace by position: set 1 has 0 reps, so it takes history set 1's 8 and keeps its weight
        // of 80. Set 2 takes weight 75 from history set 2. Set 3 has no history set, so both of
        // its values stay 0.
        history.put(2L, new UserWorkoutBlockExercise(JSON.parseObject("{exercise_id: 2, sets: [{reps: 8, weight: 70}, {reps: 6, weight: 75}]}")));
        assertTrue(sets("[{id: 1, weight: 80}, {id: 2, reps: 5}, {id: 3}]", history).startsWith("[{\"exercise_id\":2,\"id\":3,\"sets\":["
                + "{\"id\":1,\"reps\":8,\"weight\":80.0},{\"id\":2,\"reps\":5,\"weight\":75.0},{\"id\":3,\"reps\":0,\"weight\":0.0}]}"));
    }
}
