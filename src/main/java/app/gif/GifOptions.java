/*
 * Memory-only Glide options, kept out of disk cache keys, for the GIF decode format and for
 * turning animation off; StreamGifDecoder reads DISABLE_ANIMATION, whose default is false.
 */
package app.gif;

import com.bumptech.glide.load.DecodeFormat;

public final class GifOptions {
   public static final com.bumptech.glide.load.Option<DecodeFormat> DECODE_FORMAT = com.bumptech.glide.load.Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
   public static final com.bumptech.glide.load.Option<Boolean> DISABLE_ANIMATION = com.bumptech.glide.load.Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.valueOf(false));
}
