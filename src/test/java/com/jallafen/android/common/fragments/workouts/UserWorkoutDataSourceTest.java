/*
 * Checks what the user-workout list shows for seeded workouts, through UserWorkoutScreenExample.
 * It covers the first load, header taps, saving and swapping in another workout. Each test opens a
 * workout by id, which waits for every started request to resolve, then compares the list's lines
 * with the expected text.
 */
package com.jallafen.android.common.fragments.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.ApiTestCase;
import com.jallafen.android.common.models.UserWorkout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UserWorkoutDataSourceTest extends ApiTestCase {

    /**
     * This is the suffix UserWorkoutBlockExerciseSetCellView adds when shouldShowSeparator is
     * true. The last set of each exercise is expected without it.
     */
    private static final String SEPARATOR = "\n--------";

    /**
     * JUnit makes a new test object for each method, so every test gets its own screen and its own
     * log of what the delegate heard.
     */
    private final UserWorkoutScreenExample screen = new UserWorkoutScreenExample();

    /**
     * Expected order: totals, plan instructions, then a header, set rows and a summary for each
     * exercise, then the notes. The totals trace as 2 + 3 = 5 sets and 15 + 12 + 5 + 0 + 5 = 37
     * reps.
     */
    private static final List<String> WORKOUT_1 = Arrays.asList(
            "2 exercises, 5 sets, 37 reps",
            "Warm up, then work through each block.",
            "# Warm-up: Push-up",
            "15 reps, 0.0 weight, 0 s, 0.0 distance" + SEPARATOR,
            "12 reps, 0.0 weight, 0 s, 0.0 distance",
            "2 sets, 27 reps",
            "# Main: Back Squat",
            "5 reps, 80.0 weight, 0 s, 0.0 distance" + SEPARATOR,
            "0 reps, 80.0 weight, 0 s, 0.0 distance" + SEPARATOR,
            "5 reps, 0.0 weight, 0 s, 0.0 distance",
            "3 sets, 10 reps",
            "Felt strong");

    @Test
    public void opensAWorkout() {
        screen.open(1L);
        // Every key must go through started, updated and resolved. The order of the entries in
        // heard is not checked.
        for (String key : Arrays.asList("userWorkout", "favorites", "planWorkout", "exercises", "userWorkoutBlockExercises", "user")) {
            assertTrue(key, screen.heard.containsAll(Arrays.asList("started " + key, "updated " + key, "resolved " + key)));
        }
        assertEquals(WORKOUT_1, screen.shown());
    }

    @Test
    public void tapsOnAnExercisesHeaderCollapseAndExpandIt() {
        screen.open(1L);
        screen.tap("Main: Back Squat");
        List<String> collapsed = screen.shown();
        // Collapsing keeps the header but draws its three set rows and its summary empty, so four
        // blank lines come before the notes.
        assertEquals(Arrays.asList("# Main: Back Squat", "", "", "", "", "Felt strong"), collapsed.subList(6, 12));
        assertEquals(WORKOUT_1.subList(0, 6), collapsed.subList(0, 6));
        screen.tap("Main: Back Squat");
        assertEquals(WORKOUT_1, screen.shown());
    }

    @Test
    public void savingShowsTheServersAnswer() {
        screen.open(1L);
        // The server stores the PUT body and echoes it back, so the changed values come from what
        // the client sent. The new summary is 5 + 6 + 5 = 16 reps.
        resolved(screen.dataSource.saveWorkout());
        assertEquals(Arrays.asList(
                "5 reps, 80.0 weight, 0 s, 0.0 distance" + SEPARATOR,
                "6 reps, 80.0 weight, 0 s, 0.0 distance" + SEPARATOR,
                "5 reps, 85.0 weight, 0 s, 0.0 distance",
                "3 sets, 16 reps"), screen.shown().subList(7, 11));
    }

    @Test
    public void aGivenWorkoutRebuildsTheList() {
        screen.open(1L);
        // A workout without blocks gives zero totals. The plan's instructions stay, and the notes
        // become Rebuilt.
        screen.dataSource.setUserWorkout(new UserWorkout(JSON.parseObject("{id: 1, user_id: 1, plan_workout_id: 1, workout_type: 'no_block', notes: 'Rebuilt'}")));
        assertEquals(Arrays.asList("0 exercises, 0 sets, 0 reps", "Warm up, then work through each block.", "Rebuilt"), screen.shown());
    }

    @Test
    public void aWorkoutWithoutPlanWorkoutShowsItsScore() {
        screen.open(2L);
        // Workout 2 has no plan workout, so no planWorkout request starts and no instructions row
        // appears. It is no block workout and has a score, so the score row comes first and the
        // header has no block prefix.
        assertFalse(screen.heard.contains("started planWorkout"));
        assertEquals(Arrays.asList("Score: 7:45", "# Rowing", "0 reps, 0.0 weight, 465 s, 2000.0 distance", "1 sets, 0 reps"), screen.shown());
    }

    @Test
    public void aMissingExerciseKeepsTheScreenWaiting() {
        // For workout 3 the exercises data never updates, so the list stays empty. open still
        // returns, because every request it started has resolved.
        screen.open(3L);
        assertFalse(screen.heard.contains("updated exercises"));
        assertEquals(Arrays.asList(), screen.shown());
    }
}
