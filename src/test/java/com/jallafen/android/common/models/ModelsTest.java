/*
 * Runs the models' index, show, create and delete calls against the seeded server, including how
 * each HTTPCachePolicy picks between the cached answer and the network. The helpers build a
 * one-entry parameter map, fetch favorites under a given policy and create a favorite, each
 * blocking on resolved.
 */
package com.jallafen.android.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallafen.android.common.ApiTestCase;
import com.jallafen.android.common.services.Api.HTTPCachePolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ModelsTest extends ApiTestCase {

    /**
     * The map is mutable so that create can add favoriteable_id to it.
     */
    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(key, value);
        return params;
    }

    private static List<Favorite> favorites(Map<String, Object> params, HTTPCachePolicy cachePolicy) {
        return (List<Favorite>) resolved(Favorite.index(params, cachePolicy)).getResult();
    }

    private static Favorite create(String type, long id) {
        Map<String, Object> params = params("favoriteable_type", type);
        params.put("favoriteable_id", id);
        return (Favorite) resolved(Favorite.create(params)).getResult();
    }

    @Test
    public void listsAndShowsExercises() {
        List<Exercise> exercises = (List<Exercise>) resolved(Exercise.index(null, HTTPCachePolicy.Ignore)).getResult();
        assertEquals("Rowing", exercises.get(2).getName());

        Exercise squat = (Exercise) resolved(Exercise.show(2L, null, HTTPCachePolicy.Ignore)).getResult();
        assertEquals("Back Squat", squat.getName());
        // exerciseSummary ends with the level, while getTypeString keeps the trailing separator.
        assertEquals("Strength / Power / Intermediate", squat.exerciseSummary());
        assertEquals("Strength / Power / ", squat.getTypeString());
        assertEquals("http://localhost:18089/exercises/2", squat.getLink());
    }

    @Test
    public void unknownExerciseRejects() {
        // The server's 404 text for an unknown id comes through as the rejection's message.
        assertEquals("Not found", rejected(Exercise.show(42L, null, HTTPCachePolicy.XOR)).getMessage());
    }

    @Test
    public void createsListsAndDeletesFavorites() {
        List<Favorite> exercises = favorites(params("type", "exercise"), HTTPCachePolicy.Ignore);
        // The server filters by favoriteable_type when a type parameter is given.
        assertEquals(2, exercises.size());
        for (Favorite favorite : exercises) {
            assertEquals("exercise", favorite.getFavoriteableType());
        }

        Favorite created = create("workout", 2L);
        // The server gives new records the highest id plus 1, so 4 means the highest seeded
        // favorite id is 3.
        assertEquals(4L, (long) created.getFavoriteId());
        List<Favorite> workouts = favorites(params("type", "workout"), HTTPCachePolicy.Ignore);
        // New favorites are appended, so the last one in the list is the one just created.
        assertEquals(2L, (long) workouts.get(workouts.size() - 1).getFavoriteableId());

        resolved(Favorite.delete(created.getFavoriteId()));
        assertEquals(1, favorites(params("type", "workout"), HTTPCachePolicy.Ignore).size());
    }

    @Test
    public void listsAndShowsGroups() {
        List<Group> groups = (List<Group>) resolved(Group.index(null, HTTPCachePolicy.Ignore)).getResult();
        assertEquals(2, groups.size());
        Group group = (Group) resolved(Group.show(2L, null, HTTPCachePolicy.Ignore)).getResult();
        assertEquals("Strength Club", group.getName());
        assertTrue(group.getIsPremium());
    }

    @Test
    public void listsMuscleGroups() {
        List<MuscleGroup> muscleGroups = (List<MuscleGroup>) resolved(MuscleGroup.index(null, HTTPCachePolicy.Ignore)).getResult();
        assertEquals("Quads", muscleGroups.get(1).getCommonName());
    }

    /**
     * XOR answers from the cache alone, Ignore from the network and replaces the entry,
     * PriorityCache from the cache while the network refreshes the entry.
     */
    @Test
    public void cachePoliciesFollowTheirRules() {
        // Trace: Ignore fetches the 2 seeded exercise favorites and caches them. create adds a
        // third on the server only, so XOR still answers 2 from the cache. Ignore then sees 3 and
        // replaces the entry, so XOR answers 3.
        Map<String, Object> params = params("type", "exercise");
        assertEquals(2, favorites(params, HTTPCachePolicy.Ignore).size());
        create("exercise", 2L);
        assertEquals(2, favorites(params, HTTPCachePolicy.XOR).size());
        assertEquals(3, favorites(params, HTTPCachePolicy.Ignore).size());
        assertEquals(3, favorites(params, HTTPCachePolicy.XOR).size());

        // Deleting id 1 leaves 2 on the server, but PriorityCache still answers with the cached 3.
        // The background refresh rewrites the entry later, which the await polls for through XOR.
        resolved(Favorite.delete(1L));
        assertEquals(3, favorites(params, HTTPCachePolicy.PriorityCache).size());
        await(() -> favorites(params, HTTPCachePolicy.XOR).size() == 2);
    }
}
