/*
 * Loads one logged workout and everything needed to display it, then flattens it into sections and
 * rows for a sticky-header list. Loading starts shortly after construction with two parallel
 * requests; the workout's response then fans out into requests for the plan workout, exercise
 * details, the owner's past results per exercise and the owner. Each response stores its part in a
 * field and asks for a rebuild, but rows are only built once canShowData sees every part present.
 * Each request kind has its own bit flag for loading, loaded and failed state, and saveWorkout
 * sends edits back and rebuilds from the server's reply.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.exercises.ExerciseHistoryDataSource;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.MathUtils;
import com.jallafen.android.common.views.plans.PlanWorkoutInstructionsCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseHeaderView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseSetCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseSummaryCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutNotesCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutScoringCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutStatsCellView;
import com.fuzz.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows and headers are described as maps whose "type" key holds the view class that renders them,
 * and whose other keys carry the models that view needs.
 */
public class UserWorkoutDataSource extends ScreenDataSourceAdapter implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

    /**
     * Each mask is a distinct power of two so the base class can track several request states in
     * one set of bits; a new request kind needs the next free bit, here 64.
     */
    private static final int REQUEST_USER_WORKOUT = 1;
    private static final int REQUEST_PLAN_WORKOUT = 2;
    private static final int REQUEST_EXERCISES = 4;
    private static final int REQUEST_USER_WORKOUT_BLOCK_EXERCISES = 8;
    private static final int REQUEST_USER = 16;
    private static final int REQUEST_FAVORITES = 32;

    /**
     * Set from the first response or from setUserWorkout, and read by the later requests for the
     * owner's user id and the exercise ids.
     */
    private UserWorkout userWorkout;
    /**
     * Keyed by exercise id; holds one past result per exercise from the history requests, and is
     * also passed into the save form.
     */
    private Map<Long, UserWorkoutBlockExercise> exerciseHistory;
    private Map<Long, Exercise> exercises;
    /**
     * Keyed by the favorited item's id rather than the favorite's own id, so lookups go by the
     * workout's id.
     */
    private Map<Long, Favorite> favorites;
    private PlanWorkout planWorkout;
    private User user;

    /**
     * The id the screen was opened with; used for the first fetch and for saveWorkout, even after
     * userWorkout is replaced.
     */
    private Long userWorkoutId;

    public UserWorkoutDataSource(Context context, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate, Long userWorkoutId) {
        super(context, delegate, selectionDelegate);
        this.userWorkoutId = userWorkoutId;
        Runnable r = new Runnable() {
            public void run() {
                requestData();
            }
        };
        // The first request is posted 10 ms later on a Handler bound to the constructing thread's
        // looper, so it runs after the constructor returns; the constructing thread must therefore
        // have a looper.
        new Handler().postDelayed(r, 10);
    }

    public UserWorkout getUserWorkout() {
        return userWorkout;
    }

    public Map<Long, Favorite> getFavorites() {
        return favorites;
    }

    public User getUser() {
        return user;
    }

    /**
     * Rebuilds the rows at once but refetches nothing, so the plan workout, exercises and history
     * stay as loaded before.
     */
    public void setUserWorkout(UserWorkout userWorkout) {
        this.userWorkout = userWorkout;
        generateViewModel();
    }

    @Override
    public void requestData() {
        // Only the workout and favorites start here; the other four requests need ids from the
        // workout and begin in processUserWorkoutResponse.
        requestUserWorkout();
        requestFavorites();
    }

    private void requestUserWorkout() {

        int mask = REQUEST_USER_WORKOUT;

        // A call while this request is still in flight is dropped rather than queued, so two quick
        // calls to requestData produce one fetch.
        if (isLoading(mask))
            return;

        // Loaded and failed flags are reset before each attempt so a retry does not report the
        // outcome of an earlier one.
        setLoading(mask);
        clearLoaded(mask);
        clearFailed(mask);
        notifyDelegateRequestStarted("userWorkout");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("all_fields", true);

        // The cache-first policy lets a cached copy answer; on success the workout triggers the
        // dependent requests, and the always block clears loading and reports completion whether
        // the call succeeded or failed.
        UserWorkout.show(userWorkoutId, params, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
            public void onDone(Object uw) {
                clearLoading(mask);
                setLoaded(mask);
                Api.ApiResponse userWorkoutResponse = (Api.ApiResponse) uw;
                processUserWorkoutResponse((UserWorkout) userWorkoutResponse.getResult());
                notifyDelegateDataUpdated("userWorkout");
            }
        }).fail(new FailCallback() {
            public void onFail(Object response) {
                setFailed(mask);
            }
        }).always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object response, Object error) {
                clearLoading(mask);
                notifyDelegateRequestResolved("userWorkout");
            }
        });
    }

    private void requestPlanWorkout(Long planWorkoutId) {

        int mask = REQUEST_PLAN_WORKOUT;

        if (isLoading(mask))
            return;

        // A missing, zero or negative plan id means no plan; storing null and rebuilding at once
        // keeps canShowData from waiting on a request that never starts.
        if (!MathUtils.isPositiveNumber(planWorkoutId)) {
            processPlanWorkoutResponse(null);
            return;
        }

        setLoading(mask);
        clearLoaded(mask);
        clearFailed(mask);
        notifyDelegateRequestStarted("planWorkout");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("all_fields", true);

        PlanWorkout.show(planWorkoutId, params, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
            public void onDone(Object pw) {
                clearLoading(mask);
                setLoaded(mask);
                Api.ApiResponse planWorkoutResponse = (Api.ApiResponse) pw;
                processPlanWorkoutResponse((PlanWorkout) planWorkoutResponse.getResult());
                notifyDelegateDataUpdated("planWorkout");
            }
        }).fail(new FailCallback() {
            public void onFail(Object response) {
                setFailed(mask);
            }
        }).always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object response, Object error) {
                clearLoading(mask);
                notifyDelegateRequestResolved("planWorkout");
            }
        });
    }

    private void requestExercises(List<Long> exerciseIds) {

        int mask = REQUEST_EXERCISES;

        if (isLoading(mask))
            return;

        // With no exercise ids an empty map is stored, so canShowData still counts exercises as
        // present and a workout with no exercises can be shown.
        if (exerciseIds.size() < 1) {
            processExercisesResponse(null);
            return;
        }

        List<Promise> promises = new ArrayList<Promise>();

        for (Long exerciseId : exerciseIds) {
            // One request per exercise id; for ids [3, 7] two promises are built and joined below.
            promises.add(Exercise.show(exerciseId, null, Api.HTTPCachePolicy.XOR));
        }

        setLoading(mask);
        clearLoaded(mask);
        clearFailed(mask);
        notifyDelegateRequestStarted("exercises");

        // when() resolves only after every promise is done, with results in the order given; if
        // any single fetch fails, the fail callback runs and the exercises map keeps its previous
        // value.
        new DefaultDeferredManager().when(promises.toArray(new Promise[promises.size()]))
                .done(new DoneCallback<MultipleResults>() {
                    public void onDone(MultipleResults results) {
                        List<Exercise> exercises = new ArrayList<Exercise>();
                        // Each OneResult wraps an API response whose result is one Exercise.
                        for (OneResult r : results)
                            exercises.add((Exercise) ((Api.ApiResponse) r.getResult()).getResult());
                        clearLoading(mask);
                        setLoaded(mask);
                        processExercisesResponse(exercises);
                        notifyDelegateDataUpdated("exercises");
                    }
                })
                .fail(new FailCallback() {
                    public void onFail(Object error) {
                        setFailed(mask);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object arg1, Object arg2) {
                        clearLoading(mask);
                        notifyDelegateRequestResolved("exercises");
                    }
                });
    }

    /**
     * Loads the owner's earlier results for each exercise in the workout, used as history by the
     * save form.
     */
    private void requestUserWorkoutBlockExercises(List<Long> exerciseIds) {

        int mask = REQUEST_USER_WORKOUT_BLOCK_EXERCISES;

        if (isLoading(mask))
            return;

        if (exerciseIds.size() < 1) {
            processUserWorkoutBlockExercisesResponse(null);
            return;
        }

        List<Promise> promises = new ArrayList<Promise>();

        for (Long exerciseId : exerciseIds) {
            // Each request filters the owner's block exercises by one exercise id, using the same
            // parameters as the exercise history screen.
            Map<String, Object> params = ExerciseHistoryDataSource.apiParamsExerciseHistory(exerciseId);
            promises.add(UserWorkoutBlockExercise.index(userWorkout.getUserId(), params, Api.HTTPCachePolicy.XOR));
        }

        setLoading(mask);
        clearLoaded(mask);
        clearFailed(mask);
        notifyDelegateRequestStarted("userWorkoutBlockExercises");

        new DefaultDeferredManager().when(promises.toArray(new Promise[promises.size()]))
                .done(new DoneCallback<MultipleResults>() {
                    public void onDone(MultipleResults results) {
                        List<UserWorkoutBlockExercise> exercises = new ArrayList<UserWorkoutBlockExercise>();
                        // Each response is a list, so the lists are concatenated; two exercises
                        // returning 2 and 1 entries give 3 entries.
                        for (OneResult r : results)
                            exercises.addAll((List<UserWorkoutBlockExercise>) ((Api.ApiResponse) r.getResult()).getResult());
                        clearLoading(mask);
                        setLoaded(mask);
                        processUserWorkoutBlockExercisesResponse(exercises);
                        notifyDelegateDataUpdated("userWorkoutBlockExercises");
                    }
                })
                .fail(new FailCallback() {
                    public void onFail(Object error) {
                        setFailed(mask);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object arg1, Object arg2) {
                        clearLoading(mask);
                        notifyDelegateRequestResolved("userWorkoutBlockExercises");
                    }
                });
    }

    private void requestUser() {

        int mask = REQUEST_USER;

        if (isLoading(mask))
            return;

        setLoading(mask);
        clearLoaded(mask);
        clearFailed(mask);
        notifyDelegateRequestStarted("user");

        // Must run after userWorkout is set, since the owner's id is read from it.
        User.show(userWorkout.getUserId(), null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
            public void onDone(Object u) {
                setLoaded(mask);
                Api.ApiResponse userResponse = (Api.ApiResponse) u;
                processUserResponse((User) userResponse.getResult());
                notifyDelegateDataUpdated("user");
            }
        }).fail(new FailCallback() {
            public void onFail(Object response) {
                setFailed(mask);
            }
        }).always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object response, Object error) {
                clearLoading(mask);
                notifyDelegateRequestResolved("user");
            }
        });
    }

    private void requestFavorites() {

        int mask = REQUEST_FAVORITES;

        if (isLoading(mask))
            return;

        setLoading(mask);
        clearLoaded(mask);
        clearFailed(mask);
        notifyDelegateRequestStarted("favorites");

        Map<String, Object> params = new HashMap<String, Object>();

        // Asks for every favorite of type workout in one request so the map covers all of them.
        params.put("type", "workout");
        params.put("fetch_all", true);

        Favorite.index(params, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
            public void onDone(Object f) {
                clearLoading(mask);
                setLoaded(mask);
                Api.ApiResponse favoritesResponse = (Api.ApiResponse) f;
                List<Favorite> favorites = (List<Favorite>) favoritesResponse.getResult();
                processFavoritesResponse(favorites);
                notifyDelegateDataUpdated("favorites");
            }
        }).fail(new FailCallback() {
            public void onFail(Object response) {
                setFailed(mask);
            }
        }).always(new AlwaysCallback() {
            public void onAlways(Promise.State state, Object response, Object error) {
                clearLoading(mask);
                notifyDelegateRequestResolved("favorites");
            }
        });
    }

    /**
     * The workout is stored before the four follow-up requests because each reads its ids from
     * this field.
     */
    private void processUserWorkoutResponse(UserWorkout loadedUserWorkout) {
        userWorkout = loadedUserWorkout;
        // The four requests run in parallel and can finish in any order; each response triggers a
        // rebuild, which only proceeds once every part is present.
        requestPlanWorkout(userWorkout.getPlanWorkoutId());
        requestExercises(userWorkout.allExerciseIds());
        requestUserWorkoutBlockExercises(userWorkout.allExerciseIds());
        requestUser();
    }

    private void processPlanWorkoutResponse(PlanWorkout loadedPlanWorkout) {
        planWorkout = loadedPlanWorkout;
        generateViewModel();
    }

    /**
     * A fresh map replaces the old one on each response; the null list used for the empty case
     * leaves it empty but not null.
     */
    private void processExercisesResponse(List<Exercise> loadedExercises) {
        exercises = new HashMap<Long, Exercise>();
        if (loadedExercises != null) {
            for (Exercise exercise : loadedExercises)
                exercises.put(exercise.getExerciseId(), exercise);
        }
        generateViewModel();
    }

    private void processUserWorkoutBlockExercisesResponse(List<UserWorkoutBlockExercise> loadedUserWorkoutBlockExercises) {
        exerciseHistory = new HashMap<Long, UserWorkoutBlockExercise>();
        if (loadedUserWorkoutBlockExercises != null) {
            // Entries sharing an exercise id overwrite each other, so only the last one in the
            // concatenated list is kept per exercise.
            for (UserWorkoutBlockExercise exercise : loadedUserWorkoutBlockExercises)
                exerciseHistory.put(exercise.getExerciseId(), exercise);
        }
        generateViewModel();
    }

    private void processUserResponse(User loadedUser) {
        user = loadedUser;
        generateViewModel();
    }

    private void processFavoritesResponse(List<Favorite> loadedFavorites) {
        favorites = new HashMap<Long, Favorite>();
        // Favorites sharing a favoriteable id overwrite each other; the last one wins.
        for (Favorite favorite : loadedFavorites) {
            favorites.put(favorite.getFavoriteableId(), favorite);
        }
        generateViewModel();
    }

    @Override
    protected void generateViewModelDebounced() {

        // Returns without touching sections until every part has loaded, so earlier responses
        // leave the previous sections in place.
        if (!canShowData())
            return;

        // Sections are rebuilt from scratch each time, so a collapsed exercise header returns to
        // expanded after any rebuild.
        sections = new ArrayList<Map<String, Object>>();

        String workoutType = userWorkout.getWorkoutType();
        // Only the types "block" and "no_block" count as block workouts; they get a stats section,
        // and the flag also feeds the scoring decision below.
        final Boolean isBlockWorkout = workoutType != null && (workoutType.equals("block") || workoutType.equals("no_block"));

        if (isBlockWorkout) {
            final List<Object> rows = new ArrayList<Object>();
            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});
            rows.add(new HashMap<String, Object>() {{
                put("type", UserWorkoutStatsCellView.class);
                put("userWorkout", userWorkout);
            }});
        }

        // The instructions section appears only when a plan workout exists and its instructions
        // are non-empty.
        if (planWorkout != null && StringUtils.stringNotNullOrEmpty(planWorkout.getInstructions())) {
            final List<Object> rows = new ArrayList<Object>();
            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});
            rows.add(new HashMap<String, Object>() {{
                put("type", PlanWorkoutInstructionsCellView.class);
                put("planWorkout", planWorkout);
            }});
        }

        if (UserWorkoutScoringCellView.shouldShow(userWorkout, isBlockWorkout)) {
            final List<Object> rows = new ArrayList<Object>();
            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});
            rows.add(new HashMap<String, Object>() {{
                put("type", UserWorkoutScoringCellView.class);
                put("userWorkout", userWorkout);
            }});
        }

        // one section per exercise: header plus a row per set and a summary row
        for (int i = 0; i < userWorkout.getBlocks().size(); i++) {
            // Exercise sections come out in block order, then exercise order within each block,
            // after any stats, instructions and scoring sections.
            final UserWorkoutBlock userWorkoutBlock = userWorkout.getBlocks().get(i);
            for (int j = 0; j < userWorkoutBlock.getExercises().size(); j++) {
                final UserWorkoutBlockExercise userWorkoutBlockExercise = userWorkoutBlock.getExercises().get(j);
                final List<Object> rows = new ArrayList<Object>();
                sections.add(new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", UserWorkoutBlockExerciseHeaderView.class);
                        put("expanded", true);
                        put("userWorkoutBlock", userWorkoutBlock);
                        put("userWorkoutBlockExercise", userWorkoutBlockExercise);
                        // May be null when an exercise id is missing from the exercises map.
                        put("exercise", exercises.get(userWorkoutBlockExercise.getExerciseId()));
                        put("workoutHasSpecialBlocks", userWorkout.getHasSpecialBlocks());
                        put("tap", new HashMap<String, Object>() {{
                            put("action", "toggle");
                            put("type", "section");
                            // This initializer runs before sections.add, so sections.size() is the
                            // index this section is about to take; with a stats and a scoring
                            // section already added, the first exercise header gets "2".
                            // toggleSectionVisibility relies on this value matching the section
                            // index.
                            put("value", "" + sections.size());
                        }});
                    }});
                    put("rows", rows);
                }});
                for (int k = 0; k < userWorkoutBlockExercise.getSets().size(); k++) {
                    final UserWorkoutBlockExerciseSet userWorkoutBlockExerciseSet = userWorkoutBlockExercise.getSets().get(k);
                    // True for every set but the last; with 3 sets, k = 0 and 1 get a separator
                    // and k = 2 does not, since the summary row follows.
                    final Boolean shouldShowSeparator = k < userWorkoutBlockExercise.getSets().size() - 1;
                    rows.add(new HashMap<String, Object>() {{
                        put("type", UserWorkoutBlockExerciseSetCellView.class);
                        put("userWorkoutBlock", userWorkoutBlock);
                        put("userWorkoutBlockExerciseSet", userWorkoutBlockExerciseSet);
                        put("shouldShowSeparator", shouldShowSeparator);
                    }});
                }
                // The summary row closes every exercise section, even one with no sets.
                rows.add(new HashMap<String, Object>() {{
                    put("type", UserWorkoutBlockExerciseSummaryCellView.class);
                    put("userWorkoutBlock", userWorkoutBlock);
                    put("userWorkoutBlockExercise", userWorkoutBlockExercise);
                }});
            }
        }

        if (userWorkout.getNotes() != null && userWorkout.getNotes().length() > 0) {
            final List<Object> rows = new ArrayList<Object>();
            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});
            rows.add(new HashMap<String, Object>() {{
                put("type", UserWorkoutNotesCellView.class);
                put("userWorkout", userWorkout);
            }});
        }

        notifyDataSetChanged();
    }

    @Override
    public Boolean canShowData() {
        // A workout that points at a plan waits for that plan; with plan id 12 and planWorkout
        // still null this returns false even if every other part is loaded.
        if (userWorkout != null && MathUtils.isPositiveNumber(userWorkout.getPlanWorkoutId()) && planWorkout == null)
            return false;
        // Favorites are part of the condition, so rows are not built until favorites load, even
        // though no row here uses them.
        return userWorkout != null && exercises != null && exerciseHistory != null && user != null && favorites != null;
    }

    /**
     * Flips the expanded flag on an exercise header, found by the section index carried in that
     * header's tap value.
     */
    public void toggleSectionVisibility(Long sectionIndex) {
        Map<String, Object> header = (Map<String, Object>) sections.get(sectionIndex.intValue()).get("header");
        // Class objects are compared by reference; a header of any other view type is left
        // unchanged.
        if (header.get("type") != UserWorkoutBlockExerciseHeaderView.class)
            return;
        // Only the header map changes; the rows list stays as built, and the refresh lets views
        // read the new flag.
        header.put("expanded", !(Boolean) header.get("expanded"));
        notifyDataSetChanged();
    }

    /**
     * Sends the edited workout to the server and returns the update promise so the caller can
     * attach its own callbacks; on success the returned workout replaces the local one and the
     * rows are rebuilt.
     */
    public Promise saveWorkout() {

        // Needs exercises and exerciseHistory loaded, which holds once canShowData has returned
        // true.
        final UserWorkoutFormObject userWorkoutFormObject = new UserWorkoutFormObject(
                userWorkout,
                new ArrayList<Exercise>(exercises.values()),
                exerciseHistory
        );

        JSONObject params = new JSONObject();
        // The form is deep-copied through Java serialization before conversion to JSON, so toJson
        // works on a copy rather than on the live workout objects.
        params.put("workout", SerializationUtils.clone(userWorkoutFormObject).toJson());

        Log.i("ScreenDataSourceAdapter", "params: " + params);

        // Updates by the id the screen was opened with; no fail callback is attached here, so
        // failures are handled by the caller.
        return UserWorkout.update(userWorkoutId, params).done(new DoneCallback() {
            public void onDone(Object uw) {
                Api.ApiResponse userWorkoutResponse = (Api.ApiResponse) uw;
                UserWorkout updatedUserWorkout = (UserWorkout) userWorkoutResponse.getResult();
                setUserWorkout(updatedUserWorkout);
            }
        });
    }

    /**
     * Returns the same all_fields parameter the workout fetch uses, for callers that request a
     * workout outside this class.
     */
    public static Map<String, Object> apiParamsWorkout() {
        return new HashMap<String, Object>() {{
            put("all_fields", true);
        }};
    }
}
