/*
 * Wraps one IPlayer, chosen at play time from the options setOpt stored. isLocal gives a looping
 * bundled asset, type "mp4" gives a VideoPlayer, and anything else gives a LivePlayer. The wrapped
 * players report readiness through onReady, which this class turns into a video.onReady runtime
 * notification. Control methods forward to the wrapped player and do nothing before play creates
 * one. Move and rotation calls are ignored unless that player is a LivePlayer.
 */
package com.bratato.video;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.weldetec.vebet.WXAPI;
import com.bradanex.video.IPlayer;
import com.bradanex.video.LivePlayer;
import com.bradanex.video.VideoPlayer;
import com.bratato.Utils;
import com.bratato.runtime.RuntimeMgr;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class VideoPlayerDecorator {
    /**
     * Null until play runs; each play call replaces it with a new player without closing the
     * previous one.
     */
    public IPlayer player;
    public boolean isLocal = false;
    public String url = null;
    public String type = null;

    /**
     * All three fields are reset before reading, so keys missing from opt fall back to url null,
     * isLocal false and type null.
     */
    public void setOpt(JSONObject opt){
        isLocal = false;
        Log.e(Utils.getTag(), "+======>>>>>>>" + opt.toString());
        url = null; type = null;
        try {
            url = opt.getString("url");
        }catch(Exception e){
        }
        try {
            isLocal = opt.getBoolean("isLocal");
        }catch(Exception e){
        }
        try {
            type = opt.getString("type");
        }catch(Exception e){
        }
    }//setOpt

    /**
     * totalTime is 0 for live streams, whose onReady below passes 0, and getTotalTime() for file
     * players. After notifying, it calls WXAPI.BJLVideoReadyEnd. An exception from either step is
     * logged and swallowed.
     */
    public void _doVideoReady(String url, int totalTime){
        try {
            JSONObject notify = new JSONObject();
            notify.put("url", url);
            notify.put("ready", true);
            notify.put("totalTime",totalTime);
            RuntimeMgr.getInstance().notify("video.onReady", notify);
            WXAPI.BJLVideoReadyEnd();
        }catch(Exception e){
            Log.e(Utils.getTag(), e.getMessage());
        }
    }

    public void viewmoveAction(final int type,final int x,final int y) {
		if( player == null ){ return; }
		if(player instanceof LivePlayer){
				((LivePlayer)player).viewMoveAction(type,x,y);
		}
    }
    public void viewrotationAction(final int rotation,final int videoType){
		if( player == null ){ return; }
		if(player instanceof LivePlayer){
				System.out.println("ANDROID_DD123123123" + videoType);
				((LivePlayer)player).viewRotationAction(rotation,videoType);
		}
    }
    /**
     * Builds nothing; the wrapped player is only created by play.
     */
    public void createPlayer() {
    }

    public void play() throws Exception {

        System.out.println("ANDROID_DDD  Player.play in Decoder");
        Log.e(Utils.getTag(), "" + url);
        // Utils.ACTIVITY must be an AppActivity, otherwise this cast throws ClassCastException out
        // of play.
        AppActivity activity = (AppActivity)Utils.ACTIVITY;
        if( isLocal ){
            // The local case ignores url and always opens the bundled resource/welcome.mp4 asset;
            // openFd throws IOException if it cannot be opened.
            AssetFileDescriptor file = activity.getAssets().openFd("resource/welcome.mp4");

            player = new VideoPlayer(activity, activity.layout, file){
                @Override
                public void onReady(String url){
                    _doVideoReady(url, getTotalTime());
                }// onReady
            };

            ((VideoPlayer)player).setLooping(true);
            player.play();
        }else {
            // The match is exact and case-sensitive, so "MP4" or a null type goes to the
            // LivePlayer branch.
            if( type != null && type.equals("mp4") ){
                player = new VideoPlayer(activity, activity.layout, url){
                    @Override
                    public void onReady(String url){
                        _doVideoReady(url, getTotalTime());
                    }// onReady
                };
                player.play();
            }else {
                System.out.println("ANDROID_DDD  new LivePlayer");
                // Every non-local type other than "mp4", including null, arrives here, and the url
                // is passed on as stored, possibly null.
                player = new LivePlayer(activity, activity.layout, url) {
                    public void onReady(String url) {
                        System.out.println("ANDROID_DDD  doVideoReady");
                        _doVideoReady(url, 0);
                    }// onReady
                };
                System.out.println("ANDROID_DDD  Player.play in Decoder");
                player.play();
            }
        }
    }// play

    public IPlayer getVideo() throws Exception {
        if(player != null) {
			return player;
        }
		return null;
    }// getVideo

    public void close() throws Exception {
        if(player != null) {
            player.close();
        }
    }// close
    public void changeViewClose() throws Exception {
        // The cast requires a LivePlayer; if play built a VideoPlayer, this throws
        // ClassCastException.
        if(player != null) {
            ((LivePlayer)player).changeViewClose();
        }
    }// changeViewClose

    public void pauseAudio() throws Exception {
        // 关闭播放器
        if(player != null) {
            // This calls close on the wrapped player, the same as close(), not pause.
            player.close();
        }
    }// pauseAudio

    public void resume() throws Exception {
        // 恢复
        if(player != null) {
            player.resume();
        }
    }// resume

    public void pause() throws Exception {
        // 暂停
        if(player != null) {
            player.pause();
        }
    }// pause

}
