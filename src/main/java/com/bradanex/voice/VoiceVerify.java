/*
 * Wraps the speech recognizer for Mandarin dictation, optionally with Chinese-to-English
 * translation, and reports progress and text through two onVoiceResult hooks. The constructor
 * creates the recognizer, and start() clears old fragments, applies setParam() and listens with
 * mRecognizerListener. Those callbacks route each result to printResult or printTransResult
 * according to translateEnable. Plain dictation fragments collect in mIatResults and are joined
 * when the last one arrives. Set translateEnable before start(), since both setParam() and the
 * callbacks read it; destroy() cancels and releases the recognizer.
 */
package com.bradanex.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceVerify {
    Context _ctx;

    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    // 引擎类型
    private String mEngineType = "cloud";

    /**
     * Field initializers, including mInitListener, run before this body, so the listener passed to
     * createRecognizer is already set.
     */
    public VoiceVerify(Context context) {
        _ctx = context;

        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(_ctx, mInitListener);
    }

    /**
     * Event codes for onVoiceResult(int): open failure, init failure, speech start and end,
     * translation unavailable, and any other error.
     */
    public static int OPEN_FAILURE = 1001;
    public static int INIT_FAILURE = 1002;
    public static int BEGIN_SPEECH = 1003;
    public static int END_SPEECH = 1004;
    public static int ENABLE_TRANSLATION = 1005;
    public static int ERROR = 9999;

    /**
     * setParam() reads this once per session, while the listeners read it on every callback, so
     * change it only between sessions.
     */
    public boolean translateEnable = false;
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Logger.e("SpeechRecognizer init() code = " + code);
            // A nonzero init code is reported as INIT_FAILURE; success sends no event.
            if (code != 0) {
                onVoiceResult(INIT_FAILURE);
            }
        }
    };

    public void start() {
        FlowerCollector.onEvent(_ctx, "iat_recognize");
        // Cleared so a new session does not append to fragments from the previous one.
        mIatResults.clear();
        // 设置参数
        setParam();

        // 不显示听写对话框
        int ret = mIat.startListening(mRecognizerListener);
        // A nonzero return from startListening is reported as OPEN_FAILURE.
        if (ret != 0) {
            onVoiceResult(OPEN_FAILURE);
        }
    }

    public void stop() {
        mIat.stopListening();
    }

    public void cancel() {
        mIat.cancel();
    }

    /**
     * Both hooks are empty here, so events and text reach a caller only through an override. The
     * int form gets the codes above; the String form gets the recognized text, or an empty string
     * after a listener error.
     */
    public void onVoiceResult(int eventId) {}
    public void onVoiceResult(String text) {}

    /**
     * 显示翻译结果
     */
    private void printTransResult (RecognizerResult results) {
        String trans  = JsonParser.parseTransResult(results.getResultString(),"dst");
        String oris = JsonParser.parseTransResult(results.getResultString(),"src");

        // Both the translated ("dst") and source ("src") text must be present; if either is empty,
        // ENABLE_TRANSLATION is sent instead of text. Each translated result is sent at once,
        // whatever isLast is.
        if(TextUtils.isEmpty(trans)||TextUtils.isEmpty(oris)){
            onVoiceResult(ENABLE_TRANSLATION);
        }else{
            onVoiceResult(trans);
        }
    }

    /**
     * 按sn保存听写片段，最后一段到达时拼接全部结果
     * @param results result
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        // Example: fragments "今天" with sn 1 and "天气" with sn 2, the second marked last, produce
        // one call with "今天天气".
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty string when sn is absent; if parsing throws, sn stays null
            // and the fragment is stored under a null key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        // Only the last fragment triggers output, and it joins every stored value in key order.
        if(isLast) {
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            onVoiceResult(resultBuffer.toString());
        }
    }

    /**
     * 语音识别回调。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            onVoiceResult(BEGIN_SPEECH);
        }

        @Override
        public void onEndOfSpeech() {
            onVoiceResult(END_SPEECH);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Routes by translateEnable, so translation results ignore isLast.
            if (translateEnable) {
                printTransResult(results);
            } else {
                printResult(results, isLast);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // With translation on, code 14002 becomes ENABLE_TRANSLATION with a log asking to
            // confirm translation is enabled; any other error sends ERROR and then an empty
            // string, so the String hook also fires.
            if (translateEnable && error.getErrorCode() == 14002) {
                onVoiceResult(ENABLE_TRANSLATION);
                Logger.e(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                onVoiceResult(ERROR);
                Logger.e(error.getPlainDescription(true));
                onVoiceResult("");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}

        @Override
        public void onVolumeChanged(int volume, byte[] data) {}
    };

    /**
     * 听写监听器。
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        public void onResult(RecognizerResult results, boolean isLast) {
            if (translateEnable) {
                printTransResult(results);
            } else {
                printResult(results, isLast);
            }
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Unlike the recognizer listener, the non-translation branch sends only ERROR and no
            // empty text.
            if (translateEnable && error.getErrorCode() == 14002) {
                onVoiceResult(ENABLE_TRANSLATION);
                Logger.e(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                onVoiceResult(ERROR);
                Logger.e(error.getPlainDescription(true));
            }

        }

    };

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置识别引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // The parameter reset above clears these, so a session without translation drops the
        // capability set by an earlier translated one.
        if (translateEnable) {
            mIat.setParameter("asr_sch", "1");
            mIat.setParameter("addcap", "translate");
            mIat.setParameter("trssrc", "its");
        }

        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");

        // Source language Chinese, target English.
        if (translateEnable) {
            mIat.setParameter("orilang", "cn");
            mIat.setParameter("translang", "en");
        }

        // 设置音频保存格式和路径
        mIat.setParameter("audio_format","wav");
        // Every session records to the same file path on external storage.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    /**
     * 资源销毁
     *
     */
    protected void destroy() {
        // Cancel runs before destroy so any running session is ended first.
        if (null != mIat){
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }
}
