/*
 * Process-wide holder, created on first getInstance, for the one current VideoPlayerDecorator.
 * Each createPlayer call replaces that reference with a new configured decorator without closing
 * the previous one.
 */
package com.bratato.video;

import com.bradanex.video.LivePlayer;

import org.json.JSONObject;

public class VideoMgr {
	private static VideoMgr _instance; 
    public VideoPlayerDecorator player;
	public LivePlayer livePlayer;     

    public static VideoMgr getInstance(){
        if( _instance == null ){ _instance = new VideoMgr();
            _instance.init();
        }
        return _instance;
	}

    public void init(){ }

	public VideoPlayerDecorator createPlayer(JSONObject opt){
		player = new VideoPlayerDecorator();
		player.setOpt(opt);
		player.createPlayer();
		return player;
	}

}
