/*
 * Dictionary search screen backed by a full-text table: while the user types, matching lang1
 * headwords are listed as suggestions, and submitting or tapping one starts a background task that
 * runs up to three query passes. The passes sort rows into four section lists, each seeded with a
 * header row, and updateList merges them into dataset, which MyAdapter draws. A translation
 * request can run alongside; its result is placed at the top of the list, or held in
 * translatedResult until the list is built. The wordSearch flag decides whether a list tap means a
 * suggestion or a result entry.
 */
package melrenex.ds.ekd;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import melrenex.ds.data.AppKeeper;
import melrenex.ds.data.ListDataUtils;
import melrenex.ds.data.LogUtils;
import melrenex.ds.data.RateUtils;
import melrenex.ds.data.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.json.JSONException;

public class Search extends ListActivity {

	private final String TAG = "SEARCH";
	final String className = "SEARCH";
	/**
	 * Set when the first row of pass 1 (lang2First) or pass 2 (related_lang2First) has lang "ko";
	 * updateList uses these to put the lang2 section before the lang1 section.
	 */
	boolean lang2First, related_lang2First;
	/**
	 * Row ids collected across passes; later passes exclude them, and the pass loop stops once 30
	 * are gathered.
	 */
	List<String> notInList = new ArrayList<String>();

	/**
	 * Backing list for MyAdapter: rows with a non-empty header are section titles, and rows with
	 * an empty header are entries.
	 */
	List<Result> dataset = new ArrayList<Result>();
	/**
	 * Each section list starts with one header row after search(), so size 1 means no matches and
	 * size above 1 means at least one.
	 */
	List<Result> dataset_lang1 = new ArrayList<Result>();
	List<Result> dataset_lang2 = new ArrayList<Result>();
	List<Result> dataset_lang1_related = new ArrayList<Result>();
	List<Result> dataset_lang2_related = new ArrayList<Result>();
	List<Result> dataset_translate = new ArrayList<Result>();
	List<String> noResultList = new ArrayList<String>();


	String searchWord = "";

	LinearLayout thisView;
	String translateWord = "";
	SearchView searchBar;
	Context ctx;
	InterstitialAd interstitialAd;
	/**
	 * wordSearch is true while suggestions are listed (any text change sets it) and false once a
	 * search has been started.
	 */
	boolean adDisplayed = false, waitAdDisplayed = false, intAdLoaded = false,
			wordSearch = true, searchRelated = true,
			waitingToAddTranslation = false, updatingResult = false, listUpdated = false, noSearchResult = false;
	String tranSourceText, tranTranslatedText, tranLang, translatingText;
	ProgressDialog progress;
	Handler mHandler;
	public static boolean translationAdded = false;
	static Map<String, String> translatedResult;
	Date lastEnteredDate;
	String lastEnteredWord;
	EditText searchBar2;
	static String r = "123450781234aa7812345";
	/**
	 * Section title placed above a translation row; itemId "T" marks translation rows elsewhere in
	 * this class.
	 */
	Result tHeader = new Result();


	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ctx = this;

		AppKeeper.initAdsManager(this);
		AppKeeper.checkManager(ctx);

		setContentView(R.layout.activity_main);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		// Splash sets the run flag after its own initialization, so the database is only
		// initialized here when the activity starts some other way.
		if (!AppKeeper.myDatabaseManager.isRunInitDatabase())
			AppKeeper.myDatabaseManager.initDatabase(ctx);

		 thisView = findViewById(R.id.containerS);
		 GoogleAnalytics.getInstance(this).reportActivityStart(this);
		 // The adapter is bound to dataset, which is still empty at this point.
		 setListAdapter(new MyAdapter(this,
		 android.R.layout.simple_list_item_1, dataset));

		 AppKeeper.myDatabaseManager.checkDbInstalled(ctx);

		tHeader.setItemId("T");
		tHeader.setHeader("Translation");
		 noResultList.add(getResources().getString(R.string.noResult));

		Button btn = findViewById(R.id.btn_menu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Search.this, MenuPage.class);
				startActivity(myIntent);
			}
		});

		Button btn_mfav = findViewById(R.id.mbtn_fav);
		btn_mfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Search.this, Favourite.class);
				startActivity(myIntent);
			}
		});

		Button btn_mhis = findViewById(R.id.mbtn_hist);
		btn_mhis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Search.this, History.class);
				startActivity(myIntent);
			}
		});

		searchBar = findViewById(R.id.searchView1);
		searchBar.onActionViewExpanded();
		searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchBar.clearFocus();
				lastEnteredDate = new Date();
				lastEnteredWord = query;
				searchWord = query;
				new Searching(ctx).execute(searchWord);
				wordSearch = false;

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				wordSearch = true;
				translationAdded = false;
				newText = newText.trim();
				if (newText.length() >= 1) {
					List<String> sug_list = new ArrayList<String>();
					String searchTxt = newText.trim().toLowerCase();
					String stsql = "SELECT DISTINCT lang1 FROM ek WHERE ek MATCH 'lang1 :   ^\""
							+ AppKeeper.myDatabaseManager.escapeSearchInput(searchTxt) + "\"*' ORDER BY lower(lang1) ASC LIMIT 100;";
					Cursor cur = AppKeeper.myDatabaseManager.runQuery(stsql);
					try {

						if (cur.getCount() > 0) {
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								sug_list.add(cur.getString(0));
								cur.moveToNext();
							}
						}
						else {
							sug_list.add(newText);
						}
						setListAdapter(new ArrayAdapter<String>(ctx,
								android.R.layout.simple_list_item_1, sug_list));
					} finally {
						// The cursor is closed in finally so it is released even if building the
						// adapter throws.
						cur.close();
					}
				} else {
					// Empty or blank input clears the suggestion list.
					setListAdapter(new ArrayAdapter<String>(ctx,
							android.R.layout.simple_list_item_1,
							new ArrayList<String>()));
				}
				return true;
			}

		});
		getListView().setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll takes focus away from the search bar.
				if(searchBar.hasFocus())
					searchBar.clearFocus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	public void hideSoftKeyboard(View v) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

			// In suggestion mode, setQuery with false fills the bar without firing
			// onQueryTextSubmit, and the search is started directly here instead.
			if (wordSearch) {
				String strTxt = l.getItemAtPosition(position).toString();
				searchBar.setQuery(strTxt, false);
				lastEnteredDate = new Date();
				lastEnteredWord = strTxt;
				searchWord = strTxt;
				new Searching(ctx).execute(searchWord);
				wordSearch = false;
			} else {
				if (dataset.size() > 0) {
					String strTxt;
					Intent resultIntent = new Intent(this, ResultPage.class);
					Result cResult = dataset.get(position);
					// Header rows are ignored. Translation rows ("T") have no numeric row id, so
					// they get an empty example list; any other itemId is parsed as an int to look
					// up examples.
					if (cResult.getHeader() == null || cResult.getHeader().isEmpty()) {
						strTxt = cResult.getItemId();
						List item = new ArrayList();
						if (!cResult.getItemId().equals("T")) item = ListDataUtils.getExample(Integer.parseInt(strTxt), ctx);
						resultIntent.putExtra("exList", (Serializable) item);
						resultIntent.putExtra("itemId", cResult.getItemId());
						resultIntent.putExtra("lang", cResult.getLang());
						resultIntent.putExtra("lang1", cResult.getLang1());
						resultIntent.putExtra("lang2", cResult.getLang2());

						startActivity(resultIntent);
					}
				}
			}

	}

	/**
	 * Merges the section lists into dataset. With lang2First, the whole lang1 list, header
	 * included, is appended to lang2: lang1 = [H1, a] and lang2 = [H2, b] give [H2, b, H1, a].
	 * Otherwise a header-only lang1 is emptied first: lang1 = [H1] and lang2 = [H2, b] give [H2,
	 * b].
	 */
	protected void updateList()
	{
		noSearchResult = false;
		listUpdated = true;
		if (dataset_lang1.size() == 1 && dataset_lang2.size() == 1) { // no result
			dataset.clear();
		} else if (lang2First) {
			if (dataset_lang1.size() > 1)
				dataset_lang2.addAll(dataset_lang1);
			if (dataset_lang2.size() > 1) {
				dataset.addAll(dataset_lang2);
			} else {
				dataset.clear();
			}
		} else {
			if (dataset_lang1.size() == 1)
				dataset_lang1.clear();
			if (dataset_lang2.size() > 1)
				dataset_lang1.addAll(dataset_lang2);
			if (dataset_lang1.size() > 1)
				dataset.addAll(dataset_lang1);
		}

		// Related sections (pass 2 rows) follow the main sections, and are ordered by
		// related_lang2First.
		if (related_lang2First) {
			if (dataset_lang2_related.size() > 1)
				dataset.addAll(dataset_lang2_related);
			if (dataset_lang1_related.size() > 1)
				dataset.addAll(dataset_lang1_related);
		} else {
			if (dataset_lang1_related.size() > 1)
				dataset.addAll(dataset_lang1_related);
			if (dataset_lang2_related.size() > 1)
				dataset.addAll(dataset_lang2_related);

		}


		// These checks see the merged lists, not the ones search() built, so a lang1 list emptied
		// above has size 0. When no section has an entry, a pending translation is shown on its
		// own; otherwise the no-result message is shown.
		if (dataset_lang1.size() <= 1 && dataset_lang2.size() <= 1 && dataset_lang1_related.size() <= 1 && dataset_lang2_related.size() <= 1) {
			noSearchResult = true;
			if (waitingToAddTranslation) {
				addTranslation(translatedResult);
				setListAdapter(new MyAdapter(
						ctx, android.R.layout.simple_list_item_1, dataset));
				translationAdded = true;
			}else
				addNoResultRow();
		}
		else {
			// A translation that arrived before the list was built is prepended now.
			if (waitingToAddTranslation) {
				addTranslation(translatedResult);
			}
			setListAdapter(new MyAdapter(
					ctx, android.R.layout.simple_list_item_1, dataset));
		}

	}

	/**
	 * Runs on the worker thread. It resets every section to its header row, then doubles single
	 * quotes so the text can go inside SQL string literals.
	 */
	private void search(String inputText, String trimmedText) {
		listUpdated = false;
		notInList.clear();
		dataset.clear();
		dataset_lang1.clear();
		dataset_lang2.clear();
		dataset_lang1_related.clear();
		dataset_lang2_related.clear();
		lang2First = false;
		related_lang2First = false;
		Result res1 = new Result();
		res1.setHeader(getResources().getString(R.string.lang1));
		dataset_lang1.add(res1);
		Result res2 = new Result();
		res2.setHeader(getResources().getString(R.string.lang2));
		dataset_lang2.add(res2);
		Result res3 = new Result();
		res3.setHeader(getResources().getString(R.string.relang1));
		dataset_lang1_related.add(res3);
		Result res4 = new Result();
		res4.setHeader(getResources().getString(R.string.relang2));
		dataset_lang2_related.add(res4);
		String searTxt = trimmedText.replace("'", "''");
		// For blank input the section lists keep only their headers and no query is run.
		if (searTxt.equals("")) {
			// search runs in the background task, so the banner is removed on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
			AppKeeper.adsManager.removeAdViewifDisplayed(className, thisView);
				}
			});
			return;
		}
		// Passes run in order 1 to 3 because passes 2 and 3 exclude the rowids that earlier passes
		// collected in notInList, which also counts the rows found so far.
		int i = 1;
		// The loop stops after pass 3, or earlier once 30 row ids are collected.
		while (notInList.size() < 30 && i <= 3) {
			resultFromDb(inputText, searTxt, i, notInList.size());
			i += 1;
		}
	}

	/**
	 * The list is rebuilt only when this task's word is still the current searchWord, so a search
	 * that a newer query has replaced does not redraw the list.
	 */
	private void afterSearch(String word) {
		if (word.equals(searchWord)) updateList();

		if (word.equals("") || word == null)
			AppKeeper.adsManager.removeAdViewifDisplayed(className, thisView);
		else
			AppKeeper.adsManager.showBannerAd(className, thisView, 2);
	}


	/**
	 * query is the text as typed, and inputText is the trimmed, quote-doubled text.
	 */
	private void resultFromDb(String query, String inputText, int num,
							  int resultSize) {
		String sql = "";
		// Each pass may return up to 60 rows minus those already found; if pass 1 found 12, pass 2
		// is limited to 48.
		int lim = 60 - resultSize;
		String searchTxt = inputText.trim().toLowerCase();
		searchTxt = AppKeeper.myDatabaseManager.escapeSearchInput(searchTxt);

		// List.toString gives "[3, 7]", which becomes the SQL list "(3, 7)".
		String notInListStr = notInList.toString();
		notInListStr = notInListStr.replace("[", "(");
		notInListStr = notInListStr.replace("]", ")");

		// Pass 1 is a prefix match on lang1, sorted by lowercase lang1. Pass 2 is a prefix match
		// on lang2. Pass 3 is a phrase match in either column. Passes 2 and 3 skip rows that were
		// already found.
		switch (num) {

			case 1:
				sql = "SELECT rowid,* FROM ek where ek MATCH '{lang1} : ^\""
						+ searchTxt + "\"*' ORDER BY lower(lang1) LIMIT " + lim;
				break;
			case 2:
				sql = "SELECT rowid,* FROM ek where ek MATCH '{lang2} : ^\""
						+ searchTxt + "\"*' and rowid not in " + notInListStr
						+ " LIMIT " + lim;
				break;
			case 3:
				sql = "SELECT rowid,* FROM ek where ek MATCH '{lang1 lang2} : \""
						+ searchTxt + "\"' and rowid not in " + notInListStr
						+ " LIMIT " + lim;
				break;

		}

		loadData(query, inputText, sql, num);
	}

	/**
	 * Always returns null; its results go into the section lists and notInList.
	 */
	private Runnable loadData(String query, String inputText, String sql,
							  int num) {
		if (sql.length() >= 1) {
			Cursor cur = AppKeeper.myDatabaseManager.runQuery(sql);
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				Result row;
				// On pass 1, the first row decides the section order. When translation is enabled,
				// a translation is requested if that row's lang1 is not exactly the input text,
				// with case counted.
				if (num == 1) {
					if (cur.getString(cur.getColumnIndex("lang")).equals("ko"))
						lang2First = true;
					if (Var.translateEnabled) {
						if (!cur.getString(cur.getColumnIndex("lang1")).equals(inputText))
							goTranslate(query, inputText);
					}
				}
				if (num == 2)
					if (cur.getString(cur.getColumnIndex("lang")).equals("ko"))
						related_lang2First = true;

				while (!cur.isAfterLast()) {
					row = new Result();
					row.setItemId(cur.getString(cur.getColumnIndex("rowid")));
					row.setLang(cur.getString(cur.getColumnIndex("lang")));
					row.setLang1(cur.getString(cur.getColumnIndex("lang1")));
					row.setLang2(cur.getString(cur.getColumnIndex("lang2")));
					row.setHeader("");
					// Pass 2 rows go to the related lists; other passes fill the main lists. Rows
					// with lang "en" go to the lang1 lists and every other lang goes to the lang2
					// lists.
					if (num == 2) {
						if (row.getLang().equals("en"))
							dataset_lang1_related.add(row);
						else
							dataset_lang2_related.add(row);

					} else {
						if (row.getLang().equals("en"))
							dataset_lang1.add(row);
						else
							dataset_lang2.add(row);
						if (row.getLang1().toLowerCase()
								.equals(inputText.toLowerCase()))
							searchRelated = false;
					}

					notInList.add(cur.getString(cur.getColumnIndex("rowid")));
					cur.moveToNext();
				}

			} else {
				// A pass 1 with no rows also requests a translation when translation is enabled.
				if (Var.translateEnabled) {
					if (num == 1)
						goTranslate(query, inputText);
				}
			}
			cur.close();

		}
		return null;
	}

	public void goTranslate(String query, String inputText) {
		// translateWord holds the newest query; the callback drops any reply whose inputText
		// differs from it, so a late reply for an earlier query is ignored.
		translateWord = query;
		Consumer<Map<String, String>> tranCallBack = new Consumer<Map<String, String>>() {
			@Override
			public void accept(Map<String, String> result) {
				if (result.get("inputText").equals(translateWord) && !translationAdded) {
					LogUtils.log(className, "tranCallBack");
					LogUtils.log(className, "tranSourceText=" + result.get("tranSourceText"));
					LogUtils.log(className, "translatedText=" + result.get("translatedText"));
					LogUtils.log(className, "lang=" + result.get("lang"));
					// addTranslation changes the list adapter, so it is posted to the UI thread,
					// and its exceptions are logged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								addTranslation(result);
							} catch (Exception e)
							{
								Log.e(className, String.format("err = %s",e.getMessage()),e);
							}
						}
					});
				}
			}
		};
		// Clears any pending translation from an earlier query before the new request is sent.
		waitingToAddTranslation = false;
		translatingText = inputText;
		translationAdded = false;
		AppKeeper.translateManager.translate(ctx, query, inputText, tranCallBack);
	}

	public void addTranslation(Map<String, String> translatedResult) {
		LogUtils.log("search", "addTranslation");
		// A result is used only if its sourceText matches the text being translated, with case
		// ignored.
		if (!translatingText.toLowerCase().equals(translatedResult.get("sourceText").toLowerCase()))
			return;
	if (listUpdated){
		Result res = new Result();
		res.setItemId("T");
		res.setLang(translatedResult.get("lang"));
		res.setLang1(translatedResult.get("sourceText"));
		res.setLang2(translatedResult.get("translatedText"));
		res.setHeader("");
		LogUtils.log("SEARCH", "sourceText=" + translatedResult.get("sourceText")
				+ ", translatedText=" + translatedResult.get("translatedText")
				+ ", lang="+ translatedResult.get("lang"));

			// Adding at index 0 twice leaves the header first and the translation row second. A
			// list holding only a no-result row is cleared first.
			if(!updatingResult){
				if (dataset.size() == 1 && noSearchResult)
					dataset.clear();

				dataset.add(0, res);
				dataset.add(0, tHeader);

				setListAdapter(new MyAdapter(
					ctx, android.R.layout.simple_list_item_1, dataset));
				waitingToAddTranslation = false;
				translationAdded = true;
			}else
				waitingToAddTranslation = true;
	}else {
		// The list is not built yet, so the result is kept for updateList to add.
		Search.translatedResult = translatedResult;
		waitingToAddTranslation = true;
	}

	}

	/**
	 * Swaps in a plain string adapter holding the single localized no-result message.
	 */
	public void addNoResultRow() {
		if (!updatingResult) {
			setListAdapter(new ArrayAdapter<String>(ctx,
					android.R.layout.simple_list_item_1, noResultList));

		}
	}


	public static class ViewHolder {
		TextView textView;
	}

	private class MyAdapter extends ArrayAdapter<Result> {
		public MyAdapter(Context context, int textViewResourceId,
						 List<Result> objects) {
			super(context, textViewResourceId, objects);
		}
		/**
		 * Rows are read from dataset by position. Entries use the two-line item layout and headers
		 * use the header layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			TextView lang1;
			TextView lang2;
			try {
				String strTxt;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int marginDp = 18;
				// Converts 18 dp to pixels; at density 2.0 that is 36 px. The other three margins
				// are 8 raw pixels.
				int marginPx = (int) (marginDp * getListView().getResources().getDisplayMetrics().density);

				layoutParams.setMargins(marginPx,8,8,8);

				if (dataset.get(position).getHeader().equals("")) {

					row = inflater.inflate(R.layout.list_item, parent, false);
					lang1 = row.findViewById(R.id.textView2);

					lang2 = row.findViewById(R.id.textView3);

					lang2.setLayoutParams(layoutParams);

					lang1.setText(dataset.get(position).getLang1());
					strTxt = ListDataUtils.getListViewDefinition("", dataset.get(position).getLang2());
					lang2.setText(strTxt);

				} else {
					row = inflater.inflate(R.layout.listview_header, parent, false);
					TextView txt = row.findViewById(R.id.textView5);
					txt.setText("  " + dataset.get(position).getHeader());
				}
				return row;
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_MENU:
				Intent i = new Intent(this, MenuPage.class);
				startActivity(i);
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {

		super.onResume();
		AppKeeper.adsManager.resumeAdView(thisView);
		RateUtils.promptRate(ctx);
		// The banner is shown again only when a search word is present.
		if (!searchWord.equals(""))
			AppKeeper.adsManager.showBannerAd(className, thisView, 2);
	}

	@Override
	public void onPause() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		super.onPause();

		AppKeeper.adsManager.removeAdViewFromParent(className, thisView);

	}

	private long backPressedTime = 0;

	/**
	 * Two presses within 2000 ms close the app. A press at 10000 ms shows the toast; a second at
	 * 11500 ms is 1500 ms later, so it calls finishAffinity and then exits the process.
	 */
	@Override
	public void onBackPressed() {
		long t = System.currentTimeMillis();
		if (t - backPressedTime > 2000) { // 2 secs
			backPressedTime = t;
			Toast.makeText(this,
					getResources().getString(R.string.pressBackAgain),
					Toast.LENGTH_SHORT).show();
		} else {
			finishAffinity();
			System.exit(0);
		}
	}


	public class Searching extends AsyncTask<String, Void, String> {

		private Context context;
		ProgressDialog prog;

		public Searching(Context cntx) {
			context = cntx;

		}

		@Override
		protected String doInBackground(String... params) {
			search(params[0], params[0].trim());
			return params[0];
		}

		// used to display any form of progress
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the activity field, so dismissProgressDialog closes
			// whichever dialog was created last.
			progress = new ProgressDialog(Search.this);
			progress.setTitle(getResources().getString(R.string.loadingTitle) + " ...");
			progress.show();
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(String word) {

			super.onPostExecute(word);

			afterSearch(word);
			dismissProgressDialog();
			if (searchBar.hasFocus())
				searchBar.clearFocus();

		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		private void dismissProgressDialog(){
			if ((progress != null) && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}

}
