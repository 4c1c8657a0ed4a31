/*
 * Plays one video URL on a TextureView and reports failures to the Cocos2d-x script layer. The
 * player is built only once the view's surface texture is available. It is prepared asynchronously
 * and started by the prepared listener set in onSurfaceTextureAvailable, which also hides
 * VideoMgr's tip label. When the texture is destroyed the player and Surface are released, so a
 * new texture starts a fresh player. Errors call a script callback and VideoMgr.replyVideoStop,
 * which tears down the overlay holding this view.
 */
package com.bradanex.livevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TextureVideo extends TextureView
	implements TextureView.SurfaceTextureListener , MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	private MediaPlayer mMediaPlayer;
	private Surface surface = null;
	private String playUrl;

    /**
     * No player exists until the surface texture becomes available; until then the pause, start
     * and mute calls do nothing.
     */
    public TextureVideo(Context context, String url) {
		super(context);
        playUrl = url;
		initView();
	}

	/**
	 * Stop and release happen only while the player reports playing; an IllegalStateException is
	 * logged rather than thrown.
	 */
	public void stopPlay(){
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying())
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void pauseVideo() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void startVideo() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	private void initView() {
		setSurfaceTextureListener(this);
	}

	/**
	 * The surface must be set before this runs, which onSurfaceTextureAvailable ensures; an
	 * IOException from setDataSource calls onError directly, so the same teardown runs as for
	 * playback errors.
	 */
	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(playUrl);
			mMediaPlayer.setSurface(surface);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
		} catch (IOException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// A Surface is made for each available texture and released when the texture goes.
		if (this.surface == null) {
			this.surface = new Surface(surface);
		}
		try {
			if (mMediaPlayer == null) {
				initMediaPlayer();
			}
			// Replaces the prepared listener set in initMediaPlayer, so preparation hides the tip
			// and starts playback instead of only logging.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    Log.i("TextureVideo","onPrepared.........");
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
					// The tip label is a view, so it is changed on the UI thread.
					Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							VideoMgr._txtTip.setVisibility(View.GONE);
						}
					});
                    mMediaPlayer.start();
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 静音
	 * @param isSilence
	 */
	public void setMediaPlayerVolume(boolean isSilence){
		// Passing false leaves the volume unchanged; it does not restore sound.
		if(isSilence){
			if(mMediaPlayer != null){
				mMediaPlayer.setVolume(0.0f,0.0f);
			}
		}

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.d("VideoMgr", "onSurfaceTextureSizeChanged: " + width + "ddasd" + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// A player in its error state can't stop; it is released all the same.
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself after this call.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("TextureVideo","onError.........");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.MediaPlayeronError()");
            }
        });
		VideoMgr.replyVideoStop();
		// Returning false means MediaPlayer also calls onCompletion, which here only logs.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("TextureVideo","onPrepared.........");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        Log.i("TextureVideo","onCompletion.........");
	}
}
