/*
 * Shows the notes of the userWorkout entry as the cell's text.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.UserWorkout;

import java.util.Map;

/**
 * The workout's notes.
 */
public class UserWorkoutNotesCellView extends TextView implements ScreenDataSourceAdapter.CellView {

    public UserWorkoutNotesCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        // The userWorkout entry must be present and must be a UserWorkout.
        setText(((UserWorkout) data.get("userWorkout")).getNotes());
    }
}
