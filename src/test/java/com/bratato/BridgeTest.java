package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Game game = new Game();

    @Test
    public void getAppInfoRepliesWithTheSameKeyAndTheLinkUser() throws Exception {
        game.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bratato://open?u=ann&p=secret")));
        game.send("getAppInfo", "k7", "{}");
        JSONObject reply = game.envelope("\"k7\"");
        assertEquals("getAppInfo", reply.getString("$iface"));
        assertEquals("com.bratato", reply.getJSONObject("$data").getString("packageName"));
        assertEquals("ann", reply.getJSONObject("$data").getString("appLinks_u"));

        String deviceId = reply.getJSONObject("$data").getString("deviceId");
        shadowOf(Utils.ACTIVITY.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        game.send("getAppInfo", "k8", "{}");
        assertEquals(deviceId, game.envelope("\"k8\"").getJSONObject("$data").getString("deviceId"));
    }

    @Test
    public void badRequestsGetErrorEnvelopes() throws Exception {
        game.open();
        game.send("nosuch", "k1", "{}");
        assertEquals("未注册【nosuch】RTI接口！", game.envelope("\"k1\"").getString("$error"));
        game.send("getAppInfo", "k2", null);
        JSONObject noData = game.envelope("\"k2\"");
        assertEquals("getAppInfo", noData.getString("$iface"));
        assertTrue(noData.has("$error"));
        assertFalse(noData.has("$data"));
        game.send("openUrl", "k3", "{\"url\":\"http://127.0.0.1:9/\"}");
        assertTrue(game.envelope("\"k3\"").has("$error"));
    }

    @Test
    public void loggerLogsAtTheLevelOfItsType() {
        game.open();
        game.send("logger.doLog", "k1", "{\"type\":\"warn\",\"tag\":\"game\",\"content\":\"w1\"}");
        game.send("logger.doLog", "k2", "{\"type\":\"loud\",\"tag\":\"game\",\"content\":\"w2\"}");
        game.await("\"k2\"");
        assertEquals(1, ShadowLog.getLogsForTag("game").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("game").get(0).type);
    }

    @Test
    public void activateLogsAfterItsTimer() {
        game.open();
        game.send("activate", "k1", "{}");
        assertTrue(ShadowLog.getLogsForTag(Utils.getTag()).stream().noneMatch(l -> l.msg.equals("++++activate111++++")));
        game.host.pass(1000);
        assertTrue(ShadowLog.getLogsForTag(Utils.getTag()).stream().anyMatch(l -> l.msg.equals("++++activate111++++")));
    }

    @Test
    public void backShowsTheExitTextsThatTheGameGave() throws Exception {
        AppActivity activity = game.open();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog builtIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要退出游戏？！", shadowOf(builtIn).getMessage());
        builtIn.dismiss();

        game.send("exitApp", "k1", "{\"title\":\"t\",\"content\":\"c\",\"confirm\":\"ok\"}");
        assertTrue(game.envelope("\"k1\"").has("$error"));
        game.send("exitApp", "k2", "{\"title\":\"退出\",\"content\":\"确定离开？\",\"confirm\":\"离开\",\"cancel\":\"留下\"}");
        game.await("\"k2\"");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog given = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(given).getTitle());
        assertEquals("确定离开？", shadowOf(given).getMessage());
        assertEquals("留下", given.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
