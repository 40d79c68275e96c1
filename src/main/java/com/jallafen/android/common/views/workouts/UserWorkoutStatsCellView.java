/*
 * Adds up a whole workout into one line of totals. It walks every block, then every exercise in
 * it, then every set of that exercise.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;

import java.util.Map;

/**
 * The workout's totals, counted from its blocks: exercises, sets, reps.
 */
public class UserWorkoutStatsCellView extends TextView implements ScreenDataSourceAdapter.CellView {

    public UserWorkoutStatsCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        int exercises = 0;
        int sets = 0;
        int reps = 0;
        // Each exercise adds 1 to the exercise count, its set count to the sets, and each set's
        // reps to the reps. For example, blocks holding 2 sets (15 and 12 reps) and 3 sets (5, 0
        // and 5 reps) give "2 exercises, 5 sets, 37 reps".
        for (UserWorkoutBlock block : ((UserWorkout) data.get("userWorkout")).getBlocks()) {
            for (UserWorkoutBlockExercise exercise : block.getExercises()) {
                exercises++;
                sets += exercise.getSets().size();
                for (UserWorkoutBlockExerciseSet set : exercise.getSets()) {
                    reps += set.getReps();
                }
            }
        }
        setText(exercises + " exercises, " + sets + " sets, " + reps + " reps");
    }
}
