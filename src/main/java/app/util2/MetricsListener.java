/*
 * Callback contract that receives a map of metric names to long values.
 */
package app.util2;

import java.util.Map;

public interface MetricsListener {

   void onMetrics(Map<String, Long> metrics);
}
