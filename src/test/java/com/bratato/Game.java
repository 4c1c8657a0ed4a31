package com.bratato;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.media.MediaPlayer;

import com.bratato.runtime.RuntimeMgr;
import com.bratato.start.Host;
import com.melvolin.Until;
import com.weldetec.vebet.WXAPI;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import servers.RuntimeJsonServer;

/** The game's side in tests: a fresh process, its requests, and what reaches its script. */
class Game {
    final Host host = new Host();
    /** Every media player that the app made, in order; each fails on a call in a wrong state as a device's does. */
    final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    Game() {
        Until.scheme = null;
        Utils.APPLINKS_USER_NAME = null;
        Utils.APPLINKS_PWD = null;
        Utils.URL_RUNTIME_JSON = null;
        Utils.setExitAppJSONObject(null);
        WXAPI.isLogin = false;
        com.bratato.video.VideoMgr.getInstance().player = null;
        Host.shown.clear();
        Host.playMedia();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        Cocos2dxJavascriptJavaBridge.evaluated().clear();
    }

    ActivityController<AppActivity> controller;

    AppActivity open() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        host.activity = controller.get();
        host.pass(0);
        return host.activity;
    }

    /** Launches the app from the launcher, with the runtime JSON stand-in answering, as a person would. */
    AppActivity launch(Intent intent) throws Exception {
        RuntimeJsonServer server = Host.serveRuntimeJson();
        try {
            return host.launch(intent);
        } finally {
            server.close();
        }
    }

    void send(String iface, String key, String data) {
        RuntimeMgr.callNative("{\"$iface\":\"" + iface + "\",\"$key\":\"" + key + "\""
                + (data == null ? "" : ",\"$data\":" + data) + "}");
        host.pass(0);
    }

    /** Script lines so far that contain the text. */
    List<String> lines(String text) {
        List<String> found = new ArrayList<String>();
        for (String line : Cocos2dxJavascriptJavaBridge.evaluated()) {
            if (line.contains(text)) {
                found.add(line);
            }
        }
        return found;
    }

    /** Waits up to 5 s for a script line that contains the text. */
    String await(String text) {
        for (int i = 0; i < 250; i++) {
            List<String> found = lines(text);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            host.pass(20);
        }
        fail("no script line with " + text + " in " + Cocos2dxJavascriptJavaBridge.evaluated());
        return null;
    }

    /** The envelope of the first $rt call that contains the text. */
    JSONObject envelope(String text) throws Exception {
        String line = await(text);
        return new JSONObject(line.substring("$rt(".length(), line.length() - 1));
    }
}
