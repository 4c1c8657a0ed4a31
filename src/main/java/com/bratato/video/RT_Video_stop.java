package com.bratato.video;

import com.bratato.runtime.RuntimeIface;

import org.json.JSONObject;

// 停止
public class RT_Video_stop extends RuntimeIface {
    public RT_Video_stop(){ name = "video.stop"; }

    public JSONObject doIface(JSONObject paras) throws Exception {
        VideoMgr mgr = VideoMgr.getInstance();
        if( mgr == null || mgr.player == null ){ return null; }
        // Closes whichever player the manager currently holds; with none, nothing is to stop.
        mgr.player.close();
        return null;
    }
}
