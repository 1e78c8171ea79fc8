/*
 * Mutable holder pairing a TaskRunner and a LogSink; both fields stay null until their setters are
 * called.
 */
package app.util2;

public final class LogConfig {

   private TaskRunner runner;
   private LogSink logger;

   public final TaskRunner getRunner() {
      return this.runner;
   }

   public final LogSink getLogger() {
      return this.logger;
   }

   public final void setRunner(TaskRunner runner) {
      this.runner = runner;
   }

   public final void setLogger(LogSink logger) {
      this.logger = logger;
   }
}
