/*
 * Callback contract for reporting a named exception together with a time value.
 */
package app.util2;

public interface ErrorReporter {

   void reportError(String name, long time, Exception exception);
}
