/*
 * Checks the voice flow that the script drives with voice.start, voice.send, voice.ok and
 * voice.cancel, with SpeechRecognizer.hear feeding in recognised text. Sent text reaches the
 * script as one voice.received call.
 */
package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.iflytek.cloud.SpeechRecognizer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Game game = new Game();

    @Test
    public void spokenPiecesReachTheScriptOnceAfterSend() throws Exception {
        game.open();
        game.send("voice.start", "k1", "{}");
        // Heard pieces are joined with their spaces dropped, so "我要 下注" and "一百" give "我要下注一百".
        SpeechRecognizer.hear("我要 下注");
        SpeechRecognizer.hear("一百");
        game.send("voice.send", "k2", "{}");
        assertEquals("我要下注一百", game.envelope("voice.received").getJSONObject("$data").getString("content"));
        // After voice.ok, the text is not sent again, and the reply to k2 appears only once.
        game.send("voice.ok", "k3", "{}");
        game.await("\"k3\"");
        assertEquals(1, game.lines("voice.received").size());
        assertEquals(1, game.lines("\"k2\"").size());
    }

    @Test
    public void theMicrophoneIsAskedForEvenWithStorageGranted() {
        // Clears the VoiceMgr singleton so that the permission request runs again in this test.
        ReflectionHelpers.setStaticField(VoiceMgr.class, "_instance", null);
        // With only storage granted, starting must still request RECORD_AUDIO.
        shadowOf(game.open().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.send("voice.start", "k1", "{}");
        assertTrue(Arrays.asList(shadowOf(Utils.ACTIVITY).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void cancelSendsNothing() {
        game.open();
        game.send("voice.start", "k1", "{}");
        SpeechRecognizer.hear("一百");
        // Cancel discards the heard text, so a later send posts no voice.received.
        game.send("voice.cancel", "k2", "{}");
        game.send("voice.send", "k3", "{}");
        game.await("\"k3\"");
        assertTrue(game.lines("voice.received").isEmpty());
    }

    @Test
    public void recognizerErrorSendsEmptyWords() throws Exception {
        game.open();
        // Opening recognition this way leads to a recognizer error, after which send still reports
        // empty content.
        game.send("openVoiceRecognition", "k1", "{}");
        game.send("voice.send", "k2", "{}");
        assertEquals("", game.envelope("voice.received").getJSONObject("$data").getString("content"));
    }
}
