/*
 * Runtime interface "voice.ok": calls send on the VoiceMgr singleton, exactly as "voice.send"
 * does, and returns null.
 */
package com.bratato.runtime;

import com.bratato.VoiceMgr;

import org.json.JSONObject;

public class RT_voice_ok extends RuntimeIface {
    public RT_voice_ok() {name = "voice.ok";}

    @Override
    public JSONObject doIface(JSONObject data) throws Exception {
        VoiceMgr.getInstance().send();
        return null;
    }
}
