/*
 * Checks small Until calls the script makes: the prepared callback, the screen orientation and
 * reading application meta-data.
 */
package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.melvolin.Until;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
    private final Game game = new Game();

    @Test
    public void preparedCallbackIsCalledWithTwoOnceSet() {
        game.open();
        // With no callback name set, notifying writes no script line, even after 100 ms of looper
        // time.
        Until.setPreparedcall(null);
        Until.notifyPreparedcall();
        game.host.pass(100);
        assertTrue(game.lines("(2)").isEmpty());
        Until.setPreparedcall("cc.game.onPrepared");
        Until.notifyPreparedcall();
        // Once a name is set, notifying calls it with the argument 2.
        assertEquals("cc.game.onPrepared(2)", game.await("(2)"));
    }

    @Test
    public void orientationAndMetaData() {
        AppActivity activity = game.open();
        // false asks for portrait, and true asks for landscape.
        Until.setRequestedOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Until.setRequestedOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("official", Until.metaDataByApplication("channel"));
        // A missing meta-data key yields an empty string, not null.
        assertEquals("", Until.metaDataByApplication("none"));
    }
}
