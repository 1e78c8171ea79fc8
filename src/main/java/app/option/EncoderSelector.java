/*
 * Glide resource encoder over Resource<T> that also reports, based on the given Options, which
 * EncodeStrategy to use.
 */
package app.option;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

public interface EncoderSelector<T> extends ResourceEncoder<Resource<T>> {

    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
