/*
 * Gates start-up on connectivity before AppActivity opens. onCreate sets up Utils and schedules
 * checkNetStatus through CustTimer. With no network, the loading view is shown once and a dialog
 * that cannot be dismissed runs the check again when OK is pressed, looping until a network
 * appears. With a network, UrlChecker tries the runtime JSON URLs in order; the first that answers
 * is stored in Utils.URL_RUNTIME_JSON and AppActivity starts, while no answer shows a server error
 * whose OK ends the process.
 */
package com.bratato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.bratato.runtime.CustTimer;
import com.bratato.runtime.CustTimerCb;
import com.bratato.runtime.RuntimeCb;

import org.cocos2dx.javascript.AppActivity;

public class NetCheckerActivity extends Activity {
    /**
     * Stops each retry from building and setting a new GameLoadingView; only the dialog is shown
     * again.
     */
    private boolean loadingViewShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.init(this);

        CustTimer timer = new CustTimer();
        // Delay of 50 before the first check; the callback gets a null RuntimeCb and ignores it.
        timer.setTimeout(new CustTimerCb(null) {
                             @Override
                             public void run(RuntimeCb runtimeCb) throws Exception {
                                checkNetStatus();
                             }
                         },
                50 );
    }

    private void checkRuntimeJsons() {
        String[] checkList = Utils.getRuntimeJsonUrls();
        // The anonymous subclass receives the result through onConnected; the check starts inside
        // the UrlChecker constructor.
        new UrlChecker(checkList) {
            public void onConnected(String connectedUrl) {
                Log.e(Utils.getTag(), "=====>" + connectedUrl);
                // Null means every URL failed; an empty string is treated the same way.
                if ( (connectedUrl != null) && !connectedUrl.equals("")) {
                    Utils.URL_RUNTIME_JSON = connectedUrl;
                    gotoMain();
                }
                else
                    alertNetErr();
            }
        };
    }

    /**
     * 检查网络状态...如果没有网络，则提示网络错误
     */
    private void checkNetStatus() {
        int netStatus = Utils.getNetStatus(this);

        if( netStatus == Utils.NETWORN_NONE )
        {
            noNetview();
        }
        else {
            checkRuntimeJsons();
        }
    }

    public void alertNetErr() {
        // onConnected runs on an OkHttp callback thread, so the dialog is posted to the main
        // looper before it is built.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Utils.ACTIVITY);
                builder.setTitle("系统提示");
                builder.setMessage("服务器无法连接！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        System.exit(0);
                    }
                });
                builder.show();
            }
        });
    }

    public void gotoMain() {
        startActivity(new Intent(NetCheckerActivity.this, AppActivity.class));
        // Finishing removes this screen, so back from AppActivity does not return here.
        finish();
    }

    private void noNetview(){//no net
        if(!loadingViewShown){
            GameLoadingView loadingView = new GameLoadingView(this);
            setContentView(loadingView);
            loadingViewShown = true;
        }
        new AlertDialog.Builder(this).setTitle("系统提示")
                .setMessage("网络不能使用，请检查网络！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The retry path: pressing OK runs the whole network check again.
                checkNetStatus();
            }
        }).setCancelable(false).show();
    }

    /* 点击返回键，退出进程 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back ends the process outright instead of finishing the activity.
            case KeyEvent.KEYCODE_BACK:
                System.exit(0);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
