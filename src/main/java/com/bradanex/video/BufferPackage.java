package com.bradanex.video;

import okio.ByteString;

/**
 * One live package as it came from the WebSocket: 12-byte header, then the payload.
 */
public class BufferPackage {
    private final ByteString _buffer;

    public BufferPackage(ByteString buffer) {
        _buffer = buffer;
    }

    public ByteString getBuffer() {
        return _buffer;
    }
}
