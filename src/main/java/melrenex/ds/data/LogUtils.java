/*
 * Writes a debug log line only while Var.DEBUG_LOG is on.
 */
package melrenex.ds.data;

import android.util.Log;

import melrenex.ds.ekd.Var;

public class LogUtils {

    public static void log(String tag, String msg) {
        if (Var.DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }
}
