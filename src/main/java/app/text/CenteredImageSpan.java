/*
 * Image span that draws its drawable vertically centred on the text line instead of resting on the
 * baseline.
 */
package app.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    private static final Rect emptyBounds = new Rect();

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);

        // A drawable with empty bounds would draw nothing, so it is given its intrinsic size.
        if (drawable.getBounds().equals(emptyBounds)) {
            Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();

        // Centre the drawable vertically between the font's ascent and descent around the baseline
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Example: baseline y is 100, ascent -40, descent 10 and drawable height 30. Then
        // (10+100+100-40)/2 = 85, and 85 minus 15 gives 70, so the drawable spans 70 to 100 around
        // the text's middle at 85.
        int transY = (fm.descent + y + y + fm.ascent) / 2 - d.getBounds().bottom / 2;

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
