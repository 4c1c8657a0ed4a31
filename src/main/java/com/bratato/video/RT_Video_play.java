/*
 * Handles the video.play runtime call. Each call makes the shared VideoMgr build a new
 * VideoPlayerDecorator from the request parameters and then starts it. The synchronous doIface
 * plays at once and returns null. The callback variant defers play by a 16 ms CustTimer and
 * reports success or failure through the RuntimeCb. Three seconds after a successful start, it
 * posts a video.onReady notification carrying the url.
 */
package com.bratato.video;

import android.os.Handler;
import android.util.Log;

import com.bratato.Utils;
import com.bratato.runtime.CustTimer;
import com.bratato.runtime.CustTimerCb;
import com.bratato.runtime.RuntimeCb;
import com.bratato.runtime.RuntimeIface;
import com.bratato.runtime.RuntimeMgr;

import org.json.JSONObject;

// 播放
public class RT_Video_play extends RuntimeIface {
    public RT_Video_play(){
        name = "video.play";

    }

    public JSONObject doIface(JSONObject paras) throws Exception {
        VideoMgr mgr = VideoMgr.getInstance();
        mgr.createPlayer(paras);
        VideoPlayerDecorator player = mgr.player;
        if( player == null ){ throw new Exception("player 未创建！"); }
        player.play();
        return null;
    }

    public void doIface(JSONObject paras, final RuntimeCb cb) throws Exception {
        VideoMgr mgr = VideoMgr.getInstance();
        // 创建
        mgr.createPlayer(paras);
        // The url and player are captured here because createPlayer reassigns the shared
        // mgr.player field, and a later call may do so before the timer fires.
        final String url = mgr.player.url;
        final VideoPlayerDecorator player = mgr.player;
        // 播放
        CustTimer timer = new CustTimer();
        // Play runs on a 16 ms timer, with the player that this call created.
        timer.setTimeout(new CustTimerCb(cb) {
            @Override
            public void run(RuntimeCb cb) throws Exception {
                if( player == null ){ cb.run("player 未创建！", null); return; }
                try {
                    player.play();
                    cb.run(null, null);

                    // 3s 后ready
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This time-based notice has no totalTime field, unlike the one
                                // _doVideoReady sends from the player's onReady.
                                JSONObject notify = new JSONObject();
                                notify.put("url", url);
                                notify.put("ready", true);
                                RuntimeMgr.getInstance().notify("video.onReady", notify);
                            } catch (Exception e) {
                                Log.e(Utils.getTag(), e.getMessage());
                            }
                        }
                    }, 3000);

                } catch (Exception e) {
                    // Any exception from play is reported with this fixed message, and the caught
                    // exception's detail is not passed on.
                    cb.run("视频播放失败！", null);
                }
            }
        }, 16);
    }

}
