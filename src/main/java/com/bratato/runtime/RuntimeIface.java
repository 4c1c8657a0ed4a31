/*
 * Base for named interfaces the script can call: subclasses set name in their constructor and
 * override the doIface form that isCbMode makes RuntimeMgr call.
 */
package com.bratato.runtime;

import org.json.JSONObject;

// 自定义的RTIFace
public class RuntimeIface {

    public String name;             // 名称
    public boolean isCbMode = false;

    // 可用于回调
    public void doIface(JSONObject data, RuntimeCb cb) throws Exception {
        // The default answers at once with no code and no result.
        cb.run(null, null);
    }

    // 不回掉
    public JSONObject doIface(JSONObject data) throws Exception
    {
        return null;
    }
}
