/*
 * Drives the app under Robolectric the way a user would. freshInstall resets the shared static
 * state, and start launches through the manifest. follow, resume and open move between screens
 * while keeping each activity's controller for later pausing or resuming. waitFor and submit let
 * background work finish by running the main looper. rows and texts turn a list into strings the
 * tests compare.
 */
package melrenex.ds.ekd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import melrenex.ds.data.AppKeeper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import translation.TranslationServer;

/** Test helpers: a fresh install, the start from the launcher, and the list as the user sees it. */
public class App {
    /**
     * Maps each opened activity to the controller that built it, for later lifecycle steps.
     */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * Holds the activities paused by follow, so each is paused at most once and only paused ones
     * are resumed.
     */
    static final Set<Activity> paused = new HashSet<>();
    /**
     * Kept across tests so the translation server starts once per run and each fresh install
     * reuses its address.
     */
    static String translateUrl;

    /** A fresh install: the app's folder without database.sqlite, and no managers. */
    public static void freshInstall() {
        new File("/data/data/melrenex.ds.ekd").mkdirs();
        new File("/data/data/melrenex.ds.ekd/database.sqlite").delete();
        // Clearing the AppKeeper managers and Search's static translation state keeps one test's
        // setup from carrying into the next.
        AppKeeper.settingManager = null;
        AppKeeper.myDatabaseManager = null;
        AppKeeper.adsManager = null;
        Search.translationAdded = false;
        Search.translatedResult = null;
        Var.translateEnabled = true;
        try {
            if (translateUrl == null) translateUrl = TranslationServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Var.translateUrl = translateUrl;
    }

    /** Starts the launcher activity the manifest names and follows it to Search. */
    public static Search start() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = open(launch);
        return follow(splash);
    }

    /** Opens the activity that the next intent started by from resolves to. */
    public static <T extends Activity> T follow(Activity from) {
        // The screen left behind is paused, as when another screen covers it, before the started
        // one opens.
        if (paused.add(from)) controller(from).pause();
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Back on an activity that another one covered. */
    public static void resume(Activity activity) {
        if (paused.remove(activity)) controller(activity).resume();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // An explicit intent names its class, while an implicit one such as the launcher's is
            // resolved through the package manager.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : resolve(intent).activityInfo.name;
            ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(name), intent);
            // setup runs create, start and resume before the controller is stored under its
            // activity; idle then runs what those steps posted.
            controllers.put(controller.setup().get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    static ResolveInfo resolve(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 s, running main-looper tasks between checks so results
        // posted from background threads get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Types the text into the search box, submits it and waits for the list. */
    public static void submit(Search search, String text) {
        // Passing true submits the query as the keyboard's search key would; the wait ends when
        // the progress dialog closes.
        search.searchBar.setQuery(text, true);
        waitFor(() -> !search.progress.isShowing());
    }

    /** The rows of a list, each as the texts its view shows, joined with " | ". */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // getView with no recycled view builds each row as the user would see it, and a missing
        // adapter gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    public static String texts(View view) {
        // Buttons are TextViews too, so labels such as Speak appear among the texts.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        List<String> parts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Children with no text are left out, so a row holding book and 책/예약하다 gives book |
            // 책/예약하다.
            if (!text.isEmpty()) parts.add(text);
        }
        return String.join(" | ", parts);
    }
}
