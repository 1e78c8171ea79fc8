/*
 * Contract for running a Runnable task under a given name.
 */
package app.util2;

public interface TaskRunner {

   void execute(Runnable task, String name);
}
