/*
 * Overlays an in-app web browser on a Cocos2d-x activity. The constructor adds a full-screen
 * RelativeLayout and, on the UI thread, builds the main WebView with close and back image buttons.
 * open() loads a URL and openRule() loads HTML content, and both first tell the game side through
 * AndroidBridge that the browser is opening. Navigation is intercepted: payment schemes go to
 * external apps, history pages open in a second WebView on top, and other pages reload with a
 * fixed Referer. close() tears down both WebViews and the container, calls onClose with the last
 * URL and notifies the game side.
 */
package com.bradanex.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.bratato.R;
import com.bratato.Utils;
import com.bratato.runtime.AndroidBridge;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class Browser {
    /**
     * Container for every view here; close() detaches it from the activity and sets it to null.
     */
    private ViewGroup _parent;
    private WebView webView;
    private WebView webView2;
    private ImageView _btnClose;
    private ImageView _btnClose2;
    private ImageView _btnBack;

    private Context _ctx;
    private Activity _activity;

    /**
     * Builds a new WebView filling the container, with its own close button, each time it is
     * called. It needs _ctx and _sfvLp, which only initWebView() sets.
     */
    private void openWebView2(String url) {
        webView2 = new WebView(_ctx);
        _parent.addView(webView2, _sfvLp);
        // Sizes are in pixels: a 142 by 142 button pinned to the top-right corner.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                142, 142);
        relativeParams.addRule(RelativeLayout.ABOVE, webView2.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _btnClose2 = new ImageView(_ctx);
        _parent.addView(_btnClose2, relativeParams);
        _btnClose2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close2();
            }
        });
        // Brought to front so the button draws over the WebView added just before it.
        _btnClose2.bringToFront();
        webView2.loadUrl(url);
    }

    /**
     * Set in initWebView() and reused by openWebView2 so both WebViews fill the container.
     */
    ViewGroup.LayoutParams _sfvLp;

    /**
     * Only the container is added here. The WebView and buttons are built later by a Runnable on
     * the UI thread. open() and openRule() use webView and the buttons, so they need that Runnable
     * to have run.
     */
    public Browser(Activity activity) {
        _activity = activity;
        Context context = activity.getApplicationContext();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
        activity.addContentView(relativeLayout, layoutParams);
        relativeLayout.bringToFront();
        _parent = relativeLayout;

        // View creation is posted to the Cocos2d-x activity's UI thread.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        });
    }

    private void initWebView() {

        _ctx = _activity.getApplicationContext();
        _sfvLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        webView = new WebView(_ctx);
        _parent.addView(webView, _sfvLp);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 支付链接交给外部应用，历史记录页在第二个WebView中打开
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                    // The payment URL goes to whichever app handles its scheme, through
                    // ACTION_VIEW.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    _activity.startActivity(intent);

                } else if (url.contains("lastGameHistory.do") || url.contains("http://games-staging.example")) {
                    // Matching pages open in a second WebView above the main one, which keeps its
                    // current page.
                    openWebView2(url);
                } else {
                    // Other URLs reload in the same view with a fixed Referer header.
                    Map<String, String> option = new HashMap<String, String>();
                    option.put("Referer", "http://portal.example");
                    view.loadUrl(url, option);
                }

                // Every branch handles the URL itself, so returning true stops the WebView's own
                // load.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误一律拒绝
                handler.cancel();
            }

        });

        // Page scripts reach the bridge under the name "AndroidBridge". It shares _mainHandler,
        // which a field initializer has already set, so any message the bridge posts closes the
        // browser.
        webView.addJavascriptInterface(new AndroidBridge(_mainHandler), "AndroidBridge");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are dismissed without a dialog; confirm and prompt keep the default
                // handling.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);

            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // A zoom of 100 keeps page text at its set size whatever the system font scale is.
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP content is never loaded into an HTTPS page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }


        // Close button, top-right corner.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                142, 142);
        relativeParams.addRule(RelativeLayout.ABOVE, webView.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _btnClose = new ImageView(_ctx);
        _parent.addView(_btnClose, relativeParams);
        _btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        _btnClose.bringToFront();


        // Back button, top-left corner, the only button given an image.
        RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
                142, 142);
        relativeParams2.addRule(RelativeLayout.ABOVE, webView.getId());
        relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _btnBack = new ImageView(_ctx);
        _btnBack.setImageResource(R.drawable.avd_hide_password);
        _parent.addView(_btnBack, relativeParams2);
        _btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes the whole browser, the same as the close button.
                close();
            }
        });

        _btnBack.bringToFront();
    }


    /**
     * Sends a JSON message with Type "browser.beforeOpen.native" through a fresh bridge. Any
     * exception is logged and swallowed, so opening goes on.
     */
    public void _doBrowserBeforeOpen() {
        try {
            AndroidBridge bridge = new AndroidBridge(_mainHandler);
            JSONObject json = new JSONObject();
            json.put("Type", "browser.beforeOpen.native");
            bridge.notifyToEgret(json.toString());
        } catch (Exception e) {
            Log.e(Utils.getTag(), e.getMessage());
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the Browser. Every
     * message closes the browser, whatever its fields.
     */
    private Handler _mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            close();
            super.handleMessage(message);
        }
    };

    /**
     * Last thing loaded, passed to onClose; openRule stores the marker "ruleTesting" instead of a
     * URL.
     */
    private String webviewUrl = "";

    public void open(String url, int browserType) {
        Log.d("zcyx", "'openslotgame5555555':" + url);
        // Type 1 hides the back button; any other value hides the close button. Either visible
        // button calls close().
        if (browserType == 1) {
            _btnBack.setVisibility(View.INVISIBLE);
        } else {
            _btnClose.setVisibility(View.INVISIBLE);
        }
        Log.d("Egret", "notifyToEgret: browser.beforeOpen.native");
        _doBrowserBeforeOpen();
        webviewUrl = url;
        webView.loadUrl(this.webviewUrl);
    }

    // 查看游戏规则用
    public void openRule(String content, int browserType) {
        if (browserType == 1) {
            _btnBack.setVisibility(View.INVISIBLE);
        } else {
            _btnClose.setVisibility(View.INVISIBLE);
        }
        Log.d("Egret", "notifyToEgret: browser.beforeOpen.native");
        _doBrowserBeforeOpen();
        webviewUrl = "ruleTesting";
        // The HTML resolves relative links against the app's asset folder, and the history URL is
        // null.
        webView.loadDataWithBaseURL("file:///android_asset/resource/loading/html/", content, "text/html", "utf-8", null);
    }

    public void _doBrowserClose() {
        try {
            AndroidBridge bridge = new AndroidBridge(_mainHandler);
            JSONObject json = new JSONObject();
            json.put("Type", "browser.close.native");
            bridge.notifyToEgret(json.toString());
        } catch (Exception e) {
            Log.e(Utils.getTag(), e.getMessage());
        }
    }

    public void close() {
        Logger.d("in close function");

        if (null != webView) {

            Logger.d("in close function 2");
            // Only the WebView and back button are removed one by one; the close button goes when
            // the container is detached.
            _parent.removeView(webView);
            _parent.removeView(_btnBack);
            webView.destroy();
            webView = null;
            _btnBack = null;
            _btnClose = null;
            // Runs before _parent is cleared, because close2() removes views from _parent.
            close2();

            ((FrameLayout) _parent.getParent()).removeView(_parent);
            _parent = null;

            // Runs only on the call that actually tears the views down.
            onClose(this.webviewUrl);
        }
        Logger.d("in close function 3");
        // Sent on every call, even when webView was already gone and nothing was torn down.
        _doBrowserClose();
        if (_activity != null) {
            Logger.d("in close function 4");
            // With webView and the activity cleared, a later open needs a new Browser.
            _activity = null;
        }
    }

    /**
     * Does nothing when no second WebView is open.
     */
    public void close2() {
        Logger.d("in close2 function");
        if (null != webView2) {
            Logger.d("in close2 function 2");
            _parent.removeView(webView2);
            _parent.removeView(_btnClose2);
            webView2.destroy();
            webView2 = null;
            _btnClose2 = null;
        }
    }

    /**
     * Empty hook for subclasses; receives the last URL or the rule marker.
     */
    public void onClose(String url) {

    }
}
