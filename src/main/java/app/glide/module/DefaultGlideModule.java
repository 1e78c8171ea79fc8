package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Base module for registering components; registers nothing by default.
 */
public abstract class DefaultGlideModule {

    /**
     * Empty by default; subclasses override only to add components.
     */
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
