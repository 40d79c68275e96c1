/*
 * Holds one exercise record parsed from a fastjson object and fetches exercises from the API. The
 * constructor copies each known key onto a field only when that key has a non-null value, so an
 * absent key leaves the field's default in place: 0, an empty string, an empty list or false. The
 * static index and show methods send GET requests through the shared Api instance. Inside the
 * callback they turn the returned JSON into Exercise objects, store them as the response result
 * and settle a jdeferred promise with the whole response. getTypeString, exerciseSummary and
 * getLink build display strings from the parsed fields.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;
import com.fuzz.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Exercise implements Serializable {

    /**
     * The defaults below are what the getters return whenever the matching key is missing or null
     * in the source JSON; for example, an exercise parsed without "rank" reports rank 0.
     */
    protected Long exerciseId = 0L;
    protected Long primaryMuscleGroupId = 0L;
    protected Long difficultyLevelId = 0L;
    protected Long trainerId = 0L;
    protected Integer rank = 0;
    protected Integer ratingsCount = 0;
    protected Integer averageRepTime = 0;
    protected Integer scoringDifficulty = 0;
    protected Integer mechanicsTypeId = 0;
    protected Integer rating = 0;
    protected String name = "";
    protected String difficultyLevel = "";
    protected String pace = "";
    protected String met = "";
    protected String otherNames = "";
    protected String thumbnail = "";
    protected String cardioDistanceMetric = "";
    protected String videoEmbedUrl = "";
    protected String metricType = "";
    protected String slug = "";
    protected String defaultNotes = "";
    /**
     * Each list starts empty and is replaced by a fresh list only when its key is present in the
     * JSON.
     */
    protected List<String> muscleGroups = new ArrayList<String>();
    protected List<String> types = new ArrayList<String>();
    protected List<String> tips = new ArrayList<String>();
    protected List<String> steps = new ArrayList<String>();
    protected List<String> variations = new ArrayList<String>();
    protected Boolean reps = false;
    protected Boolean weight = false;
    protected Boolean time = false;
    protected Boolean distance = false;
    /**
     * Filled from the "public" key; getIsPublic unboxes it to a primitive boolean.
     */
    protected Boolean isPublic = false;

    /**
     * Expects a non-null object, and each branch reads its key twice: once to test for null and
     * once to assign. Field names do not always match the JSON keys; the id comes from "id" and
     * the slug from "cached_slug".
     */
    public Exercise(JSONObject json) {
        if (json.getLong("id") != null) {
            this.exerciseId = json.getLong("id");
        }
        if (json.getLong("primary_muscle_group_id") != null) {
            this.primaryMuscleGroupId = json.getLong("primary_muscle_group_id");
        }
        if (json.getLong("difficulty_level_id") != null) {
            this.difficultyLevelId = json.getLong("difficulty_level_id");
        }
        if (json.getLong("trainer_id") != null) {
            this.trainerId = json.getLong("trainer_id");
        }
        if (json.getInteger("rank") != null) {
            this.rank = json.getInteger("rank");
        }
        if (json.getInteger("ratings_count") != null) {
            this.ratingsCount = json.getInteger("ratings_count");
        }
        if (json.getInteger("average_rep_time") != null) {
            this.averageRepTime = json.getInteger("average_rep_time");
        }
        if (json.getInteger("scoring_difficulty") != null) {
            this.scoringDifficulty = json.getInteger("scoring_difficulty");
        }
        if (json.getInteger("mechanics_type_id") != null) {
            this.mechanicsTypeId = json.getInteger("mechanics_type_id");
        }
        if (json.getInteger("rating") != null) {
            this.rating = json.getInteger("rating");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("difficulty_level") != null) {
            this.difficultyLevel = json.getString("difficulty_level");
        }
        if (json.getString("pace") != null) {
            this.pace = json.getString("pace");
        }
        if (json.getString("met") != null) {
            this.met = json.getString("met");
        }
        if (json.getString("other_names") != null) {
            this.otherNames = json.getString("other_names");
        }
        if (json.getString("thumbnail") != null) {
            this.thumbnail = json.getString("thumbnail");
        }
        if (json.getString("cardio_distance_metric") != null) {
            this.cardioDistanceMetric = json.getString("cardio_distance_metric");
        }
        if (json.getString("video_embed_url") != null) {
            this.videoEmbedUrl = json.getString("video_embed_url");
        }
        if (json.getString("metric_type") != null) {
            this.metricType = json.getString("metric_type");
        }
        if (json.getString("cached_slug") != null) {
            this.slug = json.getString("cached_slug");
        }
        if (json.getString("default_notes") != null) {
            this.defaultNotes = json.getString("default_notes");
        }
        // The array keys are tested with getString and then read with getJSONArray. Each element
        // is read as a string and appended in order, so ["Chest","Triceps"] becomes a two-element
        // list in the same order.
        if (json.getString("muscle_groups") != null) {
            this.muscleGroups = new ArrayList<String>();
            JSONArray jsonArray = json.getJSONArray("muscle_groups");
            for (int i=0; i<jsonArray.size(); i++) {
                String data = jsonArray.getString(i);
                this.muscleGroups.add(data);
            }
        }
        if (json.getString("types") != null) {
            this.types = new ArrayList<String>();
            JSONArray jsonArray = json.getJSONArray("types");
            for (int i=0; i<jsonArray.size(); i++) {
                String data = jsonArray.getString(i);
                this.types.add(data);
            }
        }
        if (json.getString("tips") != null) {
            this.tips = new ArrayList<String>();
            JSONArray jsonArray = json.getJSONArray("tips");
            for (int i=0; i<jsonArray.size(); i++) {
                String data = jsonArray.getString(i);
                this.tips.add(data);
            }
        }
        if (json.getString("steps") != null) {
            this.steps = new ArrayList<String>();
            JSONArray jsonArray = json.getJSONArray("steps");
            for (int i=0; i<jsonArray.size(); i++) {
                String data = jsonArray.getString(i);
                this.steps.add(data);
            }
        }
        if (json.getString("variations") != null) {
            this.variations = new ArrayList<String>();
            JSONArray jsonArray = json.getJSONArray("variations");
            for (int i=0; i<jsonArray.size(); i++) {
                String data = jsonArray.getString(i);
                this.variations.add(data);
            }
        }
        if (json.getBoolean("reps") != null) {
            this.reps = json.getBoolean("reps");
        }
        if (json.getBoolean("weight") != null) {
            this.weight = json.getBoolean("weight");
        }
        if (json.getBoolean("time") != null) {
            this.time = json.getBoolean("time");
        }
        if (json.getBoolean("distance") != null) {
            this.distance = json.getBoolean("distance");
        }
        // Presence of this key is tested by reading it as a string, then the value is read as a
        // boolean.
        if (json.getString("public") != null) {
            this.isPublic = json.getBoolean("public");
        }
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public Long getPrimaryMuscleGroupId() {
        return primaryMuscleGroupId;
    }

    public Long getDifficultyLevelId() {
        return difficultyLevelId;
    }

    public Long getTrainerId() {
        return trainerId;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getRatingsCount() {
        return ratingsCount;
    }

    public Integer getAverageRepTime() {
        return averageRepTime;
    }

    public Integer getScoringDifficulty() {
        return scoringDifficulty;
    }

    public Integer getMechanicsTypeId() {
        return mechanicsTypeId;
    }

    public Integer getRating() {
        return rating;
    }

    public String getName() {
        return name;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public String getPace() {
        return pace;
    }

    public String getMet() {
        return met;
    }

    public String getOtherNames() {
        return otherNames;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCardioDistanceMetric() {
        return cardioDistanceMetric;
    }

    public String getVideoEmbedUrl() {
        return videoEmbedUrl;
    }

    public String getMetricType() {
        return metricType;
    }

    public String getSlug() {
        return slug;
    }

    public String getDefaultNotes() {
        return defaultNotes;
    }

    public List<String> getMuscleGroups() {
        return muscleGroups;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getSteps() {
        return steps;
    }

    public List<String> getVariations() {
        return variations;
    }

    /**
     * Returns a primitive boolean, so the Boolean field is unboxed here.
     */
    public boolean getIsPublic() {
        return isPublic;
    }

    public Boolean getReps() {
        return reps;
    }

    public Boolean getWeight() {
        return weight;
    }

    public Boolean getTime() {
        return time;
    }

    public Boolean getDistance() {
        return distance;
    }

    /**
     * Appends each type followed by " / ", so the result keeps a trailing separator. Types
     * ["Strength","Cardio"] give "Strength / Cardio / ", and an empty list gives an empty string.
     */
    public String getTypeString() {
        List<String> typeArray = getTypes();
        String type = "";
        if (typeArray != null) {
            for (String s : typeArray) {
                type += s + " / ";
            }
        }
        return type;
    }

    /**
     * Builds a web link from the web_base_url string resource and the numeric id; an exercise
     * parsed without "id" links to .../exercises/0.
     */
    public String getLink() {
        return Application.getInstance().getString(R.string.web_base_url) + "/exercises/" + this.exerciseId;
    }

    /**
     * Sends a GET to the api_base_url resource plus "/exercises" with the given query parameters
     * and cache policy. The returned promise is settled from the Api callback: it is rejected with
     * the Throwable on error. Otherwise it resolves with the ApiResponse whose result is a list of
     * Exercise built by Api.jsonArrayToList, so callers read the list from the response.
     */
    public static Promise index(final Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String url = Application.getInstance().getString(R.string.api_base_url) + "/exercises";
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The success body is cast to JSONArray, so this endpoint's response must be a
                    // JSON array; any other shape throws a ClassCastException inside the callback.
                    JSONArray jsonArray = (JSONArray) response.getJson();
                    response.setResult( Api.jsonArrayToList(jsonArray, Exercise.class) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Fetches one exercise; parameter is appended to the path by string concatenation, so an id of
     * 42 requests .../exercises/42. A null parameters map is replaced with an empty one before the
     * request, and the success result is a single Exercise parsed from the JSON object body.
     */
    public static Promise show(Object parameter, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        String url = Application.getInstance().getString(R.string.api_base_url) + "/exercises/" + parameter;
        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    response.setResult( new Exercise(json) );
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Builds a fresh list of the types followed by the difficulty level and joins it with " / "
     * through StringUtils.join, leaving the types field unchanged. The difficulty level is added
     * even when it is an empty string.
     */
    public String exerciseSummary() {
        List<String> summary = new ArrayList<>();
        summary.addAll(this.types);
        summary.add(this.difficultyLevel);
        return StringUtils.join(summary, " / ");
    }

}
