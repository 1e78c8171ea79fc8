// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a video frame held in a GPU texture.
package org.webrtcncg;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    private final Runnable releaseCallback;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix, Handler toI420Handler,
                             Object yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.releaseCallback = releaseCallback;
    }
}
