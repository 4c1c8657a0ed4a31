/*
 * Covers two pieces of UI outside the script bridge. The loading view moves back to the top of the
 * content view as progress arrives. FingerAuthenticate needs an activity and a callback, then
 * detected hardware and an enrolled fingerprint, before execute can reach the callback.
 * Robolectric shadows of the package manager and the fingerprint service control what the device
 * reports.
 */
package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.weldetec.vebet.finger.FingerAuthenticate;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class LoadingAndFingerTest {
    private final Game game = new Game();

    @Test
    public void loadingViewFollowsProgressInFrontOfTheGame() {
        AppActivity activity = game.open();
        GameLoadingView loading = new GameLoadingView(activity);
        // The loading view is added before the browser opens, so the browser lands above it and
        // the loading view sits at index 1.
        activity.addContentView(loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        game.send("openUrl", "k1", "{\"url\":\"http://127.0.0.1:9/\",\"closeType\":1}");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(loading, content.getChildAt(1));

        // Float progress is truncated, not rounded, so 40.7 becomes 40. The update also brings the
        // loading view back to the last child.
        loading.onProgress(40.7f);
        assertEquals(40, ((ProgressBar) loading.getChildAt(1)).getProgress());
        assertEquals(loading, content.getChildAt(content.getChildCount() - 1));
        // Zip update progress is passed as a whole percentage and shown as it is.
        loading.onGameZipUpdateProgress(90);
        assertEquals(90, ((ProgressBar) loading.getChildAt(1)).getProgress());

        // An update error shows an alert dialog.
        loading.onGameZipUpdateError();
        assertEquals("网络问题，请检查网络，并重新启动游戏！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void fingerprintNeedsHardwareAndAFingerThenReportsSuccess() {
        AppActivity activity = game.open();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
        final boolean[] succeeded = {false};
        FingerAuthenticate finger = new FingerAuthenticate();
        // A null activity and a null callback make initialisation return false rather than throw.
        assertFalse(finger.initFingerAuthent(null, null));
        assertTrue(finger.initFingerAuthent(activity, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                succeeded[0] = true;
            }
        }));
        // Support needs both detected hardware and an enrolled fingerprint, so with the hardware
        // off the check fails.
        fingerprints.setIsHardwareDetected(false);
        assertFalse(finger.checkSuport());
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        assertTrue(finger.checkSuport());

        finger.execute();
        // The shadow reports success, and the looper is pumped before the flag is read, in case
        // the result is delivered through the main thread.
        fingerprints.authenticationSucceeds();
        game.host.pass(0);
        assertTrue(succeeded[0]);
    }
}
