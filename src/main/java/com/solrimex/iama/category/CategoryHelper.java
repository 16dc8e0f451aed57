/*
 * Holds the app's categories in a single shared instance and indexes them by flair class and by
 * image suffix. At construction it loads the categories cached in its own preferences file, falls
 * back to the bundled raw resource, and then registers and requests a category sync.
 * fetchIAMACategoriesRemote downloads newer JSON and writes it to that cache. A
 * CATEGORY_SYNC_FINISHED broadcast makes the instance re-read and re-index the cache. Flair
 * lookups fall back to the category stored under the "other" key, and the recent-categories
 * methods keep a short list of image suffixes with last-used timestamps in AppPrefs.
 */
package com.solrimex.iama.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrimex.iama.AppPrefs;
import com.solrimex.iama.R;
import com.solrimex.iama.RedditSyncAdapter;
import com.solrimex.requests.RedditStatic;
import com.solrimex.requests.UriTools;
import com.solrimex.requests.models.IAMACategory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Loads and parses the category definitions (cached, remote or bundled
 * defaults) and maps flair classes and images to categories.
 */
public class CategoryHelper {
    /**
     * Holds the server's Last-Modified header value, which is passed along with the next remote
     * fetch.
     */
    public static final String PREF_KEY_LAST_MODIFIED = "last_modified";

    private static final String TAG = CategoryHelper.class.getName();

    public static final String CATEGORY_PREF_FILE = "com.solrimex.iama.pref_categories";
    public static final String PREF_KEY_CATEGORIES = "categories";

    /**
     * Broadcast action; receiving it makes the instance reload categories from the cache.
     */
    public static final String CATEGORY_SYNC_FINISHED = "category_sync_finished";

    private static CategoryHelper instance = null;

    /**
     * Every loaded category; applyCategories replaces this list as a whole.
     */
    private List<IAMACategory> mCategories;
    /**
     * Only the categories not flagged nsfw; applyCategories clears and refills this list in place.
     */
    private List<IAMACategory> mSfwCategories;

    /**
     * Maps a flair class to its category, and also holds the fallback category under
     * DEFAULT_CATEGORY.
     */
    private Map<String, IAMACategory> flairToCategory;
    /**
     * Maps an image suffix to its category, so stored recent suffixes can be turned back into
     * categories.
     */
    private Map<String, IAMACategory> imageToCategory;

    private Context mContext;
    private final String DEFAULT_CATEGORY = "other";

    /**
     * Synchronized so that concurrent first calls create only one instance. The instance keeps the
     * application context, so its broadcast receiver is tied to that context rather than to the
     * caller.
     */
    public static synchronized CategoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CategoryHelper(Context context) {
        mCategories = new ArrayList<>();
        mSfwCategories = new ArrayList<>();
        flairToCategory = new HashMap<>();
        imageToCategory = new HashMap<>();

        mContext = context;

        // An IOException while loading becomes a RuntimeException, so construction fails instead
        // of leaving an empty helper.
        try {
            loadCategories();
        } catch (IOException e) {
            throw new RuntimeException("Could not load categories!");
        }

        mContext.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                reloadCategories();
            }
        }, new IntentFilter(CategoryHelper.CATEGORY_SYNC_FINISHED));
    }

    private void loadCategories() throws IOException {
        List<IAMACategory> categories = null;

        // The cache written by fetchIAMACategoriesRemote takes priority over the bundled defaults.
        categories = loadCachedCategories(mContext);
        if (categories == null) {
            categories = loadIAMACategoriesDefaults(mContext);
            Log.d(TAG, "Loaded default categories");
        }
        else {
            Log.d(TAG, "Loaded cached categories");
        }
        applyCategories(categories);

        // The sync is registered and requested only after local data is applied, so lookups work
        // before any network result arrives.
        RedditSyncAdapter.registerCategorySync(mContext);
        RedditSyncAdapter.requestCategorySync(mContext);
    }

    /**
     * Rebuilds both maps and the sfw list from scratch. A category with non-empty sfw flair
     * classes is mapped only by those. Otherwise its nsfw classes are mapped if that list exists.
     * With neither list, the category becomes the fallback under "other". When two categories
     * share a flair class or image, the later one in the list wins.
     */
    private void applyCategories(List<IAMACategory> categories) {
        mSfwCategories.clear();
        flairToCategory.clear();
        imageToCategory.clear();
        for (IAMACategory c : categories) {
            List<String> sfw = c.getFlairClasses();
            List<String> nsfw = c.getNsfwFlairClasses();

            if (sfw != null && !sfw.isEmpty()) {
                for (String flairName : sfw) {
                    flairToCategory.put(flairName, c);
                }
            } else if ( nsfw != null ) {
                for (String flairName : nsfw) {
                    flairToCategory.put(flairName, c);
                }
            } else {
                // no flair class goes to other
                flairToCategory.put(DEFAULT_CATEGORY, c);
            }

            imageToCategory.put(c.getImage(), c);

            // if there are only nsfw flair classes, it will be counted as nsfw
            c.setNsfw((sfw == null || sfw.isEmpty()) && nsfw != null);

            // Example: flair classes null and nsfw classes ["x"] maps x to c, sets isNsfw true,
            // and leaves c out of mSfwCategories. An empty nsfw list also marks the category nsfw
            // but maps no flair.
            if (!c.isNsfw()) {
                mSfwCategories.add(c);
            }
        }
        mCategories = categories;
    }

    /**
     * Runs on the sync broadcast. Only the cache is read, and when no cache exists the current
     * categories stay as they are.
     */
    private void reloadCategories() {
        List<IAMACategory> categories = loadCachedCategories(mContext);
        if (categories != null) {
            applyCategories(categories);
        }
    }

    /**
     * Reads the whole bundled JSON in one read, sized by available(). A read failure returns null,
     * while a failure in close() propagates as an IOException.
     */
    public List<IAMACategory> loadIAMACategoriesDefaults(Context context) throws IOException {
        String categoryJson;
        InputStream inputStream = null;
        try
        {
            inputStream = context.getResources().openRawResource(R.raw.categories);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            categoryJson = new String(buffer, "UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
        }

        return decodeCategories(categoryJson);
    }

    /**
     * The TypeToken lets Gson keep the List element type, so the result is a list of IAMACategory
     * objects.
     */
    private static List<IAMACategory> decodeCategories(String categoriesJson)
    {
        Gson gson = new Gson();
        Type categoriesType = new TypeToken<List<IAMACategory>>() {}.getType();
        return gson.fromJson(categoriesJson, categoriesType);
    }

    /**
     * Returns null when nothing has been cached yet, so the caller keeps its current data or falls
     * back to other data.
     */
    private static List<IAMACategory> loadCachedCategories(Context context)
    {
        String categoryJson =
                context.getSharedPreferences(CATEGORY_PREF_FILE, Context.MODE_PRIVATE)
                        .getString(PREF_KEY_CATEGORIES, null);
        List<IAMACategory> categories = null;

        if (categoryJson != null)
        {
            categories = decodeCategories(categoryJson);
        }

        return categories;
    }

    private static String getCategoriesModifiedTime(Context context) {
        return context.getSharedPreferences(CATEGORY_PREF_FILE, Context.MODE_PRIVATE)
                        .getString(PREF_KEY_LAST_MODIFIED, null);
    }

    /**
     * Uses its own editor and apply(), separate from the editor that stores the JSON.
     */
    private static void setCategoriesModifiedTime(Context context, String strTime) {
        SharedPreferences sharedPref = context.getSharedPreferences(CATEGORY_PREF_FILE, Context.MODE_PRIVATE);
        sharedPref.edit().putString(PREF_KEY_LAST_MODIFIED, strTime).apply();
    }

    /**
     * Returns the downloaded list, or null when the server reports no change, the request fails,
     * or the JSON decodes to null or an empty list. Only a non-empty list is cached, and the
     * result is not applied to the shared instance here.
     */
    public static List<IAMACategory> fetchIAMACategoriesRemote(Context context) throws IOException {
        RestAdapter restAdapter = new RestAdapter.Builder()
                                            .setEndpoint(UriTools.endpoint("https://www.redditstatic.com/"))
                                            .build();
        RedditStatic redditStatic = restAdapter.create(RedditStatic.class);

        Response result;
        String oldLastModified = getCategoriesModifiedTime(context);
        try {
            // The stored Last-Modified value is passed, or null before the first successful fetch.
            result = redditStatic.getCategories(oldLastModified);
        }
        catch (RetrofitError retrofitError) {
            // A 304 can arrive either as an error or as a normal result, and both paths treat it
            // as "no change". An error that carries no response returns null without being logged.
            Response response = retrofitError.getResponse();
            // 304 is a valid response when categories have not been modified.
            if (response != null && response.getStatus() != 304) {
                Crashlytics.logException(retrofitError);
            }
            return null;
        }

        if (result.getStatus() == 304) {
            Log.d(TAG, "Categories not modified since " + oldLastModified);
            return null;
        }

        TypedInput body = result.getBody();
        InputStream inputStream = body.in();
        // The body is read in a single read, sized by available().
        int size = inputStream.available();
        byte[] buffer = new byte[size];
        inputStream.read(buffer);
        String categoryJson = new String(buffer, "UTF-8");

        List<IAMACategory> categories = decodeCategories(categoryJson);

        // A null or empty result is discarded, so it never replaces the cached JSON.
        if (categories == null || categories.isEmpty()) {
            return null;
        }

        SharedPreferences sharedPref = context.getSharedPreferences(CATEGORY_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = sharedPref.edit();
        preferenceEditor.putString(PREF_KEY_CATEGORIES, categoryJson);

        // Only the first Last-Modified header is stored, matched case-insensitively. A response
        // without that header leaves the previous value in place.
        List<Header> headers = result.getHeaders();
        for (Header h : headers) {
            String k = h.getName();
            if (k == null) {
                continue;
            }
            String v = h.getValue();
            Log.d(TAG, "Header: " + k + " Value: " + v);
            if(k.equalsIgnoreCase("Last-Modified")) {
                setCategoriesModifiedTime(context, v);
                break;
            }
        }

        // commit() writes the JSON synchronously before returning, so a reload started afterwards
        // reads the new data.
        preferenceEditor.commit();

        Log.d(TAG, "Cached " + categories.size() + " categories" );

        return categories;
    }

    /**
     * Returns the internal lists, not copies. A reload refills the sfw list in place, while the
     * full list becomes a new object.
     */
    public List<IAMACategory> getAllCategories(boolean sfw) {
        if (sfw) {
            return mSfwCategories;
        } else {
            return mCategories;
        }
    }

    /**
     * An unknown flair name falls back to the category stored under "other". If no category filled
     * that role, the result is null.
     */
    public IAMACategory getCategoryByFlairName(String flairName) {
        IAMACategory category = flairToCategory.get(flairName);
        if ( category == null ) {
            category = flairToCategory.get(DEFAULT_CATEGORY);
        }

        return category;
    }

    // TODO: This should be renamed to something less painful
    public String getImageSuffixByFlairName(String flairName) {
        return getCategoryByFlairName(flairName).getImage();
    }

    /**
     * The order follows the stored set's iteration, not recency. Suffixes with no matching
     * category are dropped.
     */
    public List<IAMACategory> getRecentCategories() {
        Set<String> suffixes = AppPrefs.get(mContext)
                .getStringSet(
                        AppPrefs.PREF_RECENT_CATEGORIES,
                        Collections.<String>emptySet());
        return makeCategoryList(suffixes);
    }

    private List<IAMACategory> makeCategoryList(Set<String> suffixes) {
        List<IAMACategory> categories = new ArrayList<>(suffixes.size());
        for (String suffix : suffixes) {
            IAMACategory category = imageToCategory.get(suffix);
            if (category != null) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Adds the category's image suffix to the recent set and stamps its last-use time. It then
     * evicts the least recently used suffixes until the set fits AppPrefs.MAX_RECENT_CATEGORIES,
     * and returns the categories that remain.
     */
    public List<IAMACategory> touchRecentCategory(IAMACategory category) {
        SharedPreferences prefs = AppPrefs.get(mContext);
        // copy: the set returned by SharedPreferences must not be modified
        Set<String> suffixes = new HashSet<String>(prefs.getStringSet(
                AppPrefs.PREF_RECENT_CATEGORIES, new HashSet<String>()));

        String suffix = category.getImage();
        suffixes.add(suffix);

        SharedPreferences.Editor ed = AppPrefs.getEditor(mContext);
        // remember when each category was last touched, so that the oldest is known below
        ed.putLong(AppPrefs.PREF_RECENT_CAT_PRIORITY_PREFIX + suffix, System.currentTimeMillis());

        // keep at most 3 recent categories, dropping the least recently used
        String oldestSuffix;
        long oldestTime;
        while (suffixes.size() > AppPrefs.MAX_RECENT_CATEGORIES) {
            oldestSuffix = null;
            oldestTime = Long.MAX_VALUE;
            for (String currentSuffix : suffixes) {
                if (oldestSuffix == null) {
                    oldestSuffix = currentSuffix;
                }

                long currentTime;
                String priorityPrefKey = AppPrefs.PREF_RECENT_CAT_PRIORITY_PREFIX
                        + currentSuffix;

                // The touched suffix uses the current time directly, because its new stamp is only
                // in the unapplied editor and would not be read back from prefs.
                if (currentSuffix.equals(category.getImage())) {
                    currentTime = System.currentTimeMillis();
                    ed.putLong(priorityPrefKey, currentTime);
                } else {
                    // A suffix with no stored time counts as Long.MIN_VALUE and is evicted first.
                    // Because the comparison is <=, a tie goes to the suffix that comes later in
                    // iteration.
                    currentTime = prefs.getLong(priorityPrefKey, Long.MIN_VALUE);
                }

                if (currentTime <= oldestTime) {
                    oldestTime = currentTime;
                    oldestSuffix = currentSuffix;
                }
            }
            // Example: with stored times a=100, b=200 and c=300, touching a new suffix d puts the
            // set one over the limit. d gets the current time, a has the smallest time and is
            // removed, leaving b, c and d.
            suffixes.remove(oldestSuffix);
        }
        // The timestamps and the trimmed set are written together with apply().
        ed.putStringSet(AppPrefs.PREF_RECENT_CATEGORIES, suffixes).apply();

        return makeCategoryList(suffixes);
    }
}
