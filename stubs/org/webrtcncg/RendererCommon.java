// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): helpers shared by the video renderers.
package org.webrtcncg;

import android.graphics.Matrix;

public final class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    private RendererCommon() {
    }

    /** Converts a column-major 4x4 texture matrix into an android.graphics.Matrix. */
    public static Matrix c(float[] matrix4x4) {
        float[] values = {
                matrix4x4[0], matrix4x4[4], matrix4x4[12],
                matrix4x4[1], matrix4x4[5], matrix4x4[13],
                matrix4x4[3], matrix4x4[7], matrix4x4[15]};
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }
}
