/*
 * Map of Option-to-value pairs that acts as a Key. get falls back to the option's default, and set
 * stores a value and returns this for chaining. updateDigest feeds every stored pair through that
 * option's updater.
 */
package app.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
    /**
     * Keyed by Option, and options are equal when their key strings match, so setting two options
     * with the same name replaces the earlier value.
     */
    private final SimpleArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    /**
     * Binds the wildcard to T so the stored Object can be passed to Option.update; the cast is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> void applyUpdate(@NonNull Option<T> option, @NonNull Object o,
        @NonNull MessageDigest digest) {
        option.update((T) o, digest);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Pairs are digested in the map's iteration order.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);

            applyUpdate(key, value, messageDigest);
        }
    }

    public <T> T get(@NonNull Option<T> option) {
        // An option that was never set yields its default, so memory("q", 90) returns 90 until a
        // value is set.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(@NonNull Options other) {
        // Copies in the other map's entries; keys already present take the other map's values.
        values.putAll(other.values);
    }

    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Equal when both hold the same option keys mapped to equal values.
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + "}";
    }
}
