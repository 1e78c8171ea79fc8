/*
 * Holds a timeout in milliseconds, set to 3000 and exposed read-only.
 */
package app.util2;

public final class TimeoutConfig {

   private int timeoutMillis = 3000;

   public final int getTimeoutMillis() {
      return this.timeoutMillis;
   }
}
