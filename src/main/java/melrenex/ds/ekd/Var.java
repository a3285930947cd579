package melrenex.ds.ekd;

/**
 * App-wide settings and values shared between screens.
 */
public class Var {
    public static boolean DEBUG_LOG = false;
    /** The database key, set by MyDatabaseManager.initVar. */
    public static String dk;
    public static boolean translateEnabled = true;
    /** The translation service's address; a test or a run points it at this machine. */
    public static String translateUrl = "https://translation.googleapis.com/language/translate/v2";
    public static boolean promptRate = false;
}
