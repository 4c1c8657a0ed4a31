/*
 * Static entry points that drive the single player held by VideoMgr. play builds a new decorator
 * from a url and starts it. The other methods close, move, rotate or switch the current player, or
 * set a timeout value used by the websocket listener. play never sets isLocal, and its type ends
 * up null, so the decorator always creates a LivePlayer for it.
 */
package com.bratato.video;

import android.util.Log;

import com.bradanex.video.LivePlayer;
import com.bradanex.video.LiveVideoDecoder;
import com.bradanex.video.LiveWebSocketListener;
import com.bratato.Utils;

import org.json.JSONObject;

public class Video {
	/**
	 * 视频
	 *
	 * - ebet 直播
	 *
	 */

	public static void play(final String url, final String type) {
		/**
		 * 播放
		 * @param {string} url 地址
         * @param {string} type 视频类型（未使用，始终按空处理）
		 */

       Log.i("play","走到这里了" + url );
		JSONObject paras = new JSONObject();
		try {
			paras.put("url", url);
			// JSONObject.put with a null value removes the key, so setOpt later finds no type and
			// leaves it null.
			paras.put("type", null);
		} catch (Exception e) {
			Log.e(Utils.getTag(), e.getMessage());
		}

		// 创建
		VideoMgr mgr = VideoMgr.getInstance();
		mgr.createPlayer(paras);
		final String playerUrl = mgr.player.url;

		System.out.println("ANDROID_DDD  time out start");
		System.out.println("ANDROID_DDD  timeout fin");
		// 播放
		VideoPlayerDecorator player = VideoMgr.getInstance().player;
		if( player == null ){ System.out.println("ANDROID_DDD  player 未创建！"); return; }
		// Failures from play are caught and only printed, so callers of this method get no error
		// signal.
		try {
			System.out.println("ANDROID_DDD  url = " + playerUrl);
			System.out.println("ANDROID_DDD  開始player.play");
			player.play();
			System.out.println("ANDROID_DDD  // todo 這裡play時錯了 的下方！");
		} catch (Exception e) {

			System.out.println("ANDROID_DDD  player 视频播放失败！");
		}
	}

	/**
	 * 关闭播放器
	 *
	 */
	public static void close(final String str) {
		try {
			VideoPlayerDecorator player = VideoMgr.getInstance().player;
			if (player != null) {
				player.close();
			}
		} catch (Exception e) {
			System.out.println("zzzzzzzzzzzzzzzzz  enter5");
		}
	}

	/**
	 * 移动直播画面
	 */
	public static void ViewMoveAction(final int videoType,final int x,final int y) {
		try {
			VideoPlayerDecorator player = VideoMgr.getInstance().player;
			// With no current player this throws a NullPointerException, which the catch below
			// only prints.
			player.viewmoveAction(videoType, x, y);
		} catch (Exception e) {
			System.out.println("zzzzzzzzzzzzzzzzz  enter5");
		}
	}
	/**
	 * 设置直播画面旋转状态和视频类型
	 */
	public static void ViewRotation(final int rotation,final int videoType) {
		try {
			VideoPlayerDecorator player = VideoMgr.getInstance().player;
			// These static fields are written before the per-player call, so they take effect even
			// when player is null and the call below throws.
			LiveVideoDecoder.rotationState = rotation;
			LivePlayer.videoType = videoType;
			
			System.out.println("zzzzzzzzzzzzzzzzasdasds" + LiveVideoDecoder.rotationState + "  asd " + LivePlayer.videoType );
			player.viewrotationAction(rotation, videoType);
		} catch (Exception e) {
			
			System.out.println("zzzzzzzzzzzzzzzz");
		}
	}
		public static void SetOverTime(final int time){
			// overTime is a static field, so the value is shared by all LiveWebSocketListener code
			// rather than tied to one player.
			LiveWebSocketListener.overTime = time;
			Log.d("SetOverTime","SetOverTime: "+LiveWebSocketListener.overTime);
		}	
		
		
		
			public static void changeViewClose(final String str) throws Exception {
				System.out.println("zzzzzzzzzzzzzzzz" + str);
				VideoPlayerDecorator player = VideoMgr.getInstance().player;
				// Unlike the other entry points, this one catches nothing. A missing player, or a
				// wrapped player that is not a LivePlayer, surfaces as an exception to the caller.
				player.changeViewClose();
			}
}
