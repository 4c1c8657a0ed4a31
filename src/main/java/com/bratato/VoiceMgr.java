/*
 * A lazily created singleton around speech recognition. The first getInstance requests
 * permissions, sets up SpeechUtility with an app id from a string resource and creates a
 * VoiceVerify whose result callback stores the text and forwards it. start resets the state and
 * begins listening, send stops and forwards, and cancel stops without a result. Each start lets at
 * most one "voice.received" event with a "content" field reach RuntimeMgr. Utils.ACTIVITY must be
 * set first.
 */
package com.bratato;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.bradanex.voice.VoiceVerify;
import com.iflytek.cloud.SpeechUtility;
import com.bratato.runtime.RuntimeMgr;

import org.json.JSONObject;

public class VoiceMgr {

    private static VoiceMgr _instance;
    private String content = null;
    /**
     * Set by the first successful _send, which makes sure only one notification goes out per
     * start, whether the callback or send triggers it.
     */
    private boolean sended = false;

    /**
     * The first call also runs init, so Utils.init must have run before it.
     */
    public static VoiceMgr getInstance() {
        if(_instance == null) {
            _instance = new VoiceMgr();
            _instance.init();
        }

        return _instance;
    }

    private void requestPermissions(){
        try {
            if (Build.VERSION.SDK_INT >= 23) {

                // The request is made while the storage-write or the microphone permission is missing.
                int checkStoragePermission = ActivityCompat.checkSelfPermission(Utils.ACTIVITY, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Asks for all five permissions, under request code 0x0010, when either storage
                // write or microphone access is missing; the answer is not handled here.
                if(checkStoragePermission != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(Utils.ACTIVITY, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(Utils.ACTIVITY, new String[]{
                            Manifest.permission.LOCATION_HARDWARE,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    },0x0010);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    VoiceVerify voiceVerifier;

    private void _send() {
        // Does nothing until a result is stored, and nothing after the first notification until
        // start resets sended.
        if(sended) return;
        if(content == null) return;

        sended = true;

        try {
            JSONObject event = new JSONObject();
            event.put("content", content);
            RuntimeMgr.getInstance().notify("voice.received", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        requestPermissions();
        // 设置申请的应用appid
        String appid = Utils.getString(R.string.key_voice);
        // Passes the id in the form "appid=<id>".
        SpeechUtility.createUtility(Utils.ACTIVITY, "appid=" + appid);
        // The guard keeps the verifier created only once.
        if(voiceVerifier == null) {
            voiceVerifier = new VoiceVerify(Utils.ACTIVITY) {
                @Override
                public void onVoiceResult(String value) {
                    Log.e(Utils.getTag(), "" + value);
                    VoiceMgr.this.content = value;
                    VoiceMgr.this._send();
                }

                // Errors are ignored; content stays null, so a later send emits nothing.
                @Override
                public void onVoiceResult(int errorCode) {

                }
            };
        }
    }

    public void start() {
        // Clearing both fields lets the next result be sent.
        content = null;
        sended = false;
        voiceVerifier.start();
    }

    public void cancel() {
        // Clears the text but leaves sended as it is.
        content = null;
        voiceVerifier.cancel();
    }

    public void send() {
        // If no result has arrived yet, nothing is sent here; the callback sends the result when
        // it arrives.
        voiceVerifier.stop();

        _send();
    }
}
