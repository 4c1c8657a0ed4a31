/*
 * Receives WeChat SDK callbacks in a short-lived Activity and forwards login results to the
 * Cocos2d-x script layer. onCreate and onNewIntent hand the incoming Intent to the SDK, which
 * calls onReq or onResp; both finish the activity. onResp posts its handling to the GL thread.
 * There, an auth code reaches the script side only for a successful response made while
 * WXAPI.isLogin is set; every other outcome reports a cancel.
 */
package com.weldetec.vebet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static and set in onCreate; onNewIntent relies on it having been set there.
     */
    private static IWXAPI _api;

    private static final int SceneSession = 0;	// 聊天界面
    private static final int SceneTimeline = 1;      // 朋友圈
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        _api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        //解析传入的 Intent，结果回调到 onReq / onResp
        _api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest Intent instead of the one that started the
        // activity.
        setIntent(intent);
        _api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        System.out.print("--------------onResp---------------onReq---------authResp.token:");
        Log.d("zgqp", "requestLogin onReq");
        finish();
    }

    @Override
    public void onResp(final BaseResp resp) {

        System.out.print("--------------onResp---------------onResp---------authResp.token:");
        Log.d("zgqp", "requestLogin onResp");
        Log.d("zgqp", "requestLogin onResp:errStr" + resp.errStr);
        Log.d("zgqp", "requestLogin onResp:errCode" + resp.errCode);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The flag is cleared before use, so a second OK response without a new login
                    // request falls through to cancel.
                    if (WXAPI.isLogin) {
                        WXAPI.isLogin = false;
                        // An OK response during login is treated as an auth response, and its code
                        // is passed to the script side as a quoted string argument.
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        Log.d("zgqp", "requestLogin onResp:authResp.code" + authResp.code);
                        if ((authResp != null) && (authResp.code != null)) {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onLoginResp('" + authResp.code + "');");
                        } else {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onLoginRespCancel()");
                        }
                    } else {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onLoginRespCancel()");
                    }

                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消授权
                    Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onLoginRespCancel()");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权
                    Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onLoginRespCancel()");
                    break;
                default:
                    Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onLoginRespCancel()");
                    break;
            }}});
        // finish runs right after posting; the posted task holds resp itself, so it still runs
        // once the activity is gone.
        finish();
    }
}
