/*
 * Drives the replay overlay that Until.setReplyVideoCall places on top of AppActivity.layout and
 * keeps in VideoMgr.item. The overlay's children are read by index: the TextureVideo at 0, a close
 * ImageView at 1, the title at 2 and the tip at 3. Tests pump the looper past Host.PREPARE_MS so
 * the media player can prepare. Removal is checked both in the layout and by the script line
 * cc.vv.anysdkMgr.removeRePlayVideo().
 */
package com.bratato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanex.livevideo.TextureVideo;
import com.bradanex.livevideo.VideoMgr;
import com.bratato.start.Host;
import com.melvolin.Until;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    private final Game game = new Game();

    @Test
    public void overlayShowsThenHidesItsTipAndClosesByItsButton() {
        game.open();
        // The arguments are the clip url, the title and the tip text. This test does not inspect
        // the last argument.
        Until.setReplyVideoCall("http://127.0.0.1:9/replay.mp4", "A01", "加载中", 2);
        FrameLayout overlay = VideoMgr.item;
        assertEquals(overlay, AppActivity.layout.getChildAt(AppActivity.layout.getChildCount() - 1));
        assertTrue(overlay.getChildAt(0) instanceof TextureVideo);
        assertTrue(overlay.getChildAt(1) instanceof ImageView);
        assertEquals("A01", ((TextView) overlay.getChildAt(2)).getText().toString());
        TextView tip = (TextView) overlay.getChildAt(3);
        assertEquals("加载中", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Pumping the prepare time plus 50 ms lets the player prepare, after which the tip must be
        // GONE.
        game.host.pass(Host.PREPARE_MS + 50);
        assertEquals(View.GONE, tip.getVisibility());

        // After a second call, the overlay kept from the first call still holds the video and the
        // close button.
        Until.setReplyVideoCall("http://127.0.0.1:9/next.mp4", "A01", "加载中", 2);
        assertTrue(overlay.getChildAt(0) instanceof TextureVideo);
        assertTrue(overlay.getChildAt(1) instanceof ImageView);
        overlay.getChildAt(1).performClick();
        game.await("cc.vv.anysdkMgr.removeRePlayVideo()");
        // Closing detaches the overlay and clears VideoMgr.item.
        assertEquals(-1, AppActivity.layout.indexOfChild(overlay));
        assertNull(VideoMgr.item);
    }

    @Test
    public void theReplayPlaysAgainWhenItsTextureComesBack() {
        game.open();
        Until.setReplyVideoCall("http://127.0.0.1:9/replay.mp4", "A01", "加载中", 3);
        game.host.pass(Host.PREPARE_MS + 50);
        TextureVideo video = (TextureVideo) VideoMgr.item.getChildAt(0);
        // Removing and re-adding the TextureVideo makes its surface go away and come back. After
        // that, the last media player made must be playing again.
        VideoMgr.item.removeView(video);
        game.host.pass(0);
        VideoMgr.item.addView(video, 0);
        game.host.pass(Host.PREPARE_MS + 50);
        assertTrue(game.players.get(game.players.size() - 1).isPlaying());
    }

    @Test
    public void mediaErrorTellsTheScriptAndRemovesTheOverlay() {
        // Every media source reports a clip of Host.CLIP_MS with an IO error 100 ms in. The
        // provider is set before the game opens.
        final ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Host.CLIP_MS, 0);
        info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        game.open();
        Until.setReplyVideoCall("http://127.0.0.1:9/bad.mp4", "A02", "加载中", 3);
        FrameLayout overlay = VideoMgr.item;
        // Both script calls must appear, and the overlay must be gone from the layout.
        game.await("cc.vv.anysdkMgr.MediaPlayeronError()");
        game.await("cc.vv.anysdkMgr.removeRePlayVideo()");
        assertFalse(AppActivity.layout.indexOfChild(overlay) >= 0);
    }
}
