/*
 * Receives a live stream over a WebSocket and passes its binary frames to a LivePlayer. Each frame
 * has an 8-byte header whose first three bytes are 'U','G','I' and whose fourth byte is the frame
 * type. A 4-byte big-endian timestamp follows at bytes 8–11, and the payload starts at byte 12.
 * connect() opens the socket and, when overTime is set, starts a one-second watchdog that asks the
 * JS side for a new video URL once video frames stop arriving; lastVideoTime is written by the
 * socket callback and read on the timer thread. onClosed and onFailure reconnect unless close()
 * set _manualClose, a status frame has set isErr, or the retry limit is reached.
 */
package com.bradanex.video;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.bratato.video.VideoMgr;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LiveWebSocketListener extends WebSocketListener {
    /**
     * reconnect() counts every attempt before comparing, so attempts 1 to 19 call connect() and
     * the 20th stops; _retryTimes is never reset, so the limit covers the listener's whole life.
     */
    private static final int MAX_RETRY_TIMES = 20;
    /**
     * Bytes 0–7 are the type header and bytes 8–11 the timestamp, so each payload starts at index
     * 12.
     */
    private static final int OFFSET = 12;
    /**
     * Static, so it is shared by every listener; it is compared in milliseconds against the time
     * since the last video frame.
     */
    public static int overTime = -1;//请求直播视频超时
    /**
     * WSHeaderType returns 0 both for a type byte of 0 and for a frame without the 'U','G','I'
     * prefix; onMessage ignores such frames.
     */
    private static final int HEADER_TYPE_UNDEFINED = 0;
    private static final int HEADER_TYPE_VIDEO = 1;
    private static final int HEADER_TYPE_AUDIO = 2;
    /**
     * The type byte is read unsigned, so a raw 0xFF matches 255 here.
     */
    private static final int HEADER_TYPE_STATUS = 255;

    private LivePlayer _player;//这里是LivePlayer对象
    private String _currentUrl;
    private WebSocket _connection;
    private OkHttpClient _client;
    private boolean _manualClose = false;//是否关闭
    private int _retryTimes = 0;//重试次数

    public void setPlayer(LivePlayer player) {
        _player = player;
    }

    public int getRetryTimes() {
        return this._retryTimes;
    }

    public LiveWebSocketListener(String url, LivePlayer player) {
        _currentUrl = url;
        _player = player;
    }

    public void connect() {
        // _connection is assigned as soon as a socket is asked for, so a pending one is not asked
        // for twice and close() can close it.
        if (_connection != null) {
            return;
        }
        // A new connection after close(), as on resume, reconnects again when it drops.
        _manualClose = false;
        // A read timeout of 0 means no timeout, so a quiet stream never fails the socket by
        // itself; stalls are caught by the watchdog instead.
        _client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder()
                .header("Accept-Encoding", "gzip, deflate")
                .header("Accept-Language", "en-US,en;q=0.8")
                .header("Cache-Control", "no-cache").header("Origin", "http://android.vendor.example")
                .header("Pragma", "no-cache")
                .header("Sec-WebSocket-Extensions", "permessage-deflate; client_max_window_bits")
                .url(_currentUrl).build();
        // newWebSocket returns at once; onOpen, onMessage, onClosed and onFailure then arrive on
        // OkHttp's threads.
        _connection = _client.newWebSocket(request, this);
        // 释放资源
        if (timer != null) {
            // Cancelling first keeps at most one watchdog running per listener across reconnects.
            timer.cancel();
            timer = null;
        }

        // overTime -1 disables the watchdog. Resetting lastVideoTime gives the new connection a
        // full overTime window.
        if (overTime != -1) {
            lastVideoTime = System.currentTimeMillis();
            Log.d("time22222", "onMessage: " + lastVideoTime);
            if (timer == null) {
                timer = new Timer();
                // 每秒检查一次，超过overTime未收到视频数据则通知JS重新获取视频地址
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkTime = System.currentTimeMillis();
                        Log.d("currentTime", "time1:" + lastVideoTime + "--time2:" + checkTime);
                        // With overTime 5000 and the last video frame at t, this fires on the
                        // first tick after t+5000. It then repeats every second until a video
                        // frame updates lastVideoTime or close() cancels the timer.
                        if (checkTime - lastVideoTime > overTime) {
                            Log.d("currentTime", "超时了，重新连接--" + (checkTime - lastVideoTime) + "---" + LiveVideoDecoder.rotationState + "--" + LivePlayer.videoType + "--" + VideoMgr.getInstance().player.url);
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The JS call is evaluated on the Cocos GL thread through
                                    // runOnGLThread, with the three values passed as single-quoted
                                    // strings.
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.GetVideoUrlByClose('" + LiveVideoDecoder.rotationState + "','" + LivePlayer.videoType + "','" + VideoMgr.getInstance().player.url + "')");
                                }
                            });
                        }
                    }
                }, 0, 1000);
            }
        }
    }

    private void reconnect() {
        // Once a status frame has set isErr, drops no longer reconnect.
        if (isErr){
            return;
        }
        _retryTimes++;
        if (_retryTimes >= MAX_RETRY_TIMES) {
            return;
        }
        connect();
    }

    @Override
    public void onOpen(final WebSocket webSocket, Response response) {
        Logger.d("NET", "WebSocket连接成功");
        // This is the same socket that newWebSocket already stored in _connection.
        _connection = webSocket;

    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Text frames are only logged; all stream data arrives as binary.
        Log.e("收到文本消息：", text);

    }

    /**
     * The watchdog is created in connect() and cancelled in connect() and close().
     */
    Timer timer = null;
    long lastVideoTime;
    long checkTime;
    /**
     * Set by a status frame and never cleared in this class; while it is true, reconnect() does
     * nothing.
     */
    public boolean isErr = false;

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {

        try {
            // close() nulls _player, so frames still arriving afterwards are dropped.
            if (_player == null) {
                return;
            }

            // A frame shorter than 8 bytes makes substring throw; the catch below logs the
            // exception and drops the frame.
            int uType = WSHeaderType(bytes.substring(0, 8));//字节--解析字节数组
            if (uType == HEADER_TYPE_AUDIO) {
                int timestamp = uint32FromBytes(bytes.substring(8, OFFSET));
                _player.pushAudioBuffer(timestamp, bytes);
            } else if (uType == HEADER_TYPE_VIDEO) {

                // Every video-typed frame refreshes the watchdog, even one that fails the
                // start-code check below.
                lastVideoTime = System.currentTimeMillis();
                Log.d("time111111", "onMessage: " + lastVideoTime);

                // isH264Header requires the bytes 00 00 00 01 at indices 12–15, at the start of
                // the payload.
                if (isH264Header(bytes)) {
                    int timestamp = uint32FromBytes(bytes.substring(8, OFFSET));
                    // A timestamp-0 frame passes only its payload, header stripped, to
                    // setCsdBuffer; every other frame goes to pushVideoBuffer whole, header
                    // included.
                    if (timestamp == 0) {
                        byte[] buffer = bytes.substring(OFFSET).toByteArray();

                        _player.setCsdBuffer(buffer);
                    } else {

                        _player.pushVideoBuffer(timestamp, bytes);
                    }
                }
            } else if (uType == HEADER_TYPE_STATUS) {
                isErr=true;
                Log.d("NET: The connection", "onMessage:isErr---- " + isErr);
                // The status text is the UTF-8 payload after the 12-byte prefix; only one exact
                // message is logged.
                String hostStatus = bytes.substring(OFFSET).utf8();
                if (hostStatus.equals("video streaming server error.")) {
                    Logger.d("NET", hostStatus);
                }
            }

        } catch (Exception e) {
            Logger.d("NET:" + e.toString());
        }
    }

    private boolean isH264Header(ByteString bytes) {
        // A frame shorter than 16 bytes makes getByte throw, which the catch in onMessage handles.
        return bytes != null && bytes.getByte(OFFSET) == 0 && bytes.getByte(OFFSET + 1) == 0 && bytes.getByte(OFFSET + 2) == 0 && bytes.getByte(OFFSET + 3) == 1;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.d("NET: The connection is closing.");
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.d("NET: The connection has closed.");
        // Clearing _connection lets the next connect() open a new socket instead of returning
        // early.
        _connection = null;
        Log.d("onClosed", "_manualClose111" + _manualClose);
        if (!_manualClose) {//非主动关闭则重新连接
            reconnect();
        }

    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Logger.d("NET: The connection has a failure.");
        t.printStackTrace();
        // Cleared for the same reason as in onClosed, so reconnect() can open a new socket.
        _connection = null;
        Log.d("onFailure", "_manualClose111" + _manualClose);
        if (!_manualClose) {//失败重新连接
            reconnect();
        }

    }

    /**
     * 获取websocket子协议类型Type
     *
     * @param bytes
     * @return 1 - videoStream;2 - audioStream;255 - other stream frame;
     */
    private int WSHeaderType(ByteString bytes) {
        // For example, the bytes 'U','G','I',0x01 give 1 (video) and 'U','G','I',0x02 give 2
        // (audio).
        if (bytes.getByte(0) == 'U' &&
                bytes.getByte(1) == 'G' &&
                bytes.getByte(2) == 'I') {
            // Masking with 0xff turns the signed byte into 0–255, so 0xFF yields 255 and not -1.
            return bytes.getByte(3) & 0xff;
        }
        return HEADER_TYPE_UNDEFINED;
    }

    private int uint32FromBytes(ByteString bytes) {
        // Big-endian: the bytes 00 00 03 E8 give 1000. Values of 0x80000000 or more come out
        // negative in an int.
        int a = (bytes.getByte(0) & 0xff) << 24;
        a |= (bytes.getByte(1) & 0xff) << 16;
        a |= (bytes.getByte(2) & 0xff) << 8;
        a |= bytes.getByte(3) & 0xff;
        return a;
    }

    public void close() {
        Log.d("_manualClose", "close: ");
        // Set before the socket is closed, so the onClosed or onFailure that the close triggers
        // does not reconnect.
        _manualClose = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (_connection != null) {
            _connection.close(1000, "Goodbye!");
            _connection = null;
        }

        if (_client != null) {
            // Shutting down the dispatcher's executor ends OkHttp's worker threads; connect()
            // builds a new client next time.
            _client.dispatcher().executorService().shutdown();
            _client = null;
        }
        _player = null;
    }
}
