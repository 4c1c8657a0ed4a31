/*
 * Shows a video overlay on top of the game's AppActivity layout and removes it again, with all
 * state held in static fields. init must supply the activity before replyVideo. On the UI thread,
 * replyVideo builds a screen-sized FrameLayout once, swaps in a new TextureVideo for the URL, and
 * adds a close button plus code and tip labels. replyVideoStop tears the overlay down for both the
 * close button and TextureVideo's error handler; it notifies the script layer, removes the overlay
 * and clears every view reference so the next call rebuilds everything. initKey stores the keys
 * that WXEntryActivity later reads from Constants.
 */
package com.bradanex.livevideo;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldetec.vebet.Constants;
import com.bratato.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class VideoMgr {
    private static final String TAG = "VideoMgr";
    /**
     * The overlay container; null means no overlay is shown, and replyVideo uses that to decide
     * whether to build it.
     */
    public static FrameLayout item;

    private static ImageView _btnBack;
    private static TextView _txtCode;
    /**
     * Public so TextureVideo can hide it once the video is prepared.
     */
    public static TextView _txtTip;

    public static AppActivity ACTIVITY;
    public static TextureVideo replyVideo;

    public static void init(AppActivity activity) {
        ACTIVITY = activity;
    }

    /**
     * Constants.APP_ID is read when WXEntryActivity creates its API object, so this must run
     * before a WeChat callback arrives.
     */
    public static void initKey(String authKey, final String appId) {
        Constants.AUTH_KEY = authKey;
        Constants.APP_ID = appId;
    }

    /**
     * 播放直播视频
     *
     * @param url    Url
     * @param code   代码
     * @param tip    提示
     * @param rotate 屏幕方向：横竖
     */
    public static void replyVideo(final String url, final String code, final String tip, final int rotate) {
        // All view work is posted to the UI thread, so callers need not be on it.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Built only once per overlay; later calls reuse it until replyVideoStop sets it
                // to null.
                if (item == null) {
                    item = new FrameLayout(ACTIVITY);
                    item.setBackgroundColor(Color.TRANSPARENT);
                    // Sizes are raw pixels from the display metrics, e.g. a 1080x1920 screen gives
                    // a 1080x1920 overlay.
                    DisplayMetrics dm = Constants.mAppContext.getResources().getDisplayMetrics();

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            dm.widthPixels,
                            dm.heightPixels);

                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                    AppActivity.layout.addView(item, params);

                    for (int i = 0;i< AppActivity.layout.getChildCount();i++) {
                        Log.i("AppActivity.layout..", AppActivity.layout.getChildAt(i).toString());
                    }
                }

                // A previous video is stopped and detached first, so each call plays just the
                // newest URL.
                if (replyVideo != null) {
                    replyVideo.stopPlay();
                    item.removeView(replyVideo);
                    replyVideo = null;
                }

                if (replyVideo == null) {
                    // rotate 2 gives a full-width band 650 px high, centred vertically; rotate 3
                    // gives a full-screen video; any other value leaves the overlay with no video.
                    if (rotate == 2) {
                        replyVideo = new TextureVideo(ACTIVITY, url);

                        DisplayMetrics dm = Constants.mAppContext.getResources().getDisplayMetrics();

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                dm.widthPixels,
                                650);

                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        item.addView(replyVideo, 0, params);
                        replyVideo.setRotation(0);
                    } else if (rotate == 3) {
                        replyVideo = new TextureVideo(ACTIVITY, url);
                        DisplayMetrics dm = Constants.mAppContext.getResources().getDisplayMetrics();

                        // The overlay is reset to full screen here; with rotate 2 it keeps the
                        // size it was given when first built.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.getLayoutParams();

                        layoutParams.width = dm.widthPixels;
                        layoutParams.height = dm.heightPixels;
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                        item.setLayoutParams(layoutParams);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                dm.widthPixels,
                                dm.heightPixels);

                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        item.addView(replyVideo, 0, params);
                        replyVideo.setRotation(0);
                    }

                }

                // The video is always the first child, then button, code, tip. Later children draw on
                // top, so the button and labels sit over the video.
                if (_btnBack == null) {
                    //关闭按钮
                    _btnBack = new ImageView(ACTIVITY);
                    _btnBack.setImageResource(R.drawable.notification_bg_low);
                    FrameLayout.LayoutParams params;
                    if (rotate == 2) {
                        // Fixed at 200x136 px with rotate 2, otherwise sized to the drawable; both
                        // are pinned to the top right.
                        params = new FrameLayout.LayoutParams(200, 136);
                        params.gravity = Gravity.RIGHT;
                    } else {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.RIGHT;
                    }

                    item.addView(_btnBack, params);

                    // Closing goes through replyVideoStop, the same path as a playback error.
                    _btnBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "close");
                            VideoMgr.replyVideoStop();
                        }
                    });
                }
                // Like the button, each label is built only when missing, so its text and
                // placement come from the first call after a teardown; a later call with a new
                // code or tip keeps the old ones.
                if (_txtCode == null) {
                    _txtCode = new TextView(ACTIVITY);
                    _txtCode.setText(code);
                    _txtCode.setTextColor(Color.WHITE);

                    FrameLayout.LayoutParams params;
                    if (rotate == 2) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        //代码
                        _txtCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                    } else {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        //代码
                        _txtCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70);
                        params.gravity = Gravity.LEFT;
                        // Outside rotate 2 the code sits at the top left, 50 px in, instead of top
                        // centre.
                        params.leftMargin = 50;
                    }

                    item.addView(_txtCode, params);
                }
                if (_txtTip == null) {
                    _txtTip = new TextView(ACTIVITY);
                    _txtTip.setText(tip);
                    _txtTip.setTextColor(Color.WHITE);

                    FrameLayout.LayoutParams params;
                    if (rotate == 2) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        //提示
                        _txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    } else {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                        // Text sizes here and for the code label are raw pixels, so they ignore
                        // the user's font scale; the tip is centred in both branches.
                        _txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    }
                    item.addView(_txtTip, params);

                }
            }
        });
    }

    public static void replyVideoStop() {

        // The script layer is told on the GL thread and the views are removed on the UI thread;
        // each post runs on its own thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.removeRePlayVideo()");
            }
        });
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An overlay built with another rotate value has no video, but is torn down too.
                if (item != null) {
                    if (replyVideo != null) {
                        replyVideo.stopPlay();
                    }
                    // Removing the overlay also detaches its children, and clearing the static
                    // fields makes the next replyVideo rebuild the overlay, video, button and
                    // labels.
                    AppActivity.layout.removeView(item);
                    Log.d(TAG, "removeView");
                    _btnBack = null;
                    replyVideo = null;
                    _txtCode = null;
                    _txtTip = null;
                    item = null;
                }

            }
        });

    }
}
