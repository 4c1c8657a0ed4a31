/*
 * Runtime interface "getAppInfo": returns the JSONObject from Utils.getAppInfo unchanged as the
 * reply data.
 */
package com.bratato.runtime;

import com.bratato.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RT_getAppInfo extends RuntimeIface {
    public RT_getAppInfo() {
        name = "getAppInfo";
    }

    @Override
    public JSONObject doIface(JSONObject data) throws JSONException {
        return Utils.getAppInfo();
    }
}
