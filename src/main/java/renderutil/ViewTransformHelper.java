package renderutil;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

/**
 * Fits the game picture (video size, turned by the render rotation) into its view, keeping the
 * picture's aspect: the measured size of a render view, or the transform of a texture view.
 */
public final class ViewTransformHelper {
    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;
    private int rotation;

    /** The picture's size, as the decoder gives it. */
    public void setSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** The view's size; true when it changed. */
    public boolean updateSize(int width, int height) {
        if (viewWidth == width && viewHeight == height) {
            return false;
        }
        viewWidth = width;
        viewHeight = height;
        return true;
    }

    /** 0, 90, 180 or 270 degrees; true when it changed. */
    public boolean setRotation(int degrees) {
        if (rotation == degrees) {
            return false;
        }
        rotation = degrees;
        return true;
    }

    public int getRotation() {
        return rotation;
    }

    private boolean swapped() {
        return rotation % 180 != 0;
    }

    /** The largest size with the picture's aspect inside the given specs; the specs' size while the picture is unknown. */
    public Point measure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return new Point(maxWidth, maxHeight);
        }
        int w = swapped() ? videoHeight : videoWidth;
        int h = swapped() ? videoWidth : videoHeight;
        if ((long) maxWidth * h > (long) maxHeight * w) {
            return new Point(maxHeight * w / h, maxHeight);
        }
        return new Point(maxWidth, maxWidth * h / w);
    }

    /** Scales and turns the view's content about its centre so the picture fits it; null while a size is unknown. */
    public Matrix getTransformMatrix() {
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        Point fit = measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
        float cx = viewWidth / 2f;
        float cy = viewHeight / 2f;
        Matrix matrix = new Matrix();
        if (swapped()) {
            // The content is drawn stretched over the view; turned, its sides trade places.
            matrix.postScale(fit.y / (float) viewWidth, fit.x / (float) viewHeight, cx, cy);
        } else {
            matrix.postScale(fit.x / (float) viewWidth, fit.y / (float) viewHeight, cx, cy);
        }
        matrix.postRotate(rotation, cx, cy);
        return matrix;
    }
}
