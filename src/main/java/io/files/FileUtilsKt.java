/*
 * Exposes static file helpers that forward each call unchanged to FileUtilsBase and return its
 * result.
 */
package io.files;

import java.io.File;
import java.io.IOException;

public final class FileUtilsKt extends FileUtilsBase {
    /**
     * All six arguments, including mask and marker, pass through as given, and any IOException
     * propagates from the base call.
     */
    public static File copyRecursively$default(File file, File target, boolean overwrite, int bufferSize, int mask, Object marker) throws IOException {
        return FileUtilsBase.copyRecursively$default(file, target, overwrite, bufferSize, mask, marker);
    }

    public static boolean deleteRecursively(File file) {
        return FileUtilsBase.deleteRecursively(file);
    }

    public static String readText(File file) {
        return FileUtilsBase.readText(file);
    }

    public static String nameWithoutExtension(File file) {
        return FileUtilsBase.nameWithoutExtension(file);
    }
}
