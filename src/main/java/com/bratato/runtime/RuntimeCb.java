package com.bratato.runtime;

import org.json.JSONObject;

// iface回调函数 isCbMode = true时 调用
public class RuntimeCb {
    /**
     * The default does nothing. The override in RuntimeMgr ignores code and replies with ret.
     */
    public void run(String code, JSONObject ret) throws Exception {

    }
}
