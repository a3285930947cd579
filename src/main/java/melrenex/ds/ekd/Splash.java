/*
 * Startup screen: sets up the shared AppKeeper state and the database, and fetches the analytics
 * tracker. If the database reports it is ready, it marks initialization as done, so that Search
 * skips it, and then opens the search screen by its intent action.
 */
package melrenex.ds.ekd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import melrenex.ds.data.AppKeeper;

public class Splash extends Activity {

	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.splash);

		AppKeeper.init(ctx);
		AppKeeper.myDatabaseManager.initDatabase(ctx);


		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		MainActivity ga = (MainActivity) getApplication();
		// Get tracker.
		ga.getTracker(
				MainActivity.TrackerName.APP_TRACKER);
		// When the database is not ready, this screen stays up and nothing is launched from here.
		if (AppKeeper.myDatabaseManager.isDbReady()) {

							AppKeeper.myDatabaseManager.setRunInitDatabase(true);
							FirebaseCrashlytics.getInstance().log("splash onCreate:Search.db null="+ (AppKeeper.myDatabaseManager.getDb() == null));
							startSearch();
		}
	}

	private void startSearch() {

		startActivity(new Intent(
				"melrenex.ds.ekd.SEARCH"));

	}

}
