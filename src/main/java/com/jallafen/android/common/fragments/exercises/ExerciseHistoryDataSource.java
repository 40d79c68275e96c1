package com.jallafen.android.common.fragments.exercises;

import java.util.HashMap;
import java.util.Map;

/**
 * Data source of one exercise's history; here only its query, which the user-workout screen
 * shares.
 */
public class ExerciseHistoryDataSource {

    /**
     * The history query of one exercise: {"exercise_id": id}.
     */
    public static Map<String, Object> apiParamsExerciseHistory(final Long exerciseId) {
        return new HashMap<String, Object>() {{
            put("exercise_id", exerciseId);
        }};
    }
}
