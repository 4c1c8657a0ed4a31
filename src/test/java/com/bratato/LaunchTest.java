/*
 * Checks the app's start-up from a launcher intent. Game.launch serves the runtime JSON while it
 * runs, and host.launch alone leaves no address answering. Outcomes are read from the static
 * fields of Utils and Until, the latest alert dialog and the loading view. A launch that ends in a
 * dialog returns null.
 */
package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolin.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Game game = new Game();

    @Test
    public void firstAnsweringAddressOpensTheGameWithTheLinkParams() throws Exception {
        // The link's u and p query values fill the stored user name and password. The whole query
        // stays available, unparsed, from GetParamsByScheme.
        assertNotNull(game.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bratato://open?u=ann&p=secret"))));
        // runtime_jsons is a comma-separated list of addresses. The test expects the entry at
        // index 1 to be the one stored when Game.launch is serving.
        String[] addresses = RuntimeEnvironment.getApplication().getString(R.string.runtime_jsons).split(",");
        assertEquals(addresses[1], Utils.URL_RUNTIME_JSON);
        assertEquals("ann", Utils.APPLINKS_USER_NAME);
        assertEquals("secret", Utils.APPLINKS_PWD);
        assertEquals("u=ann&p=secret", Until.GetParamsByScheme());
    }

    @Test
    public void noAnsweringAddressShowsTheServerDialog() {
        // With nothing answering, launch returns null, no address is stored and the scheme params
        // read as an empty string.
        assertNull(game.host.launch(new Intent(Intent.ACTION_MAIN)));
        assertEquals("服务器无法连接！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Utils.URL_RUNTIME_JSON);
        assertEquals("", Until.GetParamsByScheme());
    }

    @Test
    public void noNetworkShowsTheLoadingViewAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(game.host.launch(new Intent(Intent.ACTION_MAIN)));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络不能使用，请检查网络！", shadowOf(dialog).getMessage());
        // The loading view is the first child of the content view, with its bar at child 1 and its
        // text at child 2.
        GameLoadingView loading = (GameLoadingView) ((ViewGroup) Utils.ACTIVITY.findViewById(android.R.id.content)).getChildAt(0);
        ProgressBar bar = (ProgressBar) loading.getChildAt(1);
        assertEquals(0, bar.getProgress());
        assertEquals(Utils.getString(R.string.loading_txt), ((TextView) loading.getChildAt(2)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Clicking the positive button retries the launch. The loop pumps the looper in 20 ms
        // steps, for at most 100 steps or 2 s, until a new dialog replaces the old one. With no
        // address answering, that dialog must be the server dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) {
            game.host.pass(20);
        }
        assertEquals("服务器无法连接！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
