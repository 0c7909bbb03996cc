/*
 * Keeps the favourite categories as one JSON array in a private preference file, read in full and
 * rewritten in full on each change. getCategories deserializes the array and skips items that
 * fail. addFavorite reads the list, rejects a category whose id is already present, and otherwise
 * appends it and saves the whole list. isNotFavorite runs the same id check without writing.
 */
package eu.tordario.ote11888.services;

import android.content.Context;
import android.util.Log;

import javax.inject.Inject;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.net.ClassNames;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Service for managing favorite YP categories
 */
public class FavoriteCategories {
    private static final String TAG = ClassNames.getSimpleTag(FavoriteCategories.class);


    @Inject
    private AppConfig serverConfig;

    @Inject
    private YellowPagesService categoryClient;

    private final Context context;

    @Inject
    public FavoriteCategories(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Retrieves the settings persistence
     */
    private SharedPreferences getPrefs() {
        // Favourites have their own preference file, separate from the caller-id lists.
        return PreferenceManager.wrap(context, CallerIdSettings.FAVORITES_KEY , Context.MODE_PRIVATE);
    }

    /**
     * Gets favorite categories from persistent storage
     * @return a list of categories
     */
    public List<Category> getCategories() {
        // A missing key yields the empty default, so a user with no favourites gets an empty list.
        JSONArray serialized = getPrefs().getJSONArray(CallerIdSettings.FAVORITE_CATEGORIES_KEY, new JSONArray());
        List<Category> categories = new ArrayList<Category>();

        for (int i = 0; i < serialized.length(); i++) {
            try {
                categories.add(Category.fromJson(serialized.getJSONObject(i)));
            } catch (JSONException ex) {
                Log.e(TAG, "Cannot restore category", ex);
            }
        }

        return categories;
    }

    /**
     * Sets favorite categories in persistent storage
     */
    public void saveCategories(List<Category> categories) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        // If any category fails to serialize, nothing is committed and the stored list stays as it
        // was.
        try {
            JSONArray array = new JSONArray();
            for (Category c : categories)
                array.put(c.toJson());
            editor.putJSONArray(CallerIdSettings.FAVORITE_CATEGORIES_KEY, array);
            editor.commit();
        } catch (JSONException ex) {
            Log.e(TAG, "Cannot persist favorite categories", ex);
        }

    }

    /**
     * Checks whether a category is not yet favorite
     */
    public boolean isNotFavorite(Category category) {
        List<Category> categories = getCategories();
        // Categories are matched only by comparing getCategoryId values with ==. Other fields are
        // not checked.
        for (Category c : categories)
            if (c.getCategoryId() == category.getCategoryId())
                return false;
        return true;
    }

    /**
     * Adds category in favorites
     * @return whether category was not yet favorite
     */
    public boolean addFavorite(Category category) {
        List<Category> categories = getCategories();
        for (Category c : categories)
            if (c.getCategoryId() == category.getCategoryId())
                return false;
        // The new category is appended, so favourites keep the order in which they were added.
        categories.add(category);
        saveCategories(categories);
        return true;

    }
}
