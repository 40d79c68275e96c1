package com.jallafen.android.common.fragments.workouts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.ApiTestCase;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The README's example: the user-workout screen under Robolectric, against the API stand-in. It
 * prints what the list shows, taps an exercise's header closed and open, then saves the workout.
 */
public class UserWorkoutScreenExample extends ApiTestCase {

    public final List<String> heard = new ArrayList<String>();
    public UserWorkoutDataSource dataSource;
    private StickyListHeadersListView list;

    /**
     * The caller's part: the list in an Activity, fed by a data source that hears header taps,
     * then a wait until every request it started has resolved.
     */
    public void open(long userWorkoutId) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        list = new StickyListHeadersListView(activity);
        activity.setContentView(list);
        dataSource = new UserWorkoutDataSource(activity, new ScreenDataSourceAdapter.ScreenDataSourceDelegate() {
            public void requestStarted(String key) {
                heard.add("started " + key);
            }

            public void dataUpdated(String key) {
                heard.add("updated " + key);
            }

            public void requestResolved(String key) {
                heard.add("resolved " + key);
            }
        }, sectionIndex -> dataSource.toggleSectionVisibility(sectionIndex), userWorkoutId);
        list.setAdapter(dataSource);
        list.setOnHeaderClickListener(dataSource);
        await(() -> heard.contains("resolved user") && heard.stream().filter(line -> line.startsWith("started "))
                .allMatch(line -> heard.contains(line.replace("started", "resolved"))));
    }

    /**
     * What the list shows: each header as "# " and its text, then each row's text ("" when drawn
     * empty).
     */
    public List<String> shown() {
        settle();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getListChildCount(); i++) {
            WrapperView child = (WrapperView) list.getListChildAt(i);
            if (child.hasHeader() && child.getHeader() instanceof TextView) {
                lines.add("# " + text(child.getHeader()));
            }
            lines.add(text(child.getItem()));
        }
        return lines;
    }

    public void tap(String header) {
        settle();
        for (int i = 0; i < list.getListChildCount(); i++) {
            WrapperView child = (WrapperView) list.getListChildAt(i);
            if (child.hasHeader() && text(child.getHeader()).equals(header)) {
                child.getHeader().performClick();
            }
        }
    }

    /**
     * Lets the debounced rebuild and the list's layout run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private void print(String title) {
        System.out.println("== " + title);
        for (String line : shown()) {
            System.out.println(line);
        }
    }

    @Test
    public void run() {
        open(1L);
        System.out.println("== the delegate heard: " + heard);
        print("user workout 1");
        tap("Main: Back Squat");
        print("after a tap on Main: Back Squat");
        tap("Main: Back Squat");
        print("after a second tap");
        resolved(dataSource.saveWorkout());
        print("after saveWorkout, as the server answered");
    }
}
