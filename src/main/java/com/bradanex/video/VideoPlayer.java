/*
 * Plays either a local asset, through an AssetFileDescriptor, or a URL with MediaPlayer, onto a
 * SurfaceView that it adds to the given layout. Playback needs both a surface and a play request.
 * surfaceCreated builds a fresh MediaPlayer, sets the source and prepares it asynchronously, and
 * onPrepared then seeks to the saved position and starts. While playing, surfaceDestroyed saves
 * the position and releases the player, so the next surface resumes from that point. Player and
 * I/O errors are logged and forwarded to RuntimeMgr as "video.onError".
 */
package com.bradanex.video;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.bratato.Utils;
import com.bratato.runtime.RuntimeMgr;

import java.io.IOException;

import org.json.JSONObject;

public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IPlayer {
    /**
     * Applied to every new player in initMediaPlayer, and to the live one through setLooping.
     */
    private boolean _loop;
    private MediaPlayer _mediaPlayer;
    private SurfaceHolder _surfaceHolder;
    private SurfaceView _surfaceView;
    /**
     * Set in surfaceCreated; cleared only when surfaceDestroyed stops a playing player.
     */
    private boolean _surfaceReady = false;
    private boolean _mediaReady = false;
    private boolean _playCalled = false;
    /**
     * Playback position in milliseconds, saved by surfaceDestroyed. A nonzero value also makes
     * surfaceCreated reload the source without a play() call.
     */
    private int _lastIndex = 0;
    private AssetFileDescriptor _descriptor;
    private Activity _appActivity;
    private ViewGroup _layout;
    private String _url;

    public void play() {
        this._playCalled = true;
        // Before the surface exists this only records the request; surfaceCreated then prepares
        // and starts. Once it exists, its player has no source yet, so surfaceCreated runs again.
        if(this._mediaPlayer != null && this._surfaceReady) {
            try {
                this.surfaceCreated(this._surfaceHolder);
            } catch (NullPointerException e) {
                Logger.d("play audio:" + e.toString());
            }

        }
    }

    public void pause() {
    }

    public int getTotalTime() {
        // Needs a live player; before the first surfaceCreated and after close(), _mediaPlayer is
        // null.
        return this._mediaPlayer.getDuration();
    }

    public VideoPlayer(Activity activity, ViewGroup layout, AssetFileDescriptor descriptor) {
        this._descriptor = descriptor;
        this._appActivity = activity;
        this._layout = layout;
        this.createSurfaceView();
    }

    public VideoPlayer(Activity activity, ViewGroup layout, String url) {
        this._appActivity = activity;
        this._layout = layout;
        this._url = url;
        this.createSurfaceView();
    }

    private void createSurfaceView() {
        // The view is built only once; later calls just re-add it when it has been detached from
        // the layout, as resume() relies on.
        if(this._surfaceView == null || this._surfaceView.getParent() == null) {
            if(this._surfaceView == null) {
                int navBarHeight = 0;
                Resources resources = this._appActivity.getResources();
                // The fixed buffer size is the display width plus the navigation bar height by the
                // display height; for example, 1794 + 126 gives a buffer 1920 wide.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                navBarHeight = resources.getDimensionPixelSize(resourceId);
                this._surfaceView = new SurfaceView(this._appActivity.getApplicationContext());
                DisplayMetrics metrics = this._appActivity.getResources().getDisplayMetrics();
                this._surfaceHolder = this._surfaceView.getHolder();
                // Registers this object's surfaceCreated, surfaceChanged and surfaceDestroyed with
                // the holder.
                this._surfaceHolder.addCallback(this);
                this._surfaceHolder.setFixedSize(metrics.widthPixels+navBarHeight, metrics.heightPixels);
            }

            this._layout.addView(this._surfaceView);
        }
    }

    public void close() {
        System.out.println("zzzzzzzzzzzzz cjinruhoutai");
        // Clearing the request means a later surfaceCreated loads a source only if a position was
        // saved.
        this._playCalled = false;
        if(this._mediaPlayer != null) {
            try {
                this._mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // A player still preparing, or left without a source, can't stop; it is released.
            }
            this._mediaPlayer.release();
            this._mediaPlayer = null;
        }

        this._layout.removeView(this._surfaceView);
        _surfaceView.destroyDrawingCache();
        // The surface is released after the view leaves the layout and the player is gone.
        _surfaceHolder.getSurface().release();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this._surfaceReady = true;
        this._surfaceHolder = surfaceHolder;
        // Every new surface gets a new player; initMediaPlayer releases any earlier one.
        this.initMediaPlayer();
        Logger.d("Video Player surface created.");
        // Without a play request or a saved position, the player is left without a source until
        // play() calls this again.
        if(this._playCalled || this._lastIndex != 0) {
            try {
                // The descriptor takes priority when both sources are present; only the
                // constructor that was used sets one of them.
                if(this._descriptor != null) {
                    this._mediaPlayer.setDataSource(this._descriptor.getFileDescriptor(), this._descriptor.getStartOffset(), this._descriptor.getLength());
                } else if(this._url != null) {
                    this._mediaPlayer.setDataSource(this._url);
                }
                // prepareAsync returns at once; playback starts in onPrepared.
                this._mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.d("VIDEO", e.toString());
                // An I/O failure takes the same path as a player error, with MEDIA_ERROR_IO passed
                // as the extra code.
                onError(this._mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }

    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.d("Video Player surface Changed.");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.d("Video Player surface Destroyed.");
        // The position is saved only while playing; a paused or still-preparing player is left as
        // it is.
        if(this._mediaPlayer != null && this._mediaPlayer.isPlaying()) {
            this._surfaceReady = false;
            this._lastIndex = this._mediaPlayer.getCurrentPosition();
            this._mediaPlayer.stop();
            this._mediaPlayer.release();
            this._mediaPlayer = null;
        }

    }

    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    public boolean isLooping() {
        return this._loop;
    }

    public void setLooping(boolean loop) {
        // Only a change is pushed to the live player; the field covers players created later.
        if(loop != this._loop) {
            this._loop = loop;
            if(this._mediaPlayer != null) {
                this._mediaPlayer.setLooping(this._loop);
            }
        }

    }

    private void initMediaPlayer() {
        // A player kept from an earlier surface is replaced, so it is released first.
        if(this._mediaPlayer != null) {
            this._mediaPlayer.release();
        }
        this._mediaPlayer = new MediaPlayer();
        this._mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this._mediaPlayer.setOnPreparedListener(this);
        this._mediaPlayer.setOnErrorListener(this);
        this._mediaPlayer.setLooping(this._loop);
        this._mediaPlayer.setOnCompletionListener(this);
        if(this._surfaceReady) {
            // setDisplay is called only once a surface holder exists.
            this._mediaPlayer.setDisplay(this._surfaceHolder);
        }

    }

    public void resume() {
        // Three cases: re-attach the view, whose new surface then triggers surfaceCreated; rebuild
        // a missing player with no source; or seek back to the saved position and start.
        if(this._surfaceView == null || this._surfaceView.getParent() == null) {
            this.createSurfaceView();
        } else if(this._mediaPlayer == null) {
            this.initMediaPlayer();
        } else {
            this._mediaPlayer.seekTo(this._lastIndex);
            this._mediaPlayer.start();
        }

    }

    public void getStateCode(int stateCode) {
    }

    /**
     * Called after every successful prepare; empty here.
     */
    public void onReady(String url) {
    }

    /**
     * _mediaReady is recorded here, but playback starts only when a surface is also ready.
     */
    public void onPrepared(MediaPlayer player) {
        this._mediaReady = true;
        if(this._surfaceReady) {
            // For example, if the surface was destroyed at 42000 ms, the next surface prepares
            // again and playback resumes with seekTo(42000).
            player.seekTo(this._lastIndex);
            player.start();
        }
        onReady(this._url);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("ANDROID_Develop", " onError VideoPlayer what = "+Integer.toString(what)+" extra = "+Integer.toString(extra));
        // Logs the name of the known MEDIA_ERROR codes; other codes are covered only by the line
        // above.
        switch (what)
        {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_UNKNOWN");
            }
            break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_SERVER_DIED");
            }
            break;

            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
            }
            break;

            case MediaPlayer.MEDIA_ERROR_IO:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_IO");
            }
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_TIMED_OUT");
            }
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_MALFORMED");
            }
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            {
                Log.d("ANDROID_Develop",  "MEDIA_ERROR_UNSUPPORTED");
            }
                break;
        }

        // The extra code is matched against the MEDIA_INFO constants and their names are logged.
        switch (extra)
        {
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_METADATA_UPDATE");
            }
                break;

            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_BAD_INTERLEAVING");
            }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_BUFFERING_START");
            }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_BUFFERING_END");
            }
                break;

            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_NOT_SEEKABLE");
            }
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_UNKNOWN");
            }
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_VIDEO_TRACK_LAGGING");
            }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            {
                Log.d("ANDROID_Develop",  "MEDIA_INFO_VIDEO_RENDERING_START");
            }
                break;
        }

        try {
            // The two codes are sent as a JSON object; a failure to build or send it is only
            // logged.
            JSONObject params = new JSONObject();
            params.put("what", what);
            params.put("extra", extra);
            RuntimeMgr.getInstance().notify("video.onError", params);
        } catch (Exception e) {
            Log.e(Utils.getTag(), e.getMessage());
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which is empty here.
        return false;
    }
}
