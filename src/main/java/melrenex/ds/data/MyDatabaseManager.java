/*
 * Copies an encrypted SQLCipher database from the app's assets to its data folder, opens it with
 * the key kept in Var.dk, and runs raw queries on it for the rest of the app. The constructor
 * derives that key. initDatabase then loads preferences through AppKeeper.settingManager and calls
 * openDB, which copies the asset when the file is missing or the stored dbVersion is not "2.0.0",
 * opens it, and rewrites the saved fav and hist id lists through id_map once. The dbVersion
 * preference, written after a copy, marks the file as current, and runQuery relies on openDB
 * having succeeded.
 */
package melrenex.ds.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import melrenex.ds.ekd.R;
import melrenex.ds.ekd.Var;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@Data
public class MyDatabaseManager {
    /**
     * Set by openDB and null until then.
     */
    private SQLiteDatabase db = null;
    /**
     * Ends openDB's retry loop once the file is open and migrated.
     */
    private boolean dbReady = false;
    private boolean runInitDatabase = false;

    public MyDatabaseManager(Context context) {
        initVar();
    }

    public void initDatabase(Context appContext) {
        // Preferences must be loaded before openDB, since the copy check reads dbVersion.
        AppKeeper.settingManager.setPref(appContext);
        openDB(appContext);
    }

    /**
     * Returns the given connection if it is still open; otherwise it opens the file, copying it
     * from assets if absent, and returns that new connection without changing the field db.
     */
    public SQLiteDatabase checkDb(SQLiteDatabase db, Context appContext) {
        if (db != null) {
            if (!db.isOpen()) {
                databaseInstalled(appContext);
                SQLiteDatabase.loadLibs(appContext);
                db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + appContext.getPackageName() + "/database.sqlite", Var.dk, null);
            }
        } else {
            databaseInstalled(appContext);
            SQLiteDatabase.loadLibs(appContext);
            db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + appContext.getPackageName() + "/database.sqlite", Var.dk, null);
        }
        return db;
    }

    public void databaseInstalled(Context appContext) {
        File f = new File("/data/data/" + appContext.getPackageName() + "/database.sqlite");
        // Copies only when the file is absent; a file that exists but is outdated is handled by
        // checkDbInstalled.
        if (!f.exists()) {
            installDb(appContext);
        }
    }

    /**
     * Copies the asset in 1024-byte chunks over any existing file. dbVersion is written only after
     * the streams close without an IOException, so a failed copy leaves the version unset and
     * openDB copies again.
     */
    public void installDb(Context appContext) {
        try {
            SQLiteDatabase.loadLibs(appContext);
            try (FileOutputStream os = new FileOutputStream("/data/data/" + appContext.getPackageName() + "/database.sqlite");
                 InputStream is = appContext.getAssets().open("databases/ek.db")) {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
            }
            AppKeeper.settingManager.writePref("dbVersion", "2.0.0");
        } catch (IOException ignored) {
        }
    }

    /**
     * Rewrites fav, then hist, records that the migration ran, and only then drops id_map.
     */
    public void migrateWordId(SQLiteDatabase db, Context appContext) {
        db = checkDb(db, appContext);
        String fav = AppKeeper.settingManager.getPrefString("fav", "");
        migrateWordIdList(db, appContext, "fav", fav);
        String hist = AppKeeper.settingManager.getPrefString("hist", "");
        migrateWordIdList(db, appContext, "hist", hist);
        AppKeeper.settingManager.writePref("migrateWordId", true);
        db.execSQL("DROP TABLE IF EXISTS id_map");
    }

    /**
     * Maps a comma-separated list of old ids to new ids through id_map while keeping the list's
     * order: each row's new id goes to the position of its old id. For example, "5,9,5" with 5→50
     * and 9→90 fills [50,90,null], because indexOf finds only the first 5, and the saved list
     * becomes "50,90". An empty list is left as it is, and an SQLiteException saves an empty list.
     */
    public void migrateWordIdList(SQLiteDatabase db, Context appContext, String prefKeyStr, String oldIdListStr) {
        try {
            if (!TextUtils.isEmpty(oldIdListStr)) {
                List<String> oldIdList = Arrays.asList(oldIdListStr.split(","));
                String[] newIdList = new String[oldIdList.size()];
                Cursor cursor = db.rawQuery("SELECT id, newid FROM id_map WHERE id in (" + oldIdListStr + ");", null);
                try {
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String oldId = cursor.getString(cursor.getColumnIndex("id"));
                            String newId = cursor.getString(cursor.getColumnIndex("newid"));
                            int oldIdIdx = oldIdList.indexOf(oldId);
                            newIdList[oldIdIdx] = newId;
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
                List newIdListL = new ArrayList<String>(Arrays.asList(newIdList));
                // An id that id_map does not hold is dropped.
                newIdListL.removeAll(Collections.singleton(null));
                String finalNewListStr = TextUtils.join(",", removeDuplicates(newIdListL));
                AppKeeper.settingManager.writePref(prefKeyStr, finalNewListStr);
            }
        } catch (SQLiteException e) {
            AppKeeper.settingManager.writePref(prefKeyStr, "");
        }
    }

    /**
     * Removes item if present. addHist then puts it first, while addFav puts it first only if it
     * was absent, so addFav toggles; any other name only removes it. The passed list is changed in
     * place and returned.
     */
    public ArrayList<String> addToSharedPreferencesList(String name, ArrayList<String> list, String item) {
        boolean removed = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(item)) {
                list.remove(item);
                removed = true;
            }
        }
        if (name.equals("addHist") || ((name.equals("addFav") && !removed))) {
            list.add(0, item);
        }
        return list;
    }

    /**
     * Keeps the first of each set of equal elements, in their original order.
     */
    public List<String> removeDuplicates(List<String> list) {
        List newList = new ArrayList<String>();
        for (String element : list) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Logs the table count and each table name, for debugging.
     */
    public void dbInfo(SQLiteDatabase db) {
        String queryAllTableName = "SELECT * FROM sqlite_master where type='table'";
        Cursor cursor = db.rawQuery(queryAllTableName, null);
        int cursorCount = cursor.getCount();
        Log.d("dbInfo", "cursorCount=" + cursorCount);
        if (cursorCount > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tName = cursor.getString(cursor.getColumnIndex("name")) + "'";
                Log.d("dbInfo", "tName=" + tName);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Doubles double and single quotes so the text can sit inside a quoted SQL string; for
     * example, it's becomes it''s.
     */
    public String escapeSearchInput(String searchStr) {
        searchStr = searchStr.replaceAll("\"", "\"\"");
        searchStr = searchStr.replaceAll("'", "''");
        return searchStr;
    }

    /**
     * Returns a new array without the null entries, keeping their order.
     */
    public Result[] removeNullValueFromArray(Result[] array) {
        List<Result> list = new ArrayList<Result>();
        for (Result r : array) {
            if (r != null)
                list.add(r);
        }
        return list.toArray(new Result[list.size()]);
    }

    /**
     * The result goes to Var.dk, which every open in this class and in MarkingsManager reads; the
     * loop runs over crKey's length, so secretKey must be at least that long.
     */
    public void initVar() {
        //the database key is derived by XOR-ing both strings
        String secretKey = "XOR_KEY_PLACEHOLDER_1";
        String crKey = "ENC_KEY_PLACEHOLDER_2";
        char[] output = new char[crKey.length()];
        for (int i = 0; i < crKey.length(); i++) {
            output[i] = (char) (crKey.charAt(i) ^ secretKey.charAt(i));
        }
        Var.dk = new String(output);
    }

    /**
     * Forces a fresh copy whenever the stored version is not exactly "2.0.0", including when it
     * was never written.
     */
    public void checkDbInstalled(Context appContext) {
        String dbVersion = AppKeeper.settingManager.getPrefString("dbVersion", "");
        if (!dbVersion.equals("2.0.0")) {
            installDb(appContext);
            SQLiteDatabase.loadLibs(appContext);
        }
    }

    public void openDB(Context appContext) {
        int tryOpenDBCount = 2;
        // Up to three tries, i = 0, 1 and 2, stopping early once dbReady is true; only a failure
        // on the last try shows the toast.
        for (int i = 0; (i <= tryOpenDBCount) && (!dbReady); i++) {
            try {
                databaseInstalled(appContext);
                // A file kept from an older install, or from a failed copy, is replaced here.
                checkDbInstalled(appContext);
                if (!isDatabaseUpdated()) {
                    // Thrown so that a failed copy takes the same retry path as a failure to open.
                    throw new SQLiteException("Database is not updated");
                }
                SQLiteDatabase.loadLibs(appContext);
                db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + appContext.getApplicationContext().getPackageName() + "/database.sqlite", Var.dk, null);
                // The migration runs inside the try, so an SQLiteException during it also counts
                // as a failed try.
                migrateToNewWordId(appContext);
                dbReady = true;
            } catch (SQLiteException e) {
                if (i == tryOpenDBCount) {
                    handleUpdateOrOpenDbFailed(appContext);//open db failed
                }
            }
        }
    }

    public void handleUpdateOrOpenDbFailed(Context appContext) {
        Toast.makeText(appContext.getApplicationContext(), appContext.getString(R.string.updateFail), Toast.LENGTH_LONG).show();
    }

    public boolean isDatabaseUpdated() {
        String dbVer = AppKeeper.settingManager.getPrefString("dbVersion", "");
        return dbVer.equals("2.0.0");
    }

    /**
     * Migrates once: only when dbVersion compares equal to or above "2.0.0" and the migrateWordId
     * flag is still false.
     */
    public void migrateToNewWordId(Context appContext) {
        String dbVer = AppKeeper.settingManager.getPrefString("dbVersion", "");
        int compareOldAndNewDbVersion = compareVersion(dbVer, "2.0.0");
        boolean migrateWordId = AppKeeper.settingManager.getPrefBoolean("migrateWordId", false);
        if ((compareOldAndNewDbVersion != -1) && (!migrateWordId)) {
            migrateWordId(db, appContext);
        }
    }

    /**
     * Compares the dot-separated parts pairwise as strings and returns at the first part that
     * differs; if all shared parts match, the version with more parts is larger. For example,
     * "2.0.0" against "2.0" gives 1, "1.9" against "2.0.0" gives -1 at the first part, and ""
     * against "2.0.0" gives -1. The len2 check stops indexing past arr2 when version1 has more
     * parts.
     */
    public static int compareVersion(String version1, String version2) {
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        int len1 = arr1.length;
        int len2 = arr2.length;
        int i = 0;
        for (String part : arr1) {
            if ((len1 > 0) && (len2 > 0) && (part.compareTo(arr2[i]) > 0)) {//version 1 is larger than version 2
                return 1;
            }
            if ((len1 > 0) && (len2 > 0) && (part.compareTo(arr2[i]) < 0)) {//version 1 is smaller than version 2
                return -1;
            }
            len1--;
            len2--;
            i++;
        }
        if (arr1.length > arr2.length) {
            return 1;//version 1 is larger than version 2
        } else if (arr1.length < arr2.length) {
            return -1;//version 1 is smaller than version 2
        } else {
            return 0;
        }
    }

    /**
     * Needs db opened by openDB; the caller receives the cursor and closes it.
     */
    public Cursor runQuery(String query) {
        return db.rawQuery(query, null);
    }
}
