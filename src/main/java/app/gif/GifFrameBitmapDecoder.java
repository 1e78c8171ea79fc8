/*
 * Glide decoder that turns a GifDecoder into a Bitmap by taking its next frame and wrapping it in
 * a BitmapResource tied to the held BitmapPool, so the frame bitmap goes back to that pool when
 * the resource is recycled.
 */
package app.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class GifFrameBitmapDecoder implements ResourceDecoder<com.bumptech.glide.gifdecoder.GifDecoder, Bitmap> {
   private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool decoder;

   public GifFrameBitmapDecoder(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool decoder) {
      this.decoder = decoder;
   }

   @Override
   public Resource<Bitmap> decode(com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, int width, int height, com.bumptech.glide.load.Options options) {
      return BitmapResource.obtain(gifDecoder.getNextFrame(), this.decoder);
   }

   @Override
   public boolean handles(com.bumptech.glide.gifdecoder.GifDecoder gifDecoder, com.bumptech.glide.load.Options options) {
      // Accepts every GifDecoder whatever the options.
      return true;
   }
}
