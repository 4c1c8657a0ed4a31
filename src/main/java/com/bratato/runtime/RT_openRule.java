/*
 * Runtime interface "openRule": parses the JSON text held in changeString, then passes url, the
 * integer closeType and that parsed object to Utils.openRule.
 */
package com.bratato.runtime;

import com.bratato.Utils;

import org.json.JSONObject;

public class RT_openRule extends RuntimeIface {
	public RT_openRule() {
		name = "openRule";
	}

	@Override
	public JSONObject doIface(JSONObject data) throws Exception {
		JSONObject changeData = new JSONObject(data.getString("changeString"));
		Utils.openRule(data.getString("url"), data.getInt("closeType"), changeData);
		return null;
	}
}
