package melrenex.ds.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The favourite ("fav") and history ("hist") lists, stored as comma-separated ids, newest first.
 */
public class FavHistUtils {

    public static void addHist(String itemId) {
        update("hist", "addHist", itemId);
    }

    /**
     * Adds the entry to the favourites, or removes it when it is already there.
     */
    public static void addFav(String itemId) {
        update("fav", "addFav", itemId);
    }

    public static boolean ifExistInList(String itemId) {
        return getList("fav").contains(itemId);
    }

    public static ArrayList<String> getList(String key) {
        String ids = AppKeeper.settingManager.getPrefString(key, "");
        return ids.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ids.split(",")));
    }

    private static void update(String key, String name, String itemId) {
        ArrayList<String> list = AppKeeper.myDatabaseManager.addToSharedPreferencesList(name, getList(key), itemId);
        AppKeeper.settingManager.writePref(key, TextUtils.join(",", list));
    }
}
