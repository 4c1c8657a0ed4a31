/*
 * Runtime interface "closeWebview": ignores its data, calls Utils.closeWebview and returns null as
 * the reply data.
 */
package com.bratato.runtime;

import com.bratato.Utils;

import org.json.JSONObject;

public class RT_CloseWebview extends RuntimeIface {
	public RT_CloseWebview() {
		name = "closeWebview";
	}

	@Override
	public JSONObject doIface(JSONObject data) throws Exception {
		Utils.closeWebview();
		return null;
	}
}
