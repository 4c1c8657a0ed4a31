/*
 * Runtime interface "voice.send": ignores its data, calls send on the VoiceMgr singleton and
 * returns null.
 */
package com.bratato.runtime;

import com.bratato.VoiceMgr;

import org.json.JSONObject;

public class RT_voice_send extends RuntimeIface {
    public RT_voice_send() {name = "voice.send";}

    @Override
    public JSONObject doIface(JSONObject data) throws Exception {
        VoiceMgr.getInstance().send();
        return null;
    }
}
