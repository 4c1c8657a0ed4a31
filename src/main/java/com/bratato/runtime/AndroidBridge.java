/*
 * Exposes two methods to script running in a WebView: closeWebview posts an empty Message to the
 * handler given at construction, while notifyToEgret only logs and ignores its argument.
 */
package com.bratato.runtime;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.orhanobut.logger.Logger;

public class AndroidBridge {
    
    private Handler _handler;

    public AndroidBridge(Handler handler) {
        _handler = handler;
    }
    
    // 与js交互时用到的方法，在js里直接调用的
    @JavascriptInterface
    public void closeWebview() {
    	Logger.d("in closeWebview 1");
        // Without a handler the call only logs.
        if (_handler != null) {
        	Message msg = new Message();
        	_handler.sendMessage(msg);
        }
    }
    @JavascriptInterface
    public void notifyToEgret(String toJava) {
    	Logger.d("notifyToEgret");
    }
}
