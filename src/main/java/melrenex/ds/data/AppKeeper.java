/*
 * Holds the app's managers in static fields so that any class can reach them. init builds four of
 * them and leaves the ads manager to initAdsManager. checkManager builds only the managers that
 * are still null, so calling it again keeps existing instances.
 */
package melrenex.ds.data;

import android.content.Context;

public class AppKeeper {
    public static SettingManager settingManager;
    public static MyDatabaseManager myDatabaseManager;
    public static TtsManager ttsManager;
    public static TranslateManager translateManager;
    public static AdsManager adsManager;

    /**
     * settingManager is built first; MyDatabaseManager's initDatabase and its install steps later
     * read it through this class.
     */
    public static void init(Context ctx) {
        settingManager = new SettingManager(ctx);
        myDatabaseManager = new MyDatabaseManager(ctx);
        ttsManager = new TtsManager(ctx);
        translateManager = new TranslateManager();
    }

    public static void initAdsManager(Context ctx) {
        adsManager = new AdsManager(ctx);
    }

    public static void checkManager(Context ctx) {
        if (settingManager == null) {
            settingManager = new SettingManager(ctx);
        }
        if (myDatabaseManager == null) {
            myDatabaseManager = new MyDatabaseManager(ctx);
        }
        if (ttsManager == null) {
            ttsManager = new TtsManager(ctx);
        }
        if (translateManager == null) {
            translateManager = new TranslateManager();
        }
        if (adsManager == null) {
            adsManager = new AdsManager(ctx);
        }
    }

}
