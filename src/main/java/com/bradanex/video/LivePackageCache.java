package com.bradanex.video;

import java.util.Map;
import java.util.TreeMap;

import okio.ByteString;

/**
 * Holds live packages between the WebSocket thread that pushes them and the video and audio decoder
 * threads that take them, each kind in id (timestamp) order. onReady() is called once, when the
 * first video package arrives.
 */
public class LivePackageCache {
    private final TreeMap<Integer, BufferPackage> _videoPackages = new TreeMap<Integer, BufferPackage>();
    private final TreeMap<Integer, BufferPackage> _audioPackages = new TreeMap<Integer, BufferPackage>();
    private boolean _ready = false;

    public void onReady() {
    }

    public void pushVideoPackage(int id, ByteString data) {
        boolean first;
        synchronized (this) {
            _videoPackages.put(id, new BufferPackage(data));
            first = !_ready;
            _ready = true;
        }
        // Called outside the lock, so the listener may take packages itself.
        if (first) {
            onReady();
        }
    }

    public synchronized void pushAudioPackage(int id, ByteString data) {
        _audioPackages.put(id, new BufferPackage(data));
    }

    /**
     * The oldest video package, or null when none is waiting.
     */
    public synchronized BufferPackage getDecodeVideoBuffer() {
        return take(_videoPackages);
    }

    public synchronized BufferPackage getDecodeAudioBuffer() {
        return take(_audioPackages);
    }

    public synchronized int getVideoLength() {
        return _videoPackages.size();
    }

    public synchronized void clear() {
        _videoPackages.clear();
        _audioPackages.clear();
    }

    private static BufferPackage take(TreeMap<Integer, BufferPackage> packages) {
        Map.Entry<Integer, BufferPackage> first = packages.pollFirstEntry();
        return first == null ? null : first.getValue();
    }
}
