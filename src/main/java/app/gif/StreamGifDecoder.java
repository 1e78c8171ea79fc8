/*
 * Glide decoder that accepts a GIF InputStream, reads all of it into a byte array and passes the
 * wrapped bytes to a ByteBuffer GifDrawable decoder. handles is consulted first: it sniffs the
 * header with the given parsers and array pool, and it refuses the stream when animation is
 * disabled in the options. decode returns null when reading fails.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
   private final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
   private final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool;
   private final List<ImageHeaderParser> parsers;

   public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool) {
      this.parsers = parsers;
      this.byteBufferDecoder = byteBufferDecoder;
      this.arrayPool = arrayPool;
   }

   /**
    * Copies in 16 KiB chunks until read returns -1; for example, a 40,000 byte stream may arrive
    * as 16384, 16384 and 7232 bytes before -1. The whole GIF is held in memory at once.
    */
   private static byte[] readStream(InputStream stream) {
      ByteArrayOutputStream output = new ByteArrayOutputStream(16384);

      byte[] result;
      try {
         byte[] buffer = new byte[16384];

         while(true) {
            int read = stream.read(buffer);
            if (read == -1) {
               break;
            }

            output.write(buffer, 0, read);
         }

         output.flush();
      } catch (IOException e) {
         // Priority 5 is Log.WARN. The failure is only logged, and null tells decode to give up.
         if (Log.isLoggable("StreamGifDecoder", 5)) {
            Log.w("StreamGifDecoder", "Error reading data from stream", e);
         }

         result = null;
         return result;
      }

      result = output.toByteArray();
      return result;
   }

   @Override
   public Resource<GifDrawable> decode(InputStream stream, int width, int height, com.bumptech.glide.load.Options options) throws IOException {
      byte[] data = readStream(stream);
      Resource<GifDrawable> result;
      if (data == null) {
         result = null;
      } else {
         result = this.byteBufferDecoder.decode(ByteBuffer.wrap(data), width, height, options);
      }

      return result;
   }

   @Override
   public boolean handles(InputStream stream, com.bumptech.glide.load.Options options) throws IOException {
      boolean handled;
      // The option is checked first, so with animation disabled the header is never read.
      if (!options.get(GifOptions.DISABLE_ANIMATION).booleanValue() && ImageHeaderParserUtils.getType(this.parsers, stream, this.arrayPool) == ImageHeaderParser.ImageType.GIF) {
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
