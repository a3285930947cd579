/*
 * Stand-in for the public translation service, which can't be had here: a small HTTP server that
 * answers GET ?q=<text>&source=<en|ko>&target=<ko|en> with
 * {"data":{"translations":[{"translatedText":"..."}]}}. It translates word by word through
 * glossary.tsv beside it (English, tab, Korean) and leaves unknown words as they are.
 */
package translation;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationServer {

    /** Starts the server on a free port of 127.0.0.1 and returns its address. */
    public static String start() throws IOException {
        final Map<String, String> toKo = new HashMap<>();
        final Map<String, String> toEn = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/translation/glossary.tsv"), StandardCharsets.UTF_8)) {
            String[] pair = line.split("\t");
            toKo.put(pair[0].toLowerCase(), pair[1]);
            toEn.put(pair[1], pair[0]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = param.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            // The source parameter is ignored and only target picks the glossary, whereas the
            // public service uses source and detects the language when it is missing.
            Map<String, String> glossary = "ko".equals(query.get("target")) ? toKo : toEn;
            StringBuilder out = new StringBuilder();
            // Punctuation stays on its word, so "apple," misses the glossary and comes back
            // unchanged, whereas the public service translates it.
            for (String word : query.get("q").trim().split("\\s+")) {
                String key = "ko".equals(query.get("target")) ? word.toLowerCase() : word;
                out.append(out.length() > 0 ? " " : "").append(glossary.getOrDefault(key, word));
            }
            JSONObject translation = new JSONObject();
            try {
                translation.put("translatedText", out.toString());
                byte[] body = new JSONObject().put("data", new JSONObject().put("translations", new JSONArray().put(translation)))
                        .toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            } catch (org.json.JSONException e) {
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
