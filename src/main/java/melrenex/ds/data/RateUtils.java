/*
 * Shows a rate-this-app dialog, either on every tenth search counted in the onOfSearch preference
 * or when asked directly, unless the user already rated or declined. Choosing rate opens the store
 * page and records "rated", and choosing no thanks records "notRate". Choosing later records
 * nothing, so the dialog can appear again.
 */
package melrenex.ds.data;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import melrenex.ds.ekd.R;

public class RateUtils {

    public static void promptRate(Context ctx) {
        int searchCount = AppKeeper.settingManager.getPrefInt("onOfSearch", 0);
        // Counts of 10, 20 and 30 show the dialog, while 0 and 15 do not.
        if (searchCount > 0 && (searchCount % 10 == 0)) {
            rateDialogue(ctx);
        }
    }

    public static void rate(Context ctx) {
        rateDialogue(ctx);
    }

    public static void rateDialogue(Context ctx) {
        if ((!(AppKeeper.settingManager.getPrefBoolean("rated", false))) && (!(AppKeeper.settingManager.getPrefBoolean("notRate", false)))) {
            final CharSequence[] items = {ctx.getResources().getString(R.string.rateNow), ctx.getResources().getString(R.string.noThanks), ctx.getResources().getString(R.string.later)};
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
            alertDialog.setTitle(ctx.getResources().getString(R.string.rateTitle) + "\n" + "★★★★★");
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selected) {
                    if (selected == 0) {
                        final String appPackageName = ctx.getPackageName();
                        // Tries the market: scheme first and falls back to the web store page when
                        // no app handles it.
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        // Marked as rated right after the store opens, whether or not the user
                        // goes on to rate.
                        AppKeeper.settingManager.writePref("rated", true);
                    } else if (selected == 1) {
                        AppKeeper.settingManager.writePref("notRate", true);
                    }
                }
            });
            alertDialog.show();
        }
    }
}
