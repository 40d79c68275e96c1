/*
 * Builds an exercise group's header text from the row data. It uses the exercise's name, and puts
 * the block's name and a colon in front when the workout is flagged as having special blocks.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.UserWorkoutBlock;

import java.util.Map;

/**
 * The exercise's name, after the block's name when the workout has special blocks.
 */
public class UserWorkoutBlockExerciseHeaderView extends TextView implements ScreenDataSourceAdapter.CellView {

    public UserWorkoutBlockExerciseHeaderView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        Exercise exercise = (Exercise) data.get("exercise");
        // A null exercise still gives a header, shown as "" or, with the prefix, as "Main: ".
        String name = exercise == null ? "" : exercise.getName();
        // A missing or null flag counts as false, because the comparison is made from
        // Boolean.TRUE.
        if (Boolean.TRUE.equals(data.get("workoutHasSpecialBlocks"))) {
            // When the flag is true, userWorkoutBlock must be present. For example, "Main" and
            // "Back Squat" give "Main: Back Squat".
            name = ((UserWorkoutBlock) data.get("userWorkoutBlock")).getName() + ": " + name;
        }
        setText(name);
    }
}
