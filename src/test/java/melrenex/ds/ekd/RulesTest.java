/*
 * Robolectric tests that pin down the behaviour the app's screens rely on: version comparison,
 * migration of stored word-id lists through an id_map table, recent and favourite list updates,
 * opening or reinstalling the database, JSON and text helpers, the rate prompt and dialog,
 * banner-ad flags, and filtering of translation results. JUnit calls App.freshInstall() before
 * each test. Tests that need the running app call App.start(). The ad, rate and translation tests
 * advance the main looper, so the callbacks that the ad stubs post there actually run.
 */
package melrenex.ds.ekd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import melrenex.ds.data.AdsManager;
import melrenex.ds.data.AppKeeper;
import melrenex.ds.data.ListDataUtils;
import melrenex.ds.data.MyDatabaseManager;
import melrenex.ds.data.RateUtils;
import melrenex.ds.data.Result;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        App.freshInstall();
    }

    @Test
    public void compareVersionComparesPartsThenLength() {
        // Shared parts are compared number by number, and length only breaks a tie: "2.1" beats
        // "2.0.0" on its second part, while "2.0" loses to "2.0.0" only because it is shorter.
        assertEquals(0, MyDatabaseManager.compareVersion("2.0.0", "2.0.0"));
        assertEquals(-1, MyDatabaseManager.compareVersion("2.0", "2.0.0"));
        assertEquals(1, MyDatabaseManager.compareVersion("2.1", "2.0.0"));
        assertEquals(-1, MyDatabaseManager.compareVersion("1.9.9", "2.0.0"));
        assertEquals(1, MyDatabaseManager.compareVersion("2.0.0.1", "2.0.0"));
    }

    @Test
    public void migrateWordIdListKeepsTheOrderAndClearsOnSqlError() {
        App.start();
        MyDatabaseManager manager = AppKeeper.myDatabaseManager;
        SQLiteDatabase db = manager.getDb();
        // The map sends 3 and 9 to the same new id 10, so the test can show that a duplicate
        // produced by the migration is dropped.
        db.execSQL("CREATE TABLE id_map (id INTEGER, newid INTEGER)");
        db.execSQL("INSERT INTO id_map VALUES (3, 10), (7, 12), (9, 10)");
        // 7→12, 3→10, 9→10: the result keeps the input order and keeps only the first 10, giving
        // "12,10".
        manager.migrateWordIdList(db, RuntimeEnvironment.getApplication(), "fav", "7,3,9");
        assertEquals("12,10", AppKeeper.settingManager.getPrefString("fav", ""));
        // An id with no entry in id_map is dropped.
        manager.migrateWordIdList(db, RuntimeEnvironment.getApplication(), "hist", "4,3");
        assertEquals("10", AppKeeper.settingManager.getPrefString("hist", ""));
        // With the table gone the query fails, and the list is stored as an empty string; the
        // default "x" in the check proves the key was written rather than left missing.
        db.execSQL("DROP TABLE id_map");
        manager.migrateWordIdList(db, RuntimeEnvironment.getApplication(), "hist", "7,3");
        assertEquals("", AppKeeper.settingManager.getPrefString("hist", "x"));
    }

    @Test
    public void addToSharedPreferencesListMovesTogglesOrRemoves() {
        MyDatabaseManager manager = new MyDatabaseManager(RuntimeEnvironment.getApplication());
        ArrayList<String> list = new ArrayList<>(Arrays.asList("1", "2", "3"));
        // Each call's expected result starts from the previous one, so the method must change the
        // list it is given. For "addHist", an id already present ("2") moves to the front.
        assertEquals(Arrays.asList("2", "1", "3"), manager.addToSharedPreferencesList("addHist", list, "2"));
        // For "addFav", an absent id is put first, and a second add of the same id (next line)
        // takes it out again.
        assertEquals(Arrays.asList("4", "2", "1", "3"), manager.addToSharedPreferencesList("addFav", list, "4"));
        assertEquals(Arrays.asList("2", "1", "3"), manager.addToSharedPreferencesList("addFav", list, "4"));
        // Any other key simply removes the id.
        assertEquals(Arrays.asList("2", "3"), manager.addToSharedPreferencesList("other", list, "1"));
    }

    @Test
    public void openDbReinstallsAnUnversionedFileAndShowsTheFailureOnceWhenTheCopyFails() throws IOException {
        // A folder where the database file belongs: every copy fails.
        new File("/data/data/melrenex.ds.ekd/database.sqlite").mkdir();
        // A directory at the database path makes every copy fail, so opening stops: the database
        // is not ready, exactly one toast is shown, and the splash screen starts no next activity.
        Activity splash = App.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("melrenex.ds.ekd"));
        assertFalse(AppKeeper.myDatabaseManager.isDbReady());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("The dictionary could not be opened. Please restart the app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A database file left by an earlier install, with no stored version, is replaced.
        App.freshInstall();
        // An empty file with no stored version must be replaced rather than opened as it is,
        // otherwise isDbReady would stay false.
        new File("/data/data/melrenex.ds.ekd/database.sqlite").createNewFile();
        App.start();
        assertTrue(AppKeeper.myDatabaseManager.isDbReady());
    }

    @Test
    public void helpersFlattenExpandAndClean() throws JSONException {
        // With an empty first argument, a JSON object's values are joined with "/", a non-JSON
        // string comes back unchanged, and a JSON array raises JSONException (below). With a
        // non-empty first argument ("T"), the text is returned as given.
        assertEquals("x/y", ListDataUtils.getListViewDefinition("", "{\"a\":\"x\",\"b\":\"y\"}"));
        assertEquals("plain", ListDataUtils.getListViewDefinition("", "plain"));
        assertEquals("{\"a\":\"x\"}", ListDataUtils.getListViewDefinition("T", "{\"a\":\"x\"}"));
        assertTrue(ListDataUtils.isJSONValid("[1]"));
        assertFalse(ListDataUtils.isJSONValid("a/b"));
        try {
            ListDataUtils.getListViewDefinition("", "[1]");
            fail("an array is no object");
        } catch (JSONException expected) {
        }
        assertEquals("adjective", ListDataUtils.getPartOfSpeech("adj"));
        assertEquals("x", ListDataUtils.getPartOfSpeech("x"));
        // The second text is put in front with a slash only when it differs from the first and is
        // not blank.
        assertEquals("x/y", ListDataUtils.getLang1_combined_chinese("y", "x"));
        assertEquals("y", ListDataUtils.getLang1_combined_chinese("y", "y"));
        assertEquals("y", ListDataUtils.getLang1_combined_chinese("y", " "));
        MyDatabaseManager manager = new MyDatabaseManager(RuntimeEnvironment.getApplication());
        // Both quote kinds are doubled, the way SQL string and identifier literals escape them.
        assertEquals("it''s \"\"a\"\"", manager.escapeSearchInput("it's \"a\""));
        Result result = new Result();
        // Nulls are removed and the remaining elements keep their order.
        assertArrayEquals(new Result[]{result}, manager.removeNullValueFromArray(new Result[]{null, result, null}));
        // The first occurrence of each value is kept, in its original position.
        assertEquals(Arrays.asList("b", "a"), manager.removeDuplicates(Arrays.asList("b", "a", "b")));
    }

    @Test
    public void promptRateOnlyOnEveryTenthSearch() {
        Activity activity = App.start();
        // The stored search count decides the prompt: 10 and 20 show a dialog, while 0 and 15 do
        // not.
        for (int count : new int[]{0, 10, 15, 20}) {
            ShadowAlertDialog.reset();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("onOfSearch", count).commit();
            RateUtils.promptRate(activity);
            assertEquals(count == 10 || count == 20, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    @Test
    public void rateDialogueLaterAsksAgainNoThanksStopsRateNowFallsBackToTheWeb() {
        Activity activity = App.start();
        RateUtils.rateDialogue(activity);
        // Item 2 only postpones the question: the dialog appears again on the next call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.reset();
        RateUtils.rateDialogue(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null);

        // With checkActivities on, starting an intent that nothing resolves throws. Only the
        // browser intent is registered here, so item 0 ("rate now") must fall back to the store's
        // web page, and it also sets "rated".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=melrenex.ds.ekd"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(dialog).clickOnItem(0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(AppKeeper.settingManager.getPrefBoolean("rated", false));

        AppKeeper.settingManager.writePref("rated", false);
        ShadowAlertDialog.reset();
        RateUtils.rateDialogue(activity);
        // Item 1 ("no thanks") stops the dialog for good, even though "rated" was reset to false
        // just before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.reset();
        RateUtils.rateDialogue(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerFlagsFollowTheLoadAndTheParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsManager ads = new AdsManager(activity);
        LinearLayout first = new LinearLayout(activity);
        LinearLayout second = new LinearLayout(activity);
        // The wait flag for "A" is set as soon as the banner is requested, before the stub's
        // posted onAdLoaded has run.
        ads.showBannerAd("A", first, 0);
        assertTrue(ads.getWaitAdDisplayed().get("A"));
        App.idle();
        assertTrue(ads.isAdReceived());
        ads.showBannerAd("A", first, 0);
        ads.showBannerAd("B", second, 0);
        // After two seconds of looper time, the single ad view sits in the first parent only. "B"
        // never enters the displayed map, and the wait flag for "A" is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ads.isAdViewParent(first));
        assertEquals(Map.of("A", true), ads.getAdDisplayed());
        assertEquals(false, ads.getWaitAdDisplayed().get("A"));
        // Removing under "B" does nothing, because "B" was never displayed.
        ads.removeAdViewifDisplayed("B", second);
        assertTrue(ads.isAdViewParent(first));
        // Given the wrong parent, the view stays attached, but "A" is still marked as not
        // displayed.
        ads.removeAdViewFromParent("A", second);
        assertTrue(ads.isAdViewParent(first));
        assertEquals(false, ads.getAdDisplayed().get("A"));
        ads.removeAdViewFromParent("A", first);
        assertFalse(ads.isAdViewParent(first));
    }

    @Test
    public void addTranslationDropsAResultForAnotherText() {
        Search search = App.start();
        App.submit(search, "good morning");
        // The test waits until the first translation has arrived, so that the hand-made result
        // below is the only one still in flight.
        App.waitFor(() -> Search.translationAdded);
        Map<String, String> other = new HashMap<>();
        other.put("inputText", "good night");
        other.put("sourceText", "good night");
        other.put("translatedText", "좋은 밤");
        other.put("lang", "en");
        // Its inputText differs from the submitted text, so it must be ignored: the list keeps
        // only the header and the "good morning" row.
        search.addTranslation(other);
        assertEquals(Arrays.asList("Translation", "good morning | 좋은 아침"), App.rows(search.getListView()));
    }
}
