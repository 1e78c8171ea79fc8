/*
 * Cache-key contract: a key contributes bytes to a MessageDigest and defines equals and hashCode.
 * A shared UTF-8 charset is provided for encoding strings.
 */
package app.option;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(@NonNull MessageDigest messageDigest);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
