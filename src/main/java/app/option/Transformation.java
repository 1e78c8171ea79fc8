/*
 * Key that also transforms a Resource<T> to a target width and height, given a Context.
 */
package app.option;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key {

    Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth,
        int outHeight);
}
