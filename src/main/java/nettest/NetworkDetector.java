/*
 * Base for latency probes that run as a Runnable. create picks the ICMP detector when ICMP is
 * requested on Lollipop or later, and the HTTP detector otherwise. Subclasses send results through
 * the report methods to an optional DetectListener: progress for each attempt, then onFinish with
 * either an average and a null exception, or a fixed 3000 ms and the exception. cancel may be
 * called from another thread, and the running probe sees it at its next isCancelled check.
 */
package nettest;

import android.net.Network;
import android.os.Build;

import com.netease.android.cloudgame.networktest.TestType;

import app.util2.Executors;

public abstract class NetworkDetector implements Runnable {

    private final String target;
    private final DetectListener listener;
    private Network network = null;
    private volatile boolean cancelled = false;

    NetworkDetector(String target, DetectListener listener) {
        this.target = target;
        this.listener = listener;
    }

    public static NetworkDetector create(TestType type, String target, DetectListener listener) {

        if (TestType.ICMP.equals(type) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new IcmpDetector(target, listener);
        } else {
            return new HttpDetector(target, listener);
        }
    }

    public final void cancel() {
        cancelled = true;
    }

    /**
     * A true result also sends a "User cancel" error to the listener, so callers return right
     * after it, and every later check reports again.
     */
    final boolean isCancelled() {
        if (cancelled) {
            reportError(new Exception("User cancel"));
        }
        return cancelled;
    }

    final Network getNetwork() {
        return network;
    }

    final String getTarget() {
        return target;
    }

    final void reportFinish(long costTime) {
        if (listener != null) {
            listener.onFinish(target, costTime, null);
        }

        Executors.log(4, "finish detect", target);
    }

    final void reportError(Exception e) {
        if (listener != null) {
            listener.onFinish(target, 3000L, e);
        }
    }


    final void reportProgress(long costTime, int count) {
        if (listener != null) {
            listener.onProgress(target, costTime, count);
        }
    }

    /**
     * Pauses 150 ms between attempts and checks cancellation both before and after the pause; an
     * interrupt only ends the sleep early. Returns true when the caller should stop.
     */
    final boolean waitOrCancel() {
        if (isCancelled()) {
            return true;
        }

        try {
            // 间隔150毫秒再试
            Thread.sleep(150L);
        } catch (InterruptedException e) {
        }
        return isCancelled();
    }

    public interface DetectListener {

        void onProgress(String target, long costTime, int count);

        void onFinish(String target, long avgCostTime, Exception e);
    }
}
