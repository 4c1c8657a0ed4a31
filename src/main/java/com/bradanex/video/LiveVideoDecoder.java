/*
 * Runs H.264 decoding on its own thread: each loop pulls a package from the cache, queues it into
 * a MediaCodec and renders every ready output frame to the holder's surface. The codec is created
 * by setSurfaceHolder and configured only after two setCsdBuffer calls; until then codec calls
 * throw IllegalStateException, which the loop ignores. Sleep time shrinks as the cached backlog
 * grows, and pausing keeps the thread alive but idle.
 */
package com.bradanex.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

import okio.ByteString;

public class LiveVideoDecoder extends Thread {

	public static final int VIDEO_WIDTH = 854;
	public static final int VIDEO_HEIGHT = 480;
	/**
	 * Frame interval in milliseconds, 1000/30 = 33 by integer division.
	 */
	public static final long VIDEO_FPS = 1000 / 30;

	private SurfaceHolder _holder;
	private byte[] _csd_01;
	private byte[] _csd_02;
	private MediaCodec _mediaCodec;
	private long _currentFPS = 0;
	private double _deltaTime = 0;
	private int mCount = 0;
	private boolean _paused = false;
	private LivePackageCache _cache;
	/**
	 * Holds a package that found no free input buffer; it is retried before a new one is fetched.
	 */
	private BufferPackage _waiting;
	//视频解码旋转标记，2时不旋转，其他情况旋转270度
	public static int rotationState=3;
	private static final int TIME_INTERVAL = 5; //解码缓冲区的等待超时，也用作时间戳步长

	LiveVideoDecoder(LivePackageCache cache) {
		super();
		_cache = cache;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		this._holder = holder;
		try {
			this._mediaCodec = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setPause(boolean paused) {
		this._paused = paused;
	}

	@Override
	public void run() {
		while (!Thread.interrupted()) {
			if (_paused) {
				try {
					sleep(LiveVideoDecoder.VIDEO_FPS);
				} catch (InterruptedException e) {
					Logger.d(e);
					break;
				}
				continue;
			}
			long startTime = System.currentTimeMillis();
			if (this._mediaCodec != null) {
				try {

					BufferPackage package_data = _waiting != null ? _waiting : this._cache.getDecodeVideoBuffer();
					if (package_data != null) {
						ByteBuffer[] inputBuffers = this._mediaCodec.getInputBuffers();
						// If no input buffer frees within 5 µs, the package waits for the next round.
						final int bufferIndex = this._mediaCodec.dequeueInputBuffer(TIME_INTERVAL);
						_waiting = bufferIndex >= 0 ? null : package_data;
						if (bufferIndex >= 0) {

							ByteString data = package_data.getBuffer();

							// The first 12 bytes of each package are not passed to the codec: a
							// 1012-byte package queues 1000 bytes.
							int dataLen = data.size() - 12;
							ByteBuffer inputBuffer = inputBuffers[bufferIndex];
							inputBuffer.clear();
							inputBuffer.put(data.toByteArray(), 12, dataLen);
							// Timestamps advance 5 µs per frame, so the fourth frame (mCount 3)
							// gets 15.
							this._mediaCodec.queueInputBuffer(bufferIndex, 0, dataLen, mCount * TIME_INTERVAL, 0);
							mCount++;
						}
					}
					// Drains every ready output frame; passing true renders it to the surface.
					for (MediaCodec.BufferInfo info = new MediaCodec.BufferInfo(); ; ) {
						int outputBufferIndex = this._mediaCodec.dequeueOutputBuffer(info, TIME_INTERVAL);
						if (outputBufferIndex >= 0) {
							this._mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
						} else {
							break;
						}

					}
				} catch (IllegalStateException ex) {
				}
			}
			try {
				//按照缓存的视频包数量调节休眠时间
				long fps_video_bucket = this._cache.getVideoLength();
				int diff = 0;
				if (fps_video_bucket < 3) {
					diff = 0;
				} else if (fps_video_bucket < 7) {
					diff = 5;
				} else if (fps_video_bucket < 10) {
					diff = 10;
				} else if (fps_video_bucket < 15) {
					diff = 25;
				} else if (fps_video_bucket < 20) {
					diff = 30;
				} else if (fps_video_bucket < 30) {
					diff = 40;
				} else if (fps_video_bucket < 60) {
					diff = 50;
				} else if (fps_video_bucket < 100) {
					diff = 60;
				} else {
					diff = 70;
				}
				long sleepTimes = LiveVideoDecoder.VIDEO_FPS - (long) (diff * 0.33);
				if (sleepTimes < 0) {
					Logger.d("SleepTimes:" + sleepTimes);
					sleepTimes = 1;
				}
				sleep(sleepTimes);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Calls cycle in threes: A stores csd-0, B stores csd-1 and configures, C replaces csd-0 and
	 * clears csd-1, so D configures again with C and D.
	 */
	public void setCsdBuffer(byte[] csd) {
		if (this._csd_01 == null) {
			this._csd_01 = csd;
		} else if (this._csd_02 == null) {
			this._csd_02 = csd;
			this.initMediaCodec();
		}else{
			this._csd_01 = csd;
			this._csd_02 = null;
		}
	}

	/**
	 * Nulling the codec makes the run loop skip decoding; clearing both buffers makes the next csd
	 * pair start fresh.
	 */
	public void release() {
		if (this._mediaCodec != null) {
			try {
				this._mediaCodec.stop();
				this._mediaCodec.release();
			}catch (Exception e){
				e.printStackTrace();
			}
			this._mediaCodec = null;
		}
			this._csd_01 = null;
			this._csd_02 = null;
	}

	/**
	 * The size is fixed at 854x480, and the holder's surface must already be set, since its
	 * surface is the render target.
	 */
	private void initMediaCodec() {
		final MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
		mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(this._csd_01));
		mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(this._csd_02));

        //设置解码旋转角度
		System.out.println("ANDROID_DDDDV rotation"+rotationState);
		if(rotationState == 2){
          mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
		}else{
			mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 270);
		}
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		this._mediaCodec.configure(mediaFormat, this._holder.getSurface(), null, 0);
		this._mediaCodec.start();

	}

}
