/*
 * Keeps favourites as one JSON string in PrefsHelper's prefs, with nothing cached in memory. Each
 * query reads and parses the whole array, and each change writes the whole array back.
 * toggleFavourite and removeFavourite both load with getFavourites and store with save. Identity
 * is the MediaItem id alone, so two items with the same id count as one favourite.
 */
package net.hd.streamz;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The favourite items, kept in the prefs under "favorites" as a JSON array of objects with the
 * server data's keys. An item is a favourite when an entry has its id.
 */
public class FavouriteManager {

    static ArrayList<MediaItem> getFavourites(Context context) {
        ArrayList<MediaItem> favourites = new ArrayList<>();
        try {
            // The "[]" default means that when nothing is stored, the result is an empty list.
            JSONArray array = new JSONArray(PrefsHelper.getPrefs(context).getString("favorites", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // getInt and getString throw on a missing key, which ends the loop. Entries read
                // before that one are kept and the rest are dropped. "pl" uses optString, so an
                // entry without it still loads.
                favourites.add(new MediaItem(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"), obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"), obj.getString("quality"), obj.getString("type"), obj.getString("status"), obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favourites;
    }

    /**
     * Each call parses the whole stored array. For an item with id 7, it returns true as soon as
     * any entry has id 7.
     */
    static boolean isFavourite(Context context, MediaItem item) {
        for (MediaItem favourite : getFavourites(context)) {
            if (favourite.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    static String getFavouriteLabel(Context context, MediaItem item) {
        return isFavourite(context, item) ? "Remove from Favourites" : "Add to Favourites";
    }

    /**
     * The prefs are read twice, once in isFavourite and once in getFavourites, with nothing held
     * between the reads.
     */
    static void toggleFavourite(Context context, MediaItem item) {
        if (isFavourite(context, item)) {
            removeFavourite(context, item);
        } else {
            ArrayList<MediaItem> favourites = getFavourites(context);
            favourites.add(item);
            save(context, favourites);
        }
    }

    static void removeFavourite(Context context, MediaItem item) {
        ArrayList<MediaItem> favourites = getFavourites(context);
        // The loop runs backwards so that removing an index doesn't shift the next entry past it.
        // It removes every entry with the id, duplicates included.
        for (int i = favourites.size() - 1; i >= 0; i--) {
            if (favourites.get(i).getId() == item.getId()) {
                favourites.remove(i);
            }
        }
        save(context, favourites);
    }

    private static void save(Context context, ArrayList<MediaItem> favourites) {
        JSONArray array = new JSONArray();
        try {
            for (MediaItem item : favourites) {
                // These keys must match what getFavourites reads. If a key is renamed on one side
                // only, saved entries fail to load.
                array.put(new JSONObject()
                        .put("id", item.getId())
                        .put("cat_id", item.getCatId())
                        .put("cou_id", item.getCouId())
                        .put("title", item.getTitle())
                        .put("cat_title", item.getCatTitle())
                        .put("cou_title", item.getCouTitle())
                        .put("quality", item.getQuality())
                        .put("type", item.getType())
                        .put("status", item.getStatus())
                        .put("logo", item.getLogo())
                        .put("views", item.getViews())
                        .put("pl", item.getPlayers()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply updates the in-memory prefs at once and writes to disk in the background, so a
        // read right after this sees the new array.
        PrefsHelper.getPrefs(context).edit().putString("favorites", array.toString()).apply();
    }
}
