/*
 * Runs one live stream: the constructor wires a websocket connection, a package cache and audio
 * and video decoder threads, and play() builds and positions the SurfaceView on the UI thread
 * before connecting and starting both decoders. Packages arriving through pushVideoBuffer and
 * pushAudioBuffer go into the cache unless the player is paused, and the decoder threads drain
 * that cache. The view's size and offset depend on the static videoType and on
 * LiveVideoDecoder.rotationState, so both should be set before play(). Surface callbacks can hand
 * the video decoder a new holder, and pause, resume, changeViewClose and close stop or restart the
 * pieces.
 */
package com.bradanex.video;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;

import okio.ByteString;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Plays one live stream. A websocket connection feeds a package cache, and separate audio and
 * video decoder threads drain it into this player's SurfaceView. The static cache and audio decoder
 * are the newest player's; each player also keeps its own, which its frames and close() use.
 */
public class LivePlayer implements IPlayer {

	/**
	 * Reads written as this._audioDecoder (in play, pause, resume, surfaceCreated and the audio
	 * toggles) reach this static field, so they act on whichever decoder was stored last, which
	 * need not be _ownAudioDecoder.
	 */
	public static LiveAudioDecoder _audioDecoder;
	/**
	 * pause() clears this static cache, while the push methods write to _ownCache; the two differ
	 * once a newer player exists.
	 */
	public static LivePackageCache _packageCache;
	/**
	 * These own references let teardown release exactly this player's cache and audio decoder even
	 * after a newer player has replaced the static ones.
	 */
	private LivePackageCache _ownCache;
	private LiveAudioDecoder _ownAudioDecoder;
	/**
	 * True from the constructor because the activity's surface is reused; surfaceDestroyed clears
	 * it, and play() only connects and starts decoders while it is true.
	 */
	private boolean _surfaceViewReady = false;
	/**
	 * Makes play() one-shot; surfaceCreated also checks it before starting anything.
	 */
	private boolean _playCalled = false;
	/**
	 * While true, incoming audio and video packages are dropped instead of cached.
	 */
	private boolean _paused = false;
	public LiveVideoDecoder _videoDecoder;
	public String _url;

	private LiveWebSocketListener _connection;
	private ViewGroup _layout;
	private AppActivity _appActivity;

	//视频类型标记，决定画面的布局方式
	public static int videoType;
	//surfaceview创建时的初始位置
	private float _x=0;
	private float _y=0;
	
	 /**
	  * Starts as the activity's shared surface; createSurfaceView builds a new view only once this
	  * has been cleared to null.
	  */
	 public  SurfaceHolder _surfaceHolder;
	 public  SurfaceView _surfaceView;
	

	/**
	 * The cache must exist before the decoders, which receive it in their constructors, and the
	 * own references are taken right after the static fields are assigned. setSurfaceHolder also
	 * creates the H.264 codec, which stays unconfigured until two csd buffers arrive.
	 */
	public LivePlayer(AppActivity activity, ViewGroup layout, String url) {
		super();
		this._appActivity = activity;
		this._layout = layout;
		this._url = url;
		this._surfaceView = this._appActivity._surfaceView;
		this._surfaceHolder = this._appActivity._surfaceHolder;
		_surfaceViewReady = true;
		// The anonymous subclass routes the cache's readiness signal through _doReady to
		// onReady(url).
		_packageCache = new LivePackageCache() {

			@Override
			public void onReady() {
				_doReady();
			}
		};
		this._connection = new LiveWebSocketListener(url, this);
		this._videoDecoder = new LiveVideoDecoder(_packageCache);
		this._audioDecoder = new LiveAudioDecoder(_packageCache);
		_ownCache = _packageCache;
		_ownAudioDecoder = _audioDecoder;
		this._videoDecoder.setSurfaceHolder(_surfaceHolder);
	}

	public void _doReady(){
		this.onReady(this._url);
	}

	/**
	 * Empty here; the url passed in is the one given to the constructor.
	 */
	@Override
	public void onReady(String url) {

	}

	//创建视频view
	private void createSurfaceView(){
		// View work is posted to the UI thread, so when play() runs on another thread the surface
		// may be built after the connection and decoders have started.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					System.out.println("ANDROID_DDDD === start create SurfaceView1111");
					// Because this already runs on the UI thread, runOnUiThread inside
					// clearsurface executes at once, so _surfaceView is null by the next check and
					// a fresh view is built.
					if (_appActivity._surfaceView != null && _appActivity._surfaceView.getParent() != null) {
						System.out.println("ANDROID_DDDD === start create SurfaceVie2222");
					  clearsurface(); //清除已存在的surfaceview
					}

					//绑定监听事件，用来绑定surface
					if (_surfaceView == null) {
						System.out.println("ANDROID_DDDD === start create SurfaceView33333");
						//获取底部虚拟按键导航栏的高度
						Resources resources = _appActivity.getResources();
						// The navigation bar height is added so the surface buffer also spans the
						// bar's area.
						int navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));

						_surfaceView = new SurfaceView(_appActivity.getApplicationContext());
						// On a new, unlaid-out view these are the origin that changeVideoDirection
						// resets to on every call.
						_x = _surfaceView.getX();
						_y = _surfaceView.getY();

						DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();
						_surfaceHolder = _surfaceView.getHolder();
						// Registering this player lets surfaceCreated, surfaceChanged and
						// surfaceDestroyed below react to the new view.
						_surfaceHolder.addCallback(LivePlayer.this);

						//设置surface缓冲区的宽高
						_surfaceHolder.setFixedSize(metrics.heightPixels+navigationBarHeight, metrics.widthPixels);

						System.out.println("ANDROID_DDDD width+++"+metrics.heightPixels+navigationBarHeight+metrics.widthPixels);
					}

					//按照当前旋转状态和视频类型调整画面
					changeVideoDirection(LiveVideoDecoder.rotationState,videoType);

					//将surfaceview添加进layout中
					_layout.addView(_surfaceView);

				}catch (Exception e){
					// Failures are only printed; no flag records that the surface was not built.
					e.printStackTrace();
				}
			}
		});

	}


	/**
	 * Despite the x in the names, this animates vertical translation, negated: startx 0, endx 200,
	 * timer 300 slides the view up 200 px over 300 ms.
	 */
	public void viewMoveAction(final int startx,final int endx,final int timer){
		Cocos2dxHelper.getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							ObjectAnimator.ofFloat(_surfaceView,"translationY",-startx, -endx).setDuration(timer).start();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	public void viewRotationAction(final int rotation,final int videoType){
		System.out.println("testroartiona111111 "+videoType);
		// The arguments are only logged; releasing nulls the codec and both csd buffers, so the
		// decoder thread skips decoding until setSurfaceHolder creates a new codec.
		_videoDecoder.release(); //关闭解码释放资源
	}

	/*
	* 按照旋转状态和视频类型设置surfaceview的大小和位置
	* */
	protected void changeVideoDirection(int rotation, int videoType) {
		System.out.println("ANDROID_DDDroartiona   " +rotation+"asdasd "+videoType);
		//重置之前可能留下的位置和缩放
		_surfaceView.setX(_x);
		_surfaceView.setY(_y);
		_surfaceView.setScaleX(1);
		_surfaceView.setScaleY(1);
		if (videoType == 0) {
			//获取底部虚拟按键导航栏的高度
			Resources resources = _appActivity.getResources();
			int navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));

			if (rotation == 2) {
				DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();
				// With 1080x2160 metrics and a 120 px bar this gives a 1620x970 view, shifted by
				// -337 px in x and 50 px in y (integer division).
				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) (metrics.widthPixels*1.5), (int) ((metrics.heightPixels+navigationBarHeight)/2.35)));
				ObjectAnimator animator = ObjectAnimator.ofFloat(_surfaceView,"translationX", 0,(int)-(metrics.widthPixels/3.2)).setDuration(0);
				ObjectAnimator animatorY = ObjectAnimator.ofFloat(_surfaceView,"translationY", 0,(metrics.heightPixels+navigationBarHeight)/45).setDuration(0);
				animator.start();
				animatorY.start();
				_surfaceView.setX(0.75f);
				Log.i("坐标：",""+_surfaceView.getX());
			} else{
				DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();

				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels+navigationBarHeight));
				//将整个画面移动起来
				ObjectAnimator.ofFloat(_surfaceView,"translationX", -metrics.heightPixels/4, 0).setDuration(0).start();

			}
		}

		else if(videoType == 1){
			if (rotation == 2) {
				DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();
				// With a 2160 px tall screen the height is 2160/3+120 = 840, and the 0.8 Y scale
				// around the centre pivot shows about 672 px.
				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) (metrics.widthPixels*1.2), (int) (metrics.heightPixels / 3+120)));
				_surfaceView.setScaleY(0.8f);
			} else{
				DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();
				//获取底部虚拟按键导航栏的高度
				Resources resources = _appActivity.getResources();
				int navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels+navigationBarHeight));
				//将整个画面向右偏移
				ObjectAnimator.ofFloat(_surfaceView,"translationX", 0, 80).setDuration(0).start();
				ObjectAnimator.ofFloat(_surfaceView,"translationY", 0, 0).setDuration(0).start();
			}
		}

		else if(videoType == 2){
			DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();
			if (rotation == 2) {
				// Same pattern as type 0 rotation 2, but wider (1.6x) and with no navigation bar
				// in the height.
				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) (metrics.widthPixels*1.6), (int) (metrics.heightPixels / 2.2)));
				ObjectAnimator animator = ObjectAnimator.ofFloat(_surfaceView,"translationX", 0,(int)-(metrics.widthPixels/2.8)).setDuration(0);
				ObjectAnimator animatorY = ObjectAnimator.ofFloat(_surfaceView,"translationY", 0,metrics.heightPixels/30).setDuration(0);
				animator.start();
				animatorY.start();
				_surfaceView.setX(0.75f);
			} else{
				// Shifts left by 4% of the width, about 43 px on a 1080 px screen.
				_surfaceView.setX(_x - metrics.widthPixels*0.04f);
				//获取底部虚拟按键导航栏的高度
				Resources resources = _appActivity.getResources();
				int navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels+navigationBarHeight));


			}
		}else if(videoType == 3){
			if (rotation == 2) {
				DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();

				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) (metrics.widthPixels*1.2), (int) (metrics.heightPixels / 3+120)));
				Log.i("XXXX=",""+_surfaceView.getX());

				//画面向左偏移
				ObjectAnimator.ofFloat(_surfaceView,"translationX", 0, (int)-(metrics.widthPixels*0.15)).setDuration(0).start();

				_surfaceView.setScaleY(0.8f);
			} else{
				DisplayMetrics metrics = _appActivity.getResources().getDisplayMetrics();
				//获取底部虚拟按键导航栏的高度
				Resources resources = _appActivity.getResources();
				int navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
				_surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels+navigationBarHeight));
				//将整个画面向右偏移
				ObjectAnimator.ofFloat(_surfaceView,"translationX", 0, 80).setDuration(0).start();
				Log.i("骰宝TAG","_surfaceViewXX="+_surfaceView.getX()+","+_surfaceView.getY()+"barHeight=="+navigationBarHeight);
			}
		}
	}

	@Override
	public void play() {
		try{
			if (_playCalled){
				return;
			}
			_playCalled = true;
			createSurfaceView();
			System.out.println("ANDROID_DDD  try to play is there surface???");
			if (_surfaceViewReady){
				System.out.println("ANDROID_DDD  _connection.connect start.....");
				this._connection.connect();
				System.out.println("ANDROID_DDD  _connection.connect done");
				// Thread.start() may only run once per decoder; surfaceCreated guards its own
				// start calls with isAlive.
				this._videoDecoder.start();
				System.out.println("ANDROID_DDD  _videoDecoder.start done");
				this._audioDecoder.start();
				System.out.println("ANDROID_DDD  _audioDecoder.start done");
			}

		}catch (Exception e){
			System.out.println("ANDROID_DDD  LivePlayer.play failed"+e);
			e.printStackTrace();
		}
	}

	/**
	 * Same teardown as close() except the surface view stays attached. The static cache and audio
	 * decoder are nulled only while they are this player's.
	 */
	public void changeViewClose(){
		// Closing the connection first stops the feed before the cache it fills is cleared, and
		// each reference is nulled so a second call does nothing.
		if(this._connection!=null)
		{
			this._connection.close();
			this._connection=null;
		}

		if(this._ownCache!=null)
		{
			this._ownCache.clear();
			// The identity check keeps a newer player's static cache from being nulled.
			if(_packageCache==_ownCache) _packageCache=null;
			this._ownCache=null;
		}

		if(this._ownAudioDecoder !=null)
		{
			this._ownAudioDecoder.interrupt();
			this._ownAudioDecoder.release();
			if(_audioDecoder==_ownAudioDecoder) _audioDecoder=null;
			this._ownAudioDecoder=null;
		}

		if(this._videoDecoder!=null)
		{
			// The video decoder is not shared, so it needs no identity check; interrupting ends
			// its loop, and release nulls its codec.
			this._videoDecoder.interrupt();
			this._videoDecoder.release();
			this._videoDecoder=null;
		}
	}

	@Override
	public void close() {

		if(this._connection!=null)
		{
			this._connection.close();
			this._connection=null;
		}

		if(this._ownCache!=null)
		{
			this._ownCache.clear();
			if(_packageCache==_ownCache) _packageCache=null;
			this._ownCache=null;
		}

		if(this._surfaceView != null)
		{
			Cocos2dxHelper.getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							_surfaceView.destroyDrawingCache();
							// Releasing the surface and nulling both fields lets createSurfaceView
							// build a new view next time.
							_surfaceHolder.getSurface().release();
							_layout.removeView(_surfaceView);
							_surfaceView = null;
							_surfaceHolder = null;
						}
					});

		}

		if(this._ownAudioDecoder !=null)
		{
			this._ownAudioDecoder.interrupt();
			this._ownAudioDecoder.release();
			if(_audioDecoder==_ownAudioDecoder) _audioDecoder=null;
			this._ownAudioDecoder=null;
		}

		if(this._videoDecoder!=null)
		{
			this._videoDecoder.interrupt();
			this._videoDecoder.release();
			this._videoDecoder=null;
		}

	}


	/**
	 * Removes only the view; connection, cache and decoders are left running.
	 */
	public void clearsurface(){
		if(this._surfaceView != null)
		{
			Cocos2dxHelper.getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							_surfaceView.destroyDrawingCache();
							_surfaceHolder.getSurface().release();
							_layout.removeView(_surfaceView);
							_surfaceView = null;
							_surfaceHolder = null;
						}
					});

		}
	}

	public void setCsdBuffer(byte[] csd){
		// The decoder configures its codec only on every second call, once it holds two buffers.
		this._videoDecoder.setCsdBuffer(csd);

	}

	public void pushVideoBuffer(int id, ByteString video){
		// Packages go to this player's own cache, not the static one.
		if(_paused == false){
			this._ownCache.pushVideoPackage(id, video);
		}
	}

	public void pushAudioBuffer(int id, ByteString audio){
		if(_paused == false) {
			this._ownCache.pushAudioPackage(id, audio);
		}
	}

	/**
	 * Lazily builds a decoder over the current static cache when none is stored, e.g. after the
	 * owning player closed.
	 */
	public static LiveAudioDecoder getAudiodecoder() {
		if (_audioDecoder != null) {
			return _audioDecoder;
		} else{
			_audioDecoder = new LiveAudioDecoder(_packageCache);
			return _audioDecoder;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		System.out.println("ANDROID_DDDD === surFaceCreated");
		// After play(), the decoder gets the new holder, which also replaces its codec with an
		// unconfigured one. Threads and connection start only when the video thread is not
		// running.
		try {
			_surfaceViewReady = true;
			this._surfaceHolder = surfaceHolder;

			if(_playCalled)
			{
				System.out.println("ANDROID_DDDDV === _playCalled  set decoderSurFaceHolder");
				this._videoDecoder.setSurfaceHolder(this._surfaceHolder);
				if(!this._videoDecoder.isAlive()) {
					System.out.println("ANDROID_DDDD === !_videoDecoder.isAlive() start decoder and connection");
					this._videoDecoder.start();
					this._audioDecoder.start();
					this._connection.connect();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called when the underlying surface changes; keeps the buffer size
	 * in line with the new dimensions.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		System.out.println("Live Player's Surface changed.");
		// Replaces the landscape size set in createSurfaceView with the size the surface reports.
		surfaceHolder.setFixedSize(width, height);
	}

	/**
	 *
	 * Called when the underlying SurfaceView is destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Logger.d("Live Player Destroy Surface.");
		// Only the flag changes; decoders and connection keep running.
		_surfaceViewReady = false;
	}

	@Override
	public void resume() {
		// Only acts when paused, so repeated calls are harmless; the player is re-registered with
		// the reopened connection.
		if(_paused)
		{
			_paused = false;
			this._connection.connect();
			this._connection.setPlayer(this);
			this._audioDecoder.setPause(false);
			this._videoDecoder.setPause(false);
		}
	}

	/**
	 * Leaves _paused unchanged, so audio packages are still queued while playback is silenced.
	 */
	public void pauseAudio() {
		this._audioDecoder.setPause(true);
	}

	public void resumeAudio() {
		this._audioDecoder.setPause(false);
	}

	@Override
	public void pause() {

		if (!_paused) {
			_paused = true;
			this._connection.close();

			this._audioDecoder.setPause(true);
			this._videoDecoder.setPause(true);
			this._packageCache.clear();

		}

	}

}
