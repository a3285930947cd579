/*
 * Turns dictionary rows into display text: it joins a JSON definition into one slash-separated
 * string, expands part-of-speech abbreviations, and combines two forms of a headword. It also
 * reads the examples linked to a dictionary entry through AppKeeper's shared database manager,
 * which must already have an open database.
 */
package melrenex.ds.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.Cursor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataUtils {
    /**
     * For part of speech "T", or text that is not JSON, the definition comes back unchanged;
     * otherwise each value of the JSON object is joined with "/" in the order keys() returns them.
     * For example, {"a":"run","b":"sprint"} gives "run/sprint".
     */
    public static String getListViewDefinition(String partOfSpeech, String listDefinition) throws JSONException {
        String listViewDef = "";
        if (!partOfSpeech.equals("T")) {
            if (isJSONValid(listDefinition)) {
                JSONObject jsonObject = new JSONObject(listDefinition);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The first value starts the string, so no leading slash appears.
                    if (listViewDef.equals("")) {
                        listViewDef = jsonObject.get(key).toString();
                    } else {
                        listViewDef += "/" + jsonObject.get(key).toString();
                    }
                }
            } else {
                listViewDef = listDefinition;
            }
        } else {
            listViewDef = listDefinition;
        }
        return listViewDef;
    }

    /**
     * True if the text parses as either a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every example row linked to the entry through dict_example, in cursor order; the id is
     * concatenated into the SQL text.
     */
    public static List<Example> getExample(int mainDictId, Context ctx) {
        String selectQuery = "SELECT * FROM ex WHERE id in (SELECT ex_id FROM dict_example WHERE dict_id = " + mainDictId + ");";
        Cursor cursor = AppKeeper.myDatabaseManager.runQuery(selectQuery);
        List<Example> exampleList = new ArrayList<>();
        try {
            int num = cursor.getCount();
            Log.d("sql", "count=" + num);
            if (num > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Example exampleObj = new Example();
                    exampleObj.setExLang1(cursor.getString(cursor.getColumnIndex("lang1")));
                    exampleObj.setExLang2(cursor.getString(cursor.getColumnIndex("lang2")));
                    exampleList.add(exampleObj);
                    cursor.moveToNext();
                }
            }
        } catch (Throwable ignored) {
            //return whatever was read so far
        } finally {
            // Closing in finally means a failure partway still closes the cursor, and the rows
            // read so far are returned.
            cursor.close();
        }
        return exampleList;
    }

    /**
     * Expands only the listed abbreviations; any other value, including a full word, is returned
     * as given. For example, "adj" gives "adjective" and "x" gives "x".
     */
    public static String getPartOfSpeech(String partOfSpeech) {
        switch (partOfSpeech) {
            case "n":
                partOfSpeech = "noun";
                break;
            case "v":
                partOfSpeech = "verb";
                break;
            case "adj":
                partOfSpeech = "adjective";
                break;
            case "adv":
                partOfSpeech = "adverb";
                break;
            case "prep":
                partOfSpeech = "preposition";
                break;
            case "conj":
                partOfSpeech = "conjunction";
                break;
            case "pron":
                partOfSpeech = "pronoun";
                break;
            case "interj":
                partOfSpeech = "interjection";
                break;
        }
        return partOfSpeech;
    }

    /**
     * Returns lang1 alone if chinese is blank or equal to it; otherwise it returns
     * "chinese/lang1", so ("tea", "茶") gives "茶/tea".
     */
    public static String getLang1_combined_chinese(String lang1, String chinese) {
        if (StringUtils.isNotBlank(chinese)) {
            if (lang1.equals(chinese)) {
                return lang1;
            } else {
                return chinese + "/" + lang1;
            }
        }
        return lang1;
    }

}
