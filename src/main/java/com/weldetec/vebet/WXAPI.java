package com.weldetec.vebet;

import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Calls between the game script and WeChat.
 */
public class WXAPI {
    /**
     * Set by a login request, read and cleared by WXEntryActivity when WeChat answers.
     */
    public static boolean isLogin = false;

    /**
     * Called by the game script: asks WeChat for a login code with Constants.APP_ID. The answer
     * reaches WXEntryActivity.
     */
    public static void Login() {
        IWXAPI api = WXAPIFactory.createWXAPI(Constants.mAppContext, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        isLogin = true;
        boolean sent = api.sendReq(req);
        Log.d("zgqp", "requestLogin sent:" + sent);
    }

    /**
     * Tells the game script that the live video is ready.
     */
    public static void BJLVideoReadyEnd() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.BJLVideoReadyEnd()");
            }
        });
    }
}
