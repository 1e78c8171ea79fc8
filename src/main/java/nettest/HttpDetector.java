/*
 * Measures HTTP latency to the target with five GET requests sent one after another. Each success
 * is reported as progress, and their mean becomes the finish value. The first non-200 response,
 * exception or cancellation ends the run with a single error report and no average.
 */
package nettest;

import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDetector extends NetworkDetector {

    HttpDetector(String target, DetectListener listener) {
        super(target, listener);
    }

    @Override
    public final void run() {
        if (!isCancelled()) {
            // 发起5次请求
            long totalTime = 0L;
            for (int i = 0; i < 5; i++) {
                HttpURLConnection conn = null;
                try {
                    // Timing starts before the URL is parsed and ends once the response code is
                    // read, so it covers connection setup but not the body.
                    long start = SystemClock.elapsedRealtime();
                    URL url = new URL(getTarget());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(3 * 1000);               //设置读取超时为3秒
                    conn.setConnectTimeout(3 * 1000);            //设置连接网络超时为3秒
                    conn.connect();
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        long costTime = SystemClock.elapsedRealtime() - start;
                        totalTime += costTime;
                        this.reportProgress(costTime, i);
                    } else {
                        this.reportError(new IOException("server is not enable"));
                        return;
                    }
                } catch (Exception e) {
                    this.reportError(e);
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // 间隔一段时间再试
                if (this.waitOrCancel()) {
                    return;
                }
            }
            // Reached only when all five requests succeed; integer division, e.g. 120 + 80 + 100 +
            // 90 + 110 = 500 ms gives 100.
            totalTime /= 5L;
            reportFinish(totalTime);
        }
    }
}
