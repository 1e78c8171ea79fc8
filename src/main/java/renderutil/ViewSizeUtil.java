package renderutil;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.TextureView;
import android.view.View;

/** Size and transform of a render view. */
public final class ViewSizeUtil {
    private ViewSizeUtil() {
    }

    public static Point getRenderSize(View view) {
        return new Point(view.getWidth(), view.getHeight());
    }

    /** A texture view takes the matrix as it is; other views take its scale and translation. */
    public static void setTransform(View view, Matrix transform) {
        if (view instanceof TextureView) {
            ((TextureView) view).setTransform(transform);
            return;
        }
        float[] values = new float[9];
        (transform == null ? new Matrix() : transform).getValues(values);
        view.setScaleX(values[Matrix.MSCALE_X]);
        view.setScaleY(values[Matrix.MSCALE_Y]);
        view.setTranslationX(values[Matrix.MTRANS_X]);
        view.setTranslationY(values[Matrix.MTRANS_Y]);
    }
}
