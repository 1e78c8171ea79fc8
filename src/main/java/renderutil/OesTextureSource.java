package renderutil;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The external (OES) texture the decoder renders its frames into on the GPU paths, made on the
 * first frame on the decoding thread's GL context. remainTask: keep the texture between sessions
 * (mobile games reuse it).
 */
public final class OesTextureSource {
    private final boolean remainTask;
    private int textureId = 0;

    public OesTextureSource(boolean remainTask) {
        this.remainTask = remainTask;
    }

    public int getOesTextureId() {
        if (textureId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        }
        return textureId;
    }

}
