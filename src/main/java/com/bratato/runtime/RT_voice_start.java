/*
 * Runtime interface "voice.start": ignores its data, calls start on the VoiceMgr singleton and
 * returns null.
 */
package com.bratato.runtime;

import com.bratato.VoiceMgr;

import org.json.JSONObject;

public class RT_voice_start extends RuntimeIface {
    public RT_voice_start() {name = "voice.start";}

    @Override
    public JSONObject doIface(JSONObject data) throws Exception {
        VoiceMgr.getInstance().start();
        return null;
    }
}
