package start;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;

/**
 * FileObserver for the tests (robolectric.properties): watches nothing. Robolectric's own shadow
 * opens an inotify instance for each observer and never closes it; every app start (Sentry's outbox
 * observer) kept one until the test JVM ended, and the machine allows 128.
 */
@Implements(FileObserver.class)
public class QuietFileObserver {
    @Implementation
    protected void __constructor__(String path, int mask) {
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
    }

    @Implementation
    protected void startWatching() {
    }

    @Implementation
    protected void stopWatching() {
    }
}
