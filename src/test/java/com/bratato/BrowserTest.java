/*
 * Drives the in-game browser through the script bridge. Each test sends an openUrl or openRule
 * request through Game, then inspects the RelativeLayout added as the second child of the
 * activity's content view, above the game view at index 0. The browser's children are read by
 * position: the WebView at 0, two controls at 1 and 2 whose visibility follows closeType, and a
 * second WebView at 3 for history links. Closing, whether by a script request or by the page's
 * AndroidBridge, must remove that layout and send an onWebviewClosed call to the script.
 */
package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bratato.runtime.AndroidBridge;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a new Game, whose
     * constructor resets the shared static state.
     */
    private final Game game = new Game();

    private ViewGroup content(AppActivity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** The browser's views over the game, after the game opened a url. */
    private RelativeLayout openUrl(AppActivity activity, String url, int closeType) {
        // The JSON is built by concatenation, so url must hold no quote or backslash, and
        // closeType is written as a bare number. Game.send also pumps the main looper, so the
        // browser is already in place when the next line reads it.
        game.send("openUrl", "k1", "{\"url\":\"" + url + "\",\"closeType\":" + closeType + "}");
        // Index 1 holds only while the game view is the one child before the browser.
        return (RelativeLayout) content(activity).getChildAt(1);
    }

    @Test
    public void openUrlShowsThePageOverTheGameAndCloseTellsTheScript() throws Exception {
        AppActivity activity = game.open();
        // With closeType 1, the control at index 1 is shown and the one at index 2 is hidden, as
        // the assertions below expect.
        RelativeLayout browser = openUrl(activity, "http://127.0.0.1:9/notice", 1);
        WebView web = (WebView) browser.getChildAt(0);
        assertEquals("http://127.0.0.1:9/notice", shadowOf(web).getLastLoadedUrl());
        // The page's WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, browser.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, browser.getChildAt(2).getVisibility());
        // The reply to request k1 is a script line that carries its key.
        game.await("\"k1\"");

        game.send("closeWebview", "k2", "{}");
        // Once the browser closes, only the game view remains.
        assertEquals(1, content(activity).getChildCount());
        assertEquals("http://127.0.0.1:9/notice", game.envelope("onWebviewClosed").getJSONObject("$data").getString("url"));
    }

    @Test
    public void pageLinksGoToPayAppsOrTheHistoryViewAndThePageCanClose() throws Exception {
        AppActivity activity = game.open();
        RelativeLayout browser = openUrl(activity, "http://127.0.0.1:9/shop", 2);
        WebView web = (WebView) browser.getChildAt(0);
        assertEquals(View.INVISIBLE, browser.getChildAt(1).getVisibility());

        // Calls the page's WebViewClient directly, as a link tap would. A weixin scheme url must
        // leave the browser and start an ACTION_VIEW activity with the same url.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=7");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=7", pay.getDataString());

        // A lastGameHistory.do link opens in a second WebView added at index 3, and the page at
        // index 0 stays.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/lastGameHistory.do?id=3");
        WebView history = (WebView) browser.getChildAt(3);
        assertEquals("http://127.0.0.1:9/lastGameHistory.do?id=3", shadowOf(history).getLastLoadedUrl());

        ((AndroidBridge) shadowOf(web).getJavascriptInterface("AndroidBridge")).closeWebview();
        // The looper is pumped so that any work the bridge call hands to the main thread runs
        // before the view count is checked.
        game.host.pass(0);
        assertEquals(1, content(activity).getChildCount());
        game.await("onWebviewClosed");
    }

    @Test
    public void openRuleShowsTheAssetWithItsKeysReplacedAndAMissingOneOpensNothing() throws Exception {
        AppActivity activity = game.open();
        // changeString is a JSON string escaped twice, once for Java and once for the outer JSON.
        // It decodes to a map from page keys to replacement text.
        game.send("openRule", "k1", "{\"url\":\"rule.html\",\"closeType\":1,\"changeString\":\"{\\\"TABLE_NO\\\":\\\"A01\\\",\\\"LIMIT_MIN\\\":\\\"$5\\\"}\"}");
        WebView web = (WebView) ((ViewGroup) content(activity).getChildAt(1)).getChildAt(0);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Each key in the map is replaced in the asset's text. LIMIT_MAX has no entry, so it stays
        // as written.
        assertTrue(page.contains("桌号：A01"));
        assertTrue(page.contains("限红：$5 - LIMIT_MAX"));
        game.send("closeWebview", "k2", "{}");

        // An asset that does not exist adds no view, yet the request still gets a reply that names
        // its iface.
        game.send("openRule", "k3", "{\"url\":\"none.html\",\"closeType\":1,\"changeString\":\"{}\"}");
        assertEquals(1, content(activity).getChildCount());
        assertEquals("openRule", game.envelope("\"k3\"").getString("$iface"));
    }
}
