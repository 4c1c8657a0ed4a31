package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bradanex.livevideo.VideoMgr;
import com.bradanex.video.VideoGroup;
import com.bratato.DefaultIfaceUtils;
import com.bratato.GameLoadingView;
import com.bratato.Utils;
import com.bratato.sdk.PlatformAndroid;
import com.bratato.video.VideoPlayerDecorator;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.FormatStrategy;
import com.weldetec.vebet.Constants;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity: the engine's host, the runtime interfaces and the video layer.
 */
public class AppActivity extends Activity {
    /**
     * The video layer. Its first child is the activity's video surface; players and the replay
     * overlay add theirs.
     */
    public static VideoGroup layout;
    public SurfaceView _surfaceView;
    public SurfaceHolder _surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(new FormatStrategy() {
            @Override
            public void log(int priority, String tag, String message) {
                Log.println(priority, tag == null ? "Logger" : tag, message);
            }
        }));

        Utils.init(this);
        Cocos2dxHelper.init(this);
        VideoMgr.init(this);
        Constants.mAppContext = getApplicationContext();
        PlatformAndroid.sharePlatform().init();
        DefaultIfaceUtils.registerIface();

        layout = new VideoGroup(this);
        _surfaceView = new SurfaceView(this);
        _surfaceHolder = _surfaceView.getHolder();
        layout.addView(_surfaceView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    /**
     * Keeps a loading view shown over the game in front of the views added after it.
     */
    public void bringAfToFront() {
        ViewGroup content = findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof GameLoadingView) {
                child.bringToFront();
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pauseVideo(false);
    }

    /**
     * Pauses or resumes the game's current video player, if any.
     */
    private void pauseVideo(boolean pause) {
        try {
            VideoPlayerDecorator player = com.bratato.video.VideoMgr.getInstance().player;
            if (player == null) {
                return;
            }
            if (pause) {
                player.pause();
            } else {
                player.resume();
            }
        } catch (Exception e) {
            Log.e(Utils.getTag(), "video pause/resume: " + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlatformAndroid.sharePlatform().exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
