package melrenex.ds.data;

import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Shares an entry as plain text through the system's share chooser.
 */
public class ShareUtils {

    /**
     * The text is the headword (with chinese and phonetic when given), then defTitle and the
     * definitions flattened with "/". An itemId of "T" marks a translation, whose lang2 is plain.
     */
    public static void shareResult(Context ctx, String itemId, String title, String defTitle, String lang1,
                                   String lang1ph, String chinese, String lang2) {
        String definition;
        try {
            definition = ListDataUtils.getListViewDefinition(itemId.equals("T") ? "T" : "", lang2);
        } catch (JSONException e) {
            definition = lang2;
        }
        String word = ListDataUtils.getLang1_combined_chinese(lang1, chinese);
        if (StringUtils.isNotBlank(lang1ph)) {
            word += " [" + lang1ph + "]";
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, lang1);
        send.putExtra(Intent.EXTRA_TEXT, word + "\n" + defTitle + ": " + definition);
        ctx.startActivity(Intent.createChooser(send, title));
    }
}
