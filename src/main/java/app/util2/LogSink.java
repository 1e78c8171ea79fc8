/*
 * Contract for writing log output: an int level plus any number of arguments.
 */
package app.util2;

public interface LogSink {

   void write(int level, Object... args);
}
