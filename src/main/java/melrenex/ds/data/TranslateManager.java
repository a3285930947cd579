package melrenex.ds.data;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;

import melrenex.ds.ekd.Var;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the translation service at Var.translateUrl for a translation between English and Korean.
 */
public class TranslateManager {

    /**
     * On a background thread, translates sourceText from its language (Hangul gives "ko", else
     * "en") to the other one and hands the callback inputText, sourceText, translatedText and lang
     * (the source language). A failed request only logs.
     */
    public void translate(Context ctx, final String inputText, final String sourceText,
                          final Consumer<Map<String, String>> callback) {
        new Thread(new Runnable() {
            public void run() {
                String lang = sourceText.matches(".*[\\uAC00-\\uD7A3\\u1100-\\u11FF\\u3130-\\u318F].*") ? "ko" : "en";
                String translated;
                try {
                    URL url = new URL(Var.translateUrl + "?q=" + URLEncoder.encode(sourceText, "UTF-8")
                            + "&source=" + lang + "&target=" + (lang.equals("ko") ? "en" : "ko"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    String body;
                    try (InputStream in = conn.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    } finally {
                        conn.disconnect();
                    }
                    translated = new JSONObject(body).getJSONObject("data").getJSONArray("translations")
                            .getJSONObject(0).getString("translatedText");
                } catch (IOException | JSONException e) {
                    Log.e("TranslateManager", "translation failed: " + e.getMessage());
                    return;
                }
                Map<String, String> result = new HashMap<String, String>();
                result.put("inputText", inputText);
                result.put("sourceText", sourceText);
                result.put("translatedText", translated);
                result.put("lang", lang);
                callback.accept(result);
            }
        }).start();
    }
}
