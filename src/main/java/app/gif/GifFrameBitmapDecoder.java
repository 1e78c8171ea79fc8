package app.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Decodes one frame per call, taking whatever getNextFrame returns. The width, height and options
 * arguments are ignored.
 */
public final class GifFrameBitmapDecoder implements ResourceDecoder<s2.a_2, Bitmap> {
   private final v2.e_2 decoder;

   public GifFrameBitmapDecoder(v2.e_2 decoder) {
      this.decoder = decoder;
   }

   @Override
   public Resource<Bitmap> decode(s2.a_2 gifDecoder, int width, int height, t2.d_2 options) {
      return BitmapResource.obtain(gifDecoder.getNextFrame(), this.decoder);
   }

   @Override
   public boolean handles(s2.a_2 gifDecoder, t2.d_2 options) {
      // Accepts every source with no check.
      return true;
   }
}
