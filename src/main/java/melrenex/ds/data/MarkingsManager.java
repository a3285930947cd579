/*
 * Copies every row of the markings table from the encrypted database into a static map, keyed by
 * the markings column with details as the value, and answers lookups from that map. loadMarkings
 * must run before markingsLookUp, which returns null for an unknown key or before loading. A
 * reload overwrites equal keys and keeps the others.
 */
package melrenex.ds.data;

import android.content.Context;

import melrenex.ds.ekd.Var;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MarkingsManager {
    private static final String LOG_TAG = "AppOpenManager";
    public static HashMap<String, String> gMarkings = new HashMap<>();

    public static void loadMarkings(Context context) {
        SQLiteDatabase.loadLibs(context);
        // Var.dk must already hold the key, which MyDatabaseManager's constructor sets through
        // initVar.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/" + context.getPackageName() + "/database.sqlite", Var.dk, null);
        String markingsQuery = "SELECT * FROM markings";
        Cursor cur = db.rawQuery(markingsQuery, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            gMarkings.put(cur.getString(cur.getColumnIndex("markings")), cur.getString(cur.getColumnIndex("details")));
            cur.moveToNext();
        }
        cur.close();
        db.close();
    }

    public static String markingsLookUp(String markings) {
        return gMarkings.get(markings);
    }

}
