/*
 * Shows a stored id list as dictionary entries. onResume reads the ids from preferences, loads the
 * matching ek rows in one query, puts them back in the list's order and binds them to an adapter.
 * A tap passes the entry and its examples to ResultPage. History reuses all of this by overriding
 * listKey and titleId, the two hooks that onCreate and onResume consult.
 */
package melrenex.ds.ekd;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import melrenex.ds.data.AppKeeper;
import melrenex.ds.data.FavHistUtils;
import melrenex.ds.data.ListDataUtils;
import melrenex.ds.data.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONException;

/**
 * Lists the entries of the "fav" list, newest first. A tap opens the result page.
 */
public class Favourite extends ListActivity {
    /**
     * Rebuilt on each resume, and the adapter and onListItemClick both read this same list, so
     * their positions agree.
     */
    List<Result> dataset = new ArrayList<Result>();

    protected String listKey() {
        return "fav";
    }

    protected int titleId() {
        return R.string.favourites;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_page);
        AppKeeper.checkManager(this);
        // Opening the database here lets this screen work even when it is the first one to need
        // the database.
        if (!AppKeeper.myDatabaseManager.isRunInitDatabase())
            AppKeeper.myDatabaseManager.initDatabase(this);
        ((TextView) findViewById(R.id.list_title)).setText(titleId());
    }

    /**
     * Reloads on every resume, so an entry starred or unstarred meanwhile shows at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final List<String> ids = FavHistUtils.getList(listKey());
        // One empty place per stored id, so each row can be set at its id's position; for example,
        // ids 5,2 give [null, null].
        dataset = new ArrayList<Result>(Collections.<Result>nCopies(ids.size(), null));
        // One ? per id binds the ids as arguments rather than pasting them into the SQL; two ids
        // give IN (?,?).
        String sql = "SELECT rowid,* FROM ek WHERE rowid IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        Cursor cur = AppKeeper.myDatabaseManager.getDb().rawQuery(sql, ids.toArray(new String[0]));
        try {
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                Result res = new Result();
                res.setItemId(cur.getString(cur.getColumnIndex("rowid")));
                res.setLang(cur.getString(cur.getColumnIndex("lang")));
                res.setLang1(cur.getString(cur.getColumnIndex("lang1")));
                res.setLang2(cur.getString(cur.getColumnIndex("lang2")));
                // Rows come in rowid order; each takes its id's place, so the newest stays first.
                dataset.set(ids.indexOf(res.getItemId()), res);
            }
        } finally {
            cur.close();
        }
        // Places whose id matched no ek row are still null at this point, and the result of
        // removeNullValueFromArray becomes the shown list. An id stored twice fills only its first
        // place, because indexOf finds the first.
        dataset = new ArrayList<Result>(Arrays.asList(AppKeeper.myDatabaseManager.removeNullValueFromArray(dataset.toArray(new Result[0]))));
        setListAdapter(new ArrayAdapter<Result>(this, R.layout.list_item, dataset) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated anew. textView2 shows the headword and textView3 the
                // definitions as flattened by getListViewDefinition, or the raw lang2 when that
                // throws a JSONException.
                View row = getLayoutInflater().inflate(R.layout.list_item, parent, false);
                ((TextView) row.findViewById(R.id.textView2)).setText(dataset.get(position).getLang1());
                try {
                    ((TextView) row.findViewById(R.id.textView3)).setText(ListDataUtils.getListViewDefinition("", dataset.get(position).getLang2()));
                } catch (JSONException e) {
                    ((TextView) row.findViewById(R.id.textView3)).setText(dataset.get(position).getLang2());
                }
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Result cResult = dataset.get(position);
        Intent resultIntent = new Intent(this, ResultPage.class);
        // itemId comes from the rowid column, so parseInt gets digits, and the examples are looked
        // up by that number.
        resultIntent.putExtra("exList", (Serializable) ListDataUtils.getExample(Integer.parseInt(cResult.getItemId()), this));
        resultIntent.putExtra("itemId", cResult.getItemId());
        resultIntent.putExtra("lang", cResult.getLang());
        resultIntent.putExtra("lang1", cResult.getLang1());
        resultIntent.putExtra("lang2", cResult.getLang2());
        startActivity(resultIntent);
    }
}
