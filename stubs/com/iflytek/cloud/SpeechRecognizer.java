/*
 * Stand-in for the iFlytek speech service's SpeechRecognizer and the microphone (the SDK is not
 * served). startListening opens a session; what the person says reaches it through hear(), and
 * each utterance comes back as one result piece in the service's JSON shape ("sn", "ls", and the
 * words under "ws"/"cw"/"w"). stopListening ends the session with the last piece ("ls" true), or
 * with error 10118 when nothing was heard; cancel ends it with no result.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    public static final int ERROR_NO_SPEECH = 10118;

    /** The session that the microphone feeds, if any. */
    private static SpeechRecognizer sListening;

    private RecognizerListener listener;
    private int sn;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    /** The session's settings (engine, language, result format...): the stand-in takes them as they are. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        sn = 0;
        sListening = this;
        return 0;
    }

    /** The microphone: words that the person says, separated by spaces. */
    public static void hear(String words) {
        SpeechRecognizer recognizer = sListening;
        if (recognizer == null || words.trim().isEmpty()) {
            return;
        }
        if (recognizer.sn == 0) {
            recognizer.listener.onBeginOfSpeech();
        }
        recognizer.listener.onResult(recognizer.piece(words.trim().split("\\s+"), false), false);
    }

    public void stopListening() {
        if (sListening != this) {
            return;
        }
        sListening = null;
        listener.onEndOfSpeech();
        if (sn == 0) {
            listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
        } else {
            listener.onResult(piece(new String[0], true), true);
        }
    }

    public void cancel() {
        if (sListening == this) {
            sListening = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private RecognizerResult piece(String[] words, boolean last) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : words) {
                JSONArray cw = new JSONArray().put(new JSONObject().put("sc", 0).put("w", word));
                ws.put(new JSONObject().put("bg", 0).put("cw", cw));
            }
            sn++;
            return new RecognizerResult(new JSONObject().put("sn", sn).put("ls", last)
                    .put("bg", 0).put("ed", 0).put("ws", ws).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
