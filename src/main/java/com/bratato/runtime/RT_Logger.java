/*
 * Runtime interface "logger.doLog": writes the script's content under its tag, at the Android log
 * level chosen by type.
 */
package com.bratato.runtime;

import android.util.Log;

import org.json.JSONObject;

public class RT_Logger extends RuntimeIface {
	public RT_Logger() {
		name = "logger.doLog";
	}

	@Override
	public JSONObject doIface(JSONObject data) throws Exception {
		String type = data.getString("type");
		String tag = data.getString("tag");
		String content = data.getString("content");
		// Type must match exactly: "log" maps to verbose, and any value not listed logs nothing.
		if("log".equals(type)){
			Log.v(tag, content);
		}else if("debug".equals(type)){
			Log.d(tag, content);
		}else if("info".equals(type)){
			Log.i(tag, content);
		}else if("warn".equals(type)){
			Log.w(tag, content);
		}else if("error".equals(type)){
			Log.e(tag, content);
		}

		return null;
	}
}
