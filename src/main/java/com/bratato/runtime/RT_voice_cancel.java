/*
 * Runtime interface "voice.cancel": ignores its data, calls cancel on the VoiceMgr singleton and
 * returns null.
 */
package com.bratato.runtime;

import com.bratato.VoiceMgr;

import org.json.JSONObject;

public class RT_voice_cancel extends RuntimeIface {
    public RT_voice_cancel() {name = "voice.cancel";}

    @Override
    public JSONObject doIface(JSONObject data) throws Exception {
        VoiceMgr.getInstance().cancel();
        return null;
    }
}
