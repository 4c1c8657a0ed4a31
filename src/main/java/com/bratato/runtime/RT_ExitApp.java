/*
 * Runtime interface "exitApp": logs the title, content, confirm and cancel strings, then stores
 * the whole object through Utils so PlatformBase.exit can build its quit dialog from it.
 */
package com.bratato.runtime;

import android.util.Log;

import com.bratato.Utils;

import org.json.JSONObject;

public class RT_ExitApp extends RuntimeIface {
	public RT_ExitApp() {
		name = "exitApp";
	}

	@Override
	public JSONObject doIface(JSONObject data) throws Exception {
		// A missing key throws here, before the object is stored.
		Log.e("APP", "title: " + data.getString("title"));
		Log.e("APP", "content: " + data.getString("content"));
		Log.e("APP", "confirm: " + data.getString("confirm"));
		Log.e("APP", "cancel: " + data.getString("cancel"));

		Utils.setExitAppJSONObject(data);
		return null;
	}
}
