/*
 * Sums an exercise's set count and reps into a single summary line from the
 * userWorkoutBlockExercise entry.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;

import java.util.Map;

/**
 * The exercise's number of sets and total reps.
 */
public class UserWorkoutBlockExerciseSummaryCellView extends TextView implements ScreenDataSourceAdapter.CellView {

    public UserWorkoutBlockExerciseSummaryCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        UserWorkoutBlockExercise exercise = (UserWorkoutBlockExercise) data.get("userWorkoutBlockExercise");
        int reps = 0;
        // Adds up each set's reps. For example, sets of 5, 0 and 5 reps give "3 sets, 10 reps",
        // and no sets at all give "0 sets, 0 reps".
        for (UserWorkoutBlockExerciseSet set : exercise.getSets()) {
            reps += set.getReps();
        }
        setText(exercise.getSets().size() + " sets, " + reps + " reps");
    }
}
