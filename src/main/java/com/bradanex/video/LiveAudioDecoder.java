package com.bradanex.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Pulls audio packages (an AAC ADTS frame behind the 12-byte header) from the cache, decodes them
 * with MediaCodec and plays the PCM through an AudioTrack. Codec and track are set up from the
 * first frame's ADTS header.
 */
public class LiveAudioDecoder extends Thread {
	private static final int HEADER = 12;
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
	private static final long TIME_INTERVAL = 5;
	private static final long IDLE_SLEEP = 10;

	private final LivePackageCache _cache;
	private MediaCodec _mediaCodec;
	private AudioTrack _audioTrack;
	private volatile boolean _paused = false;
	private long mCount = 0;

	public LiveAudioDecoder(LivePackageCache cache) {
		super();
		_cache = cache;
	}

	public void setPause(boolean paused) {
		this._paused = paused;
	}

	@Override
	public void run() {
		while (!Thread.interrupted()) {
			try {
				BufferPackage package_data = (_paused || _cache == null) ? null : _cache.getDecodeAudioBuffer();
				if (package_data != null) {
					decode(package_data.getBuffer().toByteArray());
				} else {
					sleep(IDLE_SLEEP);
				}
			} catch (InterruptedException e) {
				break;
			} catch (IOException | RuntimeException e) {
				// A released codec or a broken frame: the frame is lost, decoding goes on.
				Logger.d("audio decode: " + e);
			}
		}
	}

	private synchronized void decode(byte[] data) throws IOException {
		int dataLen = data.length - HEADER;
		if (dataLen < 7) {
			return;
		}
		if (_mediaCodec == null) {
			init(data[HEADER + 2], data[HEADER + 3]);
		}
		int inputIndex = _mediaCodec.dequeueInputBuffer(TIME_INTERVAL);
		if (inputIndex >= 0) {
			ByteBuffer inputBuffer = _mediaCodec.getInputBuffer(inputIndex);
			inputBuffer.clear();
			inputBuffer.put(data, HEADER, dataLen);
			_mediaCodec.queueInputBuffer(inputIndex, 0, dataLen, mCount * TIME_INTERVAL, 0);
			mCount++;
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		for (int outputIndex; (outputIndex = _mediaCodec.dequeueOutputBuffer(info, TIME_INTERVAL)) >= 0; ) {
			ByteBuffer outputBuffer = _mediaCodec.getOutputBuffer(outputIndex);
			byte[] pcm = new byte[info.size];
			outputBuffer.position(info.offset);
			outputBuffer.get(pcm);
			_audioTrack.write(pcm, 0, pcm.length);
			_mediaCodec.releaseOutputBuffer(outputIndex, false);
		}
	}

	/**
	 * ADTS header bytes 2 and 3 hold the sampling frequency index and the channel configuration.
	 */
	private void init(byte adts2, byte adts3) throws IOException {
		int sampleRate = SAMPLE_RATES[Math.min((adts2 & 0x3c) >> 2, SAMPLE_RATES.length - 1)];
		int channels = ((adts2 & 0x01) << 2) | ((adts3 & 0xc0) >> 6);
		MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
		format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
		MediaCodec codec = MediaCodec.createDecoderByType("audio/mp4a-latm");
		codec.configure(format, null, null, 0);
		codec.start();
		int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 4096);
		_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		_audioTrack.play();
		_mediaCodec = codec;
	}

	public synchronized void release() {
		if (_mediaCodec != null) {
			try {
				_mediaCodec.stop();
				_mediaCodec.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			_mediaCodec = null;
		}
		if (_audioTrack != null) {
			_audioTrack.release();
			_audioTrack = null;
		}
	}
}
