/*
 * Runtime interface "openUrl": passes url and the integer closeType from the request to
 * Utils.openUrl and returns null.
 */
package com.bratato.runtime;

import com.bratato.Utils;

import org.json.JSONObject;

public class RT_openUrl extends RuntimeIface {
	public RT_openUrl() {
		name = "openUrl";
	}

	@Override
	public JSONObject doIface(JSONObject data) throws Exception {
		Utils.openUrl(data.getString("url"), data.getInt("closeType"));
		return null;
	}
}
