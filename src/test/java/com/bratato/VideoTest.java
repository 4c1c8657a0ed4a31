/*
 * Exercises live H.264 streaming, mp4 playback and video placement through Video, the script
 * bridge and LiveVideoServer. Live tests build a byte stream and serve it, and play holds the
 * server's answer until the host has made the new surface. Decoded frames collect in Host.shown
 * and are compared byte for byte, while the server's connection count shows when the player
 * reconnects. After every test, the video is closed, the watchdog time is reset and the server is
 * closed, so one test's stream cannot reach the next.
 */
package com.bratato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;

import com.bradanex.video.LivePlayer;
import com.bradanex.video.VideoPlayer;
import com.bratato.start.Host;
import com.bratato.video.Video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import servers.LiveVideoServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * FRAMES is the number of pictures that stream writes and that awaitFrames waits for.
     */
    private static final int FRAMES = 8;
    private final Game game = new Game();
    /**
     * Set by serve and closed in stop. It stays null in tests that serve no stream.
     */
    private LiveVideoServer server;

    /** SPS, PPS, then FRAMES pictures whose one byte of data is their number. */
    private static byte[] stream() {
        // The header is 15 bytes, and every picture is the same six bytes except its last, which
        // holds its number from 1 to FRAMES. With FRAMES at 8, the stream is 15 + 48 = 63 bytes.
        ByteArrayOutputStream h264 = new ByteArrayOutputStream();
        h264.writeBytes(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c});
        for (int i = 1; i <= FRAMES; i++) {
            h264.writeBytes(new byte[] {0, 0, 0, 1, 0x41, (byte) i});
        }
        return h264.toByteArray();
    }

    private void serve(byte[] h264) throws Exception {
        server = new LiveVideoServer(0, h264, new byte[0]);
    }

    /** The game's play call; the host creates the new video surface before the server answers, as on a device. */
    private void play() {
        server.hold();
        Video.play(server.url(), "");
        game.host.pass(100);
        server.answer();
    }

    private void awaitConnections(int count) {
        // Polls in 20 ms steps for up to 5 s, then asserts the exact count, so an extra connection
        // also fails the test.
        for (int i = 0; i < 250 && server.connections.get() < count; i++) {
            game.host.pass(20);
        }
        assertEquals(count, server.connections.get());
    }

    private void awaitFrames() {
        // Waits up to 5 s without asserting, leaving the caller's check to report any shortfall.
        for (int i = 0; i < 250 && Host.shown.size() < FRAMES; i++) {
            game.host.pass(20);
        }
    }

    @After
    public void stop() throws Exception {
        // Closes the video and sets the watchdog time to -1, so no player or timer carries into
        // the next test.
        Video.close("");
        Video.SetOverTime(-1);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void liveStreamIsReadyAndDecodedInOrder() throws Exception {
        serve(stream());
        game.open();
        play();
        // The ready envelope carries the url the player was given.
        JSONObject ready = game.envelope("video.onReady").getJSONObject("$data");
        assertEquals(server.url(), ready.getString("url"));
        game.await("cc.vv.anysdkMgr.BJLVideoReadyEnd()");
        awaitFrames();
        // The live player is reached through the player wrapper held by the manager.
        LivePlayer live = (LivePlayer) com.bratato.video.VideoMgr.getInstance().player.player;
        // The failure message adds the decoder thread state, the length of the queued video and
        // the Logger log, to show where the frames stopped.
        assertEquals("decoder alive " + live._videoDecoder.isAlive() + ", waiting " + LivePlayer._packageCache.getVideoLength()
                + ", log " + ShadowLog.getLogsForTag("Logger").stream().map(item -> item.msg).collect(Collectors.toList()), FRAMES, Host.shown.size());
        for (int i = 0; i < FRAMES; i++) {
            // Frames must arrive in order, each carrying its own number as its last byte.
            assertArrayEquals(new byte[] {0, 0, 0, 1, 0x41, (byte) (i + 1)}, Host.shown.get(i));
        }
    }

    @Test
    public void droppedStreamReconnectsUntilAStatusFrame() throws Exception {
        serve(stream());
        game.open();
        play();
        awaitConnections(1);
        // A dropped connection is retried, which gives a second connection.
        server.drop();
        awaitConnections(2);
        // After a status frame, a further drop is not retried: a full second of looper time still
        // leaves the count at two.
        server.sendStatus();
        game.host.pass(300);
        server.drop();
        game.host.pass(1000);
        assertEquals(2, server.connections.get());
    }

    @Test
    public void watchdogAsksForANewUrlAfterItsTime() throws Exception {
        serve(new byte[0]);
        game.open();
        // With 700 ms set, nothing is asked at 400 ms, and await then waits for the request.
        Video.SetOverTime(700);
        play();
        game.host.pass(400);
        assertTrue(game.lines("GetVideoUrlByClose").isEmpty());
        // The empty stream gives no frames, so the watchdog asks the script for a new url, passing
        // '3', '0' and the stream url.
        assertEquals("cc.vv.anysdkMgr.GetVideoUrlByClose('3','0','" + server.url() + "')", game.await("GetVideoUrlByClose"));
    }

    @Test
    public void pauseAndResumeCloseAndReopenTheStream() throws Exception {
        serve(stream());
        game.open();
        play();
        awaitConnections(1);
        // Pausing the activity opens no new connection within 300 ms. Resuming opens a second one,
        // and a drop after that is still retried as a third.
        game.controller.pause();
        game.host.pass(300);
        assertEquals(1, server.connections.get());
        game.controller.resume();
        awaitConnections(2);
        server.drop();
        awaitConnections(3);
    }

    @Test
    public void mp4AndTheWelcomeLoopAreReadyWithTheClipLength() throws Exception {
        game.open();
        // An mp4 play request reports totalTime as the clip length, Host.CLIP_MS.
        game.send("video.play", "k1", "{\"url\":\"http://127.0.0.1:9/a.mp4\",\"type\":\"mp4\"}");
        JSONObject mp4 = game.envelope("video.onReady").getJSONObject("$data");
        assertEquals("http://127.0.0.1:9/a.mp4", mp4.getString("url"));
        assertEquals(Host.CLIP_MS, mp4.getInt("totalTime"));
        // isLocal plays the welcome loop, whose ready message has no url but does have the clip
        // length.
        game.send("video.play", "k2", "{\"isLocal\":true}");
        game.host.pass(500);
        // The second onReady line is unwrapped from its $rt(...) envelope by a regex.
        JSONObject local = new JSONObject(game.lines("video.onReady").get(1).replaceAll("^\\$rt\\((.*)\\)$", "$1")).getJSONObject("$data");
        assertFalse(local.has("url"));
        assertEquals(Host.CLIP_MS, local.getInt("totalTime"));
    }

    @Test
    public void mediaErrorReachesTheScript() throws Exception {
        // Every source errors at 100 ms, so the first mp4 fails while it plays.
        final ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Host.CLIP_MS, 0);
        info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        game.open();
        game.send("video.play", "k1", "{\"url\":\"http://127.0.0.1:9/bad.mp4\",\"type\":\"mp4\"}");
        JSONObject error = game.envelope("video.onError").getJSONObject("$data");
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, error.getInt("what"));
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, error.getInt("extra"));

        // This source throws an IOException when it is set, so it fails before playback, and a
        // second onError must still reach the script.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:9/gone.mp4"), new IOException("gone"));
        game.send("video.play", "k2", "{\"url\":\"http://127.0.0.1:9/gone.mp4\",\"type\":\"mp4\"}");
        for (int i = 0; i < 250 && game.lines("video.onError").size() < 2; i++) {
            game.host.pass(20);
        }
        assertEquals(2, game.lines("video.onError").size());
    }

    @Test
    public void stopWithoutAPlayerDoesNothing() throws Exception {
        game.open();
        game.send("video.stop", "k1", "{}");
        // Stop with no player still answers k1, without an $error field.
        assertFalse(game.envelope("\"k1\"").has("$error"));
    }

    @Test
    public void closingThePreviousLivePlayerLeavesTheNewOneItsStream() throws Exception {
        serve(stream());
        game.open();
        server.hold();
        Video.play(server.url(), "");
        // The first player is closed after the second play has replaced it. The new player must
        // still receive all FRAMES frames from the held stream.
        LivePlayer previous = (LivePlayer) com.bratato.video.VideoMgr.getInstance().player.player;
        Video.play(server.url(), "");
        previous.close();
        game.host.pass(100);
        server.answer();
        awaitFrames();
        assertEquals(FRAMES, Host.shown.size());
    }

    @Test
    public void anMp4PlaysWhenAskedAfterItsSurfaceExists() {
        game.open();
        // The player is made and the looper pumped before play is called, so its surface exists
        // first.
        VideoPlayer video = new VideoPlayer(game.host.activity, AppActivity.layout, "http://127.0.0.1:9/a.mp4");
        game.host.pass(0);
        video.play();
        game.host.pass(Host.PREPARE_MS + 50);
        assertTrue(game.players.get(game.players.size() - 1).isPlaying());
    }

    @Test
    public void anMp4ReleasesItsOldPlayerForANewSurfaceAndComesBackAfterClose() {
        game.open();
        game.send("video.play", "k1", "{\"url\":\"http://127.0.0.1:9/a.mp4\",\"type\":\"mp4\"}");
        // The prepare time plus the whole clip passes, so the clip has ended before the surface is
        // destroyed.
        game.host.pass(Host.PREPARE_MS + Host.CLIP_MS + 100);
        VideoPlayer video = (VideoPlayer) com.bratato.video.VideoMgr.getInstance().player.player;
        // The mp4 surface is the last child of the layout.
        SurfaceView view = (SurfaceView) AppActivity.layout.getChildAt(AppActivity.layout.getChildCount() - 1);
        MediaPlayer ended = game.players.get(game.players.size() - 1);
        // Destroying and recreating the surface must release the old media player, which ends in
        // the END state.
        video.surfaceDestroyed(view.getHolder());
        video.surfaceCreated(view.getHolder());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());

        game.send("video.stop", "k2", "{}");
        // Stop removes the surface, and pausing then resuming the activity adds it back.
        assertEquals(-1, AppActivity.layout.indexOfChild(view));
        game.controller.pause().resume();
        assertTrue(AppActivity.layout.indexOfChild(view) >= 0);
    }

    @Test
    public void setPercentPosMovesTheVideoByFractionsOfItsSize() {
        AppActivity activity = game.open();
        // The game's own surface is the first child of the layout and is already measured after
        // open.
        View video = AppActivity.layout.getChildAt(0);
        int width = video.getMeasuredWidth();
        int height = video.getMeasuredHeight();
        assertTrue(width > 0 && height > 0);
        // x and y are fractions of the view's size. For a width of 1080 and a height of 1920, x
        // 0.5 puts left at 540 and y 0.25 puts top at 480, and the width stays the same.
        game.send("video.setPercentPos", "k1", "{\"x\":0.5,\"y\":0.25}");
        assertEquals(activity._surfaceView, video);
        assertEquals(width / 2, video.getLeft());
        assertEquals(height / 4, video.getTop());
        assertEquals(width, video.getWidth());
    }
}
