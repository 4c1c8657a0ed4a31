/*
 * Runtime interface "openVoiceRecognition": starts the VoiceMgr singleton, the same call
 * "voice.start" makes, and returns null.
 */
package com.bratato.runtime;

import com.bratato.VoiceMgr;

import org.json.JSONObject;

public class RT_openVoiceRecognition extends RuntimeIface {
	public RT_openVoiceRecognition() {
		name = "openVoiceRecognition";
	}

	@Override
	public JSONObject doIface(JSONObject data) throws Exception {
		VoiceMgr.getInstance().start();
		return null;
	}
}
