package melrenex.ds.data;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import lombok.Setter;

/**
 * Speaks words and sentences through the system's TextToSpeech.
 */
public class TtsManager {
    private final TextToSpeech tts;
    @Setter
    private boolean playing = false;

    public TtsManager(Context ctx) {
        tts = new TextToSpeech(ctx.getApplicationContext(), null);
    }

    /**
     * lang is "ko" for Korean; any other value speaks English.
     */
    public void say(Context ctx, String text, String lang) {
        tts.setLanguage(lang.equals("ko") ? Locale.KOREAN : Locale.ENGLISH);
        playing = true;
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }
}
