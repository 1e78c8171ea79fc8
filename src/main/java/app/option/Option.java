/*
 * A named, typed setting with a default value and an Updater that writes the setting into a
 * MessageDigest. Identity rests on the key string alone; equals and hashCode ignore the value and
 * the updater. The disk and memory factories both use an updater that does nothing, so their
 * options leave a digest untouched. The of factory takes a custom updater.
 */
package app.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

public final class Option<T> {

    private static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
        @Override
        public void update(@NonNull byte[] keyBytes, @NonNull Object value,
            @NonNull MessageDigest messageDigest) {

        }
    };
    private final T value;
    private final String key;
    private final Updater<T> updater;
    /**
     * UTF-8 bytes of key, filled in lazily. It is volatile so that a value written on one thread
     * is visible to others; a race only recomputes the same bytes.
     */
    private volatile byte[] keyBytes;

    private Option(String key, T value, Updater<T> updater) {
        // A null or empty key and a null updater are rejected here; value may be null.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    public static <T> Option<T> of(String key, T value, Updater<T> updater) {
        return new Option<>(key, value, updater);
    }

    private static <T> Updater<T> emptyUpdater() {
        // One shared no-op instance serves every type. The cast is unchecked, and the updater
        // never reads its value.
        return (Updater<T>) EMPTY_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    /**
     * The default value is null.
     */
    public static <T> Option<T> disk(String key) {
        return new Option<>(key, null, emptyUpdater());
    }

    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key, defaultValue, emptyUpdater());
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Only the keys are compared, so memory("k", 1) equals memory("k", 2).
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "'}";
    }

    public void update(@NonNull T value, @NonNull MessageDigest digest) {
        // Delegates using the cached key bytes, which are computed on first use.
        updater.update(getKeyBytes(), value, digest);
    }

    public interface Updater<T> {
        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest digest);
    }
}
