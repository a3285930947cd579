/*
 * Runs each user-facing job of the dictionary end to end under Robolectric, from a fresh install
 * before every test, reaching screens through App's start, follow and submit helpers. The tests
 * read screens as rows of text, inspect preferences through AppKeeper.settingManager, and use
 * Robolectric shadows to see dialogs, toasts, spoken text, started intents and logs. The local
 * helpers open a result from a search, run a blank search that the search box would refuse, and
 * read a preference string.
 */
package melrenex.ds.ekd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;

import melrenex.ds.data.AppKeeper;
import melrenex.ds.data.MarkingsManager;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each from its start as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts with no database file and no managers, so every start installs anew.
        App.freshInstall();
    }

    static List<String> rows(Search search) {
        return App.rows(search.getListView());
    }

    /** Searches the text and opens the row whose headword it is. */
    static ResultPage open(Search search, String text, String headword) {
        App.submit(search, text);
        // Runs tasks posted up to two seconds ahead, so delayed work after the search is done
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> rows = rows(search);
        for (int i = 0; i < rows.size(); i++) {
            // Matching the headword together with its separator picks the exact row: for headword
            // 사과, the row 사과하다 | apologize is skipped.
            if (rows.get(i).startsWith(headword + " | ")) {
                ListView list = search.getListView();
                list.performItemClick(list, i, i);
                return App.follow(search);
            }
        }
        throw new AssertionError(headword + " not in " + rows);
    }

    /** The search box submits no blank text; the search task itself takes it. */
    static void searchBlank(Search search, String text) {
        // searchWord is set by hand, because no submit from the search box takes place.
        search.searchWord = text;
        search.new Searching(search).execute(text);
        App.waitFor(() -> !search.progress.isShowing());
    }

    static String pref(String key) {
        return AppKeeper.settingManager.getPrefString(key, "");
    }

    @Test
    public void startInstallsOpensAndMigratesTheDatabase() {
        // Ids stored before the first start let the test see the migration rewrite them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("fav", "3,7").putString("hist", "8").commit();
        Search search = App.start();
        assertTrue(new File("/data/data/melrenex.ds.ekd/database.sqlite").exists());
        assertEquals("2.0.0", pref("dbVersion"));
        assertTrue(AppKeeper.myDatabaseManager.isDbReady() && AppKeeper.myDatabaseManager.isRunInitDatabase());
        // The old ids are mapped to new ones in order, 3,7 to 5,2 and 8 to 12. The flag records
        // that the migration ran, and id_map no longer exists afterwards.
        assertEquals("5,2", pref("fav"));
        assertEquals("12", pref("hist"));
        assertTrue(AppKeeper.settingManager.getPrefBoolean("migrateWordId", false));
        assertEquals(0, AppKeeper.myDatabaseManager.runQuery("SELECT * FROM sqlite_master WHERE name='id_map'").getCount());
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        assertFalse(search.isFinishing());
    }

    @Test
    public void typingListsSuggestionsAndATapSearchesIt() {
        Search search = App.start();
        // Passing false only changes the text, so the list shows suggestions rather than results;
        // ap gives four words that begin with ap.
        search.searchBar.setQuery("ap", false);
        assertEquals(Arrays.asList("app", "apple", "application", "apply"), rows(search));
        search.searchBar.setQuery("zzq", false);
        // A prefix with no match lists itself as the only suggestion, and empty text clears the
        // list.
        assertEquals(Collections.singletonList("zzq"), rows(search));
        search.searchBar.setQuery("", false);
        assertEquals(0, rows(search).size());
        search.searchBar.setQuery("boo", false);
        // Tapping a suggestion runs a full search for it, which lists English and Korean sections.
        search.getListView().performItemClick(search.getListView(), 0, 0);
        App.waitFor(() -> !search.progress.isShowing());
        assertEquals(Arrays.asList("English", "book | 책/예약하다", "Korean", "책 | book"), rows(search));
    }

    @Test
    public void searchListsSectionsInTheOrderOfTheFirstMatch() {
        Search search = App.start();
        App.submit(search, "app");
        // For app the first match is English, so that section leads and the related Korean entries
        // follow.
        assertEquals(Arrays.asList("English", "app | 앱/응용 프로그램", "apple | 사과/사과나무", "application | 신청/지원/응용 프로그램",
                "apply | 신청하다/적용하다", "Related Korean", "신청 | application/request", "앱 | app/mobile application"), rows(search));
        App.submit(search, "사과");
        // For 사과 the first match is Korean, so the section order flips.
        assertEquals(Arrays.asList("Korean", "사과 | apple/apology", "사과하다 | apologize", "English", "apple | 사과/사과나무"), rows(search));
        // Blank text goes through the task itself and yields the single No result row.
        searchBlank(search, "   ");
        assertEquals(Collections.singletonList("No result"), rows(search));
        // With translation off, a word with no entry also gives only No result.
        Var.translateEnabled = false;
        App.submit(search, "qwerty");
        assertEquals(Collections.singletonList("No result"), rows(search));
    }

    @Test
    public void translationJoinsTheTopOfTheListAndOpens() {
        Search search = App.start();
        App.submit(search, "good morning");
        // The rows are read only once the static flag shows that the translation row has been
        // added.
        App.waitFor(() -> Search.translationAdded);
        assertEquals(Arrays.asList("Translation", "good morning | 좋은 아침"), rows(search));
        App.submit(search, "wat");
        App.waitFor(() -> Search.translationAdded);
        // The translation row shows wat | wat and leads the dictionary sections found for the same
        // text.
        assertEquals(Arrays.asList("Translation", "wat | wat", "English", "water | 물/물을 주다"), rows(search));
        App.submit(search, "water");
        assertEquals("wat", search.translateWord);
        App.submit(search, "좋은 밤");
        App.waitFor(() -> Search.translationAdded);
        ResultPage page = open(search, "좋은 밤", "좋은 밤");
        // An opened translation carries the itemId T, and its star stays hidden.
        assertEquals("T", page.getIntent().getStringExtra("itemId"));
        assertEquals(View.INVISIBLE, page.btn_fav.getVisibility());
        assertEquals("Korean | 좋은 밤 | Speak | English | good night | Speak", App.texts(page.findViewById(R.id.linearLayout1)));
        page.findViewById(R.id.result_row_btn).performClick();
        // The first speak button reads the Korean source text, so the Korean locale is set.
        assertEquals(Locale.KOREAN, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void resultPageShowsDefinitionsAndExamplesAndCountsTheSearch() {
        // Opening apple from a search counts one search and records apple's id as the only history
        // entry.
        ResultPage page = open(App.start(), "apple", "apple");
        assertEquals("apple", App.texts(page.findViewById(R.id.textView4)));
        assertEquals("English | apple | Speak | Korean | noun | 사과 | Speak | 사과나무 | Speak | Examples"
                        + " | I eat an apple every day. | Speak | 나는 매일 사과를 먹는다. | Speak"
                        + " | The apple is red. | Speak | 그 사과는 빨갛다. | Speak",
                App.texts(page.findViewById(R.id.linearLayout1)));
        assertEquals(1, AppKeeper.settingManager.getPrefInt("onOfSearch", 0));
        assertEquals("2", pref("hist"));
    }

    @Test
    public void speakButtonsSayTheirTextInTheirLanguage() {
        ResultPage page = open(App.start(), "book", "book");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Each button sets the locale for its own text before speaking: the English headword, the
        // Korean definition, then the English example.
        page.findViewById(R.id.result_row_btn).performClick();
        assertEquals("book", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
        page.findViewById(R.id.result_def_row_btn).performClick();
        assertEquals("책", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.KOREAN, shadowOf(tts).getCurrentLanguage());
        page.findViewById(R.id.ex_row_1_btn).performClick();
        assertEquals("She reads a book.", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void longPressCopiesTheText() {
        ResultPage page = open(App.start(), "apple", "apple");
        // A long press offers a copy dialog; its first item puts the text on the clipboard and
        // confirms with a toast.
        page.findViewById(R.id.result_row_tv).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Copy \"apple\"", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("apple", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CopyOK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheEntryThroughTheChooser() {
        ResultPage page = open(App.start(), "run", "run");
        page.findViewById(R.id.rbtn_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the headword, a newline, then the definition title and the definitions
        // joined with /, with no phonetic part for this entry.
        assertEquals("run\nKorean: 달리다/운영하다/달리기", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void starTogglesTheEntryInFavourites() {
        Search search = App.start();
        ResultPage page = open(search, "apple", "apple");
        // btn_fav1 marks an entry that is not a favourite, and btn_fav2 one that is.
        assertEquals(R.drawable.btn_fav1, shadowOf(page.btn_fav.getBackground()).getCreatedFromResId());
        page.btn_fav.performClick();
        assertEquals(R.drawable.btn_fav2, shadowOf(page.btn_fav.getBackground()).getCreatedFromResId());
        open(search, "water", "water").btn_fav.performClick();
        search.findViewById(R.id.mbtn_fav).performClick();
        Favourite favourite = App.follow(search);
        // water was starred last, so it comes first.
        assertEquals(Arrays.asList("water | 물/물을 주다", "apple | 사과/사과나무"), App.rows(favourite.getListView()));
        // Position 1 is apple; its star shows as starred, and a tap removes it.
        favourite.getListView().performItemClick(favourite.getListView(), 1, 1);
        page = App.follow(favourite);
        assertEquals(R.drawable.btn_fav2, shadowOf(page.btn_fav.getBackground()).getCreatedFromResId());
        page.btn_fav.performClick();
        page.onBackPressed();
        // Resuming Favourite reloads its list, so apple is gone without reopening the screen.
        App.resume(favourite);
        assertEquals(Collections.singletonList("water | 물/물을 주다"), App.rows(favourite.getListView()));
    }

    @Test
    public void historyListsOpenedEntriesLatestFirst() {
        Search search = App.start();
        open(search, "book", "book");
        // The headword differs from the searched text, and open picks the 사과하다 row.
        open(search, "사과", "사과하다");
        search.findViewById(R.id.mbtn_hist).performClick();
        History history = App.follow(search);
        // The entry opened last leads the history.
        assertEquals(Arrays.asList("사과하다 | apologize", "book | 책/예약하다"), App.rows(history.getListView()));
        history.getListView().performItemClick(history.getListView(), 1, 1);
        assertEquals("book", App.texts(App.<ResultPage>follow(history).findViewById(R.id.textView4)));
    }

    @Test
    public void menuOpensFromButtonAndKeyAndOffersRating() {
        Search search = App.start();
        // Both the menu key and the menu button open MenuPage.
        search.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(App.follow(search) instanceof MenuPage);
        search.findViewById(R.id.btn_menu).performClick();
        MenuPage menu = App.follow(search);
        menu.findViewById(R.id.menu_rate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // After the second item of the rating dialog is chosen and the dialog record is reset, a
        // later tap on rate shows no dialog.
        shadowOf(dialog).clickOnItem(1);
        ShadowAlertDialog.reset();
        menu.findViewById(R.id.menu_rate).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tenthSearchPromptsRatingOnReturn() {
        Search search = App.start();
        // Set to 9 so that opening happy counts the tenth search.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("onOfSearch", 9).commit();
        open(search, "happy", "happy").onBackPressed();
        App.resume(search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the dictionary? Please rate it\n★★★★★", shadowOf(dialog).getTitle().toString());
        // The first item opens the store page for the app's package and stores rated as true.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("market://details?id=melrenex.ds.ekd", shadowOf(search).getNextStartedActivity().getDataString());
        assertTrue(AppKeeper.settingManager.getPrefBoolean("rated", false));
    }

    @Test
    public void bannerJoinsAfterASearchAndLeavesOnPauseAndDestroy() {
        Search search = App.start();
        LinearLayout container = search.thisView;
        App.submit(search, "book");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After a search, the banner view sits at index 2 of the search layout, and a blank search
        // takes it off again.
        assertTrue(AppKeeper.adsManager.isAdViewParent(container));
        assertEquals(AppKeeper.adsManager.getAdView(), container.getChildAt(2));
        searchBlank(search, "");
        assertFalse(AppKeeper.adsManager.isAdViewParent(container));
        ResultPage page = open(search, "book", "book");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AppKeeper.adsManager.getAdView(), page.thisView.getChildAt(1));
        // Destroying the result page detaches the banner from it.
        App.controller(page).pause().stop().destroy();
        assertFalse(AppKeeper.adsManager.isAdViewParent(page.thisView));

        InterstitialAd interstitial = new InterstitialAd(search);
        // The interstitial is shown before its load has finished, which only logs that it was not
        // ready; after the looper runs, a second show succeeds.
        AppKeeper.adsManager.loadInterstitial(interstitial);
        AppKeeper.adsManager.showInterstitial(interstitial);
        App.idle();
        AppKeeper.adsManager.showInterstitial(interstitial);
        assertEquals(Arrays.asList("Interstitial ad was not ready to be shown.", "showed"),
                ShadowLog.getLogsForTag("AD").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void markingsLoadFromTheDatabase() {
        App.start();
        MarkingsManager.loadMarkings(ctx);
        // A known marking maps to its description, and an unknown one gives null.
        assertEquals("American English", MarkingsManager.markingsLookUp("[US]"));
        assertNull(MarkingsManager.markingsLookUp("[none]"));
    }

    @Test
    public void backAsksTwiceOnSearchAndClosesResultPage() {
        Search search = App.start();
        // Cleared first, so the assertion after the first back shows that back raised no flag.
        Var.promptRate = false;
        ResultPage page = open(search, "book", "book");
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // The first search flags no rating; the seventh does, also through the on-screen back.
        assertFalse(Var.promptRate);
        // Set to 6 so the next opening counts the seventh search, which flags a rating through the
        // on-screen back button.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("onOfSearch", 6).commit();
        App.resume(search);
        page = open(search, "book", "book");
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing() && Var.promptRate);
        search.onBackPressed();
        // The first back on the search screen only warns with a toast.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // exit is turned into a SecurityException so the second back can be observed without
        // ending the test JVM; checkPermission is emptied so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            public void checkPermission(Permission perm) {
            }
        });
        try {
            search.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
            assertTrue(search.isFinishing());
        } finally {
            // Restored in finally, so later tests run without the exit-blocking manager.
            System.setSecurityManager(before);
        }
    }
}
