/*
 * Renders one set as a line of its four values, and can add a dashed line under it to separate it
 * from the next set.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;

import java.util.Map;

/**
 * The set's values, with a separator below when shouldShowSeparator.
 */
public class UserWorkoutBlockExerciseSetCellView extends TextView implements ScreenDataSourceAdapter.CellView {

    public UserWorkoutBlockExerciseSetCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        UserWorkoutBlockExerciseSet set = (UserWorkoutBlockExerciseSet) data.get("userWorkoutBlockExerciseSet");
        // All four values are shown, whatever the exercise tracks. For example, 5 reps at 80
        // weight gives "5 reps, 80.0 weight, 0 s, 0.0 distance".
        String text = set.getReps() + " reps, " + set.getWeight() + " weight, " + set.getTime() + " s, " + set.getDistance() + " distance";
        // A missing or null shouldShowSeparator leaves out the dashed line.
        if (Boolean.TRUE.equals(data.get("shouldShowSeparator"))) {
            text += "\n--------";
        }
        setText(text);
    }
}
