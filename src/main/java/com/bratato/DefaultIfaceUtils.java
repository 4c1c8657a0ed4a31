/*
 * Registers one freshly built instance of each runtime, video and voice handler with the
 * RuntimeMgr singleton, in a fixed order.
 */
package com.bratato;

import com.bratato.runtime.RT_CloseWebview;
import com.bratato.runtime.RT_ExitApp;
import com.bratato.runtime.RT_Logger;
import com.bratato.runtime.RT_activate;
import com.bratato.runtime.RT_getAppInfo;
import com.bratato.runtime.RT_openRule;
import com.bratato.runtime.RT_openUrl;
import com.bratato.runtime.RT_openVoiceRecognition;
import com.bratato.runtime.RT_voice_cancel;
import com.bratato.runtime.RT_voice_ok;
import com.bratato.runtime.RT_voice_send;
import com.bratato.runtime.RT_voice_start;
import com.bratato.runtime.RuntimeMgr;
import com.bratato.video.RT_Video_play;
import com.bratato.video.RT_Video_setPercentPos;
import com.bratato.video.RT_Video_stop;

public class DefaultIfaceUtils {

    /**
     * Each call builds new handler objects, so a second call hands RuntimeMgr a second full set;
     * how repeats are treated depends on register.
     */
    public static void registerIface() {
        RuntimeMgr instance = RuntimeMgr.getInstance();

        instance.register(new RT_getAppInfo());     // 获取app信息
        instance.register(new RT_Logger());         // 打印
        instance.register(new RT_openUrl());        // 打开url
        instance.register(new RT_openRule());       // 打开规则文本
        instance.register(new RT_CloseWebview());
        // Video handlers: play, stop and place the video at a percentage position.
        instance.register(new RT_Video_play());
        instance.register(new RT_Video_stop());
        instance.register(new RT_Video_setPercentPos());
        instance.register(new RT_activate());//激活接口
        instance.register(new RT_openVoiceRecognition());//开启识别对话框
        // The four voice handlers for cancel, start, ok and send come after the dialog opener, and
        // the exit handler is registered last.
        instance.register(new RT_voice_cancel());
        instance.register(new RT_voice_start());
        instance.register(new RT_voice_ok());
        instance.register(new RT_voice_send());
        instance.register(new RT_ExitApp());            //退出APP
    }
}
