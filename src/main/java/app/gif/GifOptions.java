package app.gif;

import com.bumptech.glide.load.DecodeFormat;

public final class GifOptions {
   /**
    * DISABLE_ANIMATION defaults to false. StreamGifDecoder refuses GIF input whenever it is true,
    * so other decoders take it.
    */
   public static final t2.c_2<DecodeFormat> DECODE_FORMAT = t2.c_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
   public static final t2.c_2<Boolean> DISABLE_ANIMATION = t2.c_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.valueOf(false));
}
