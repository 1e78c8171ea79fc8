package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/**
 * Module that can change Glide's options and register components.
 */
@Deprecated
public interface GlideConfigModule {
    /**
     * Receives the builder before Glide is built, so options set here apply to it.
     */
    void applyOptions(Context context, GlideBuilder builder);

    /**
     * Called with the built Glide and its registry to add components.
     */
    void registerComponents(Context context, Glide glide, Registry registry);
}
