/*
 * Shows a plan workout's instructions as the cell's text, taken from the planWorkout entry of the
 * row data the adapter passes to setData.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.PlanWorkout;

import java.util.Map;

/**
 * The plan workout's instructions.
 */
public class PlanWorkoutInstructionsCellView extends TextView implements ScreenDataSourceAdapter.CellView {

    public PlanWorkoutInstructionsCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        // The map must hold a PlanWorkout under planWorkout, or the cast or the getter call fails.
        setText(((PlanWorkout) data.get("planWorkout")).getInstructions());
    }
}
