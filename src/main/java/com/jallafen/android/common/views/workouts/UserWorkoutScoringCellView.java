/*
 * Shows a workout's score prefixed with "Score: ". The static shouldShow tells the caller whether
 * that row belongs in the list.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.UserWorkout;
import com.fuzz.android.util.StringUtils;

import java.util.Map;

/**
 * The workout's score.
 */
public class UserWorkoutScoringCellView extends TextView implements ScreenDataSourceAdapter.CellView {

    public UserWorkoutScoringCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        setText("Score: " + ((UserWorkout) data.get("userWorkout")).getScore());
    }

    /**
     * Shown for a workout that is no block workout and has a score.
     */
    public static boolean shouldShow(UserWorkout userWorkout, Boolean isBlockWorkout) {
        // isBlockWorkout must not be null, since ! unboxes it. A null or empty score hides the
        // row.
        return !isBlockWorkout && StringUtils.stringNotNullOrEmpty(userWorkout.getScore());
    }
}
