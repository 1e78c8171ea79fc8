/*
 * Callback contract that receives a single int progress value.
 */
package app.util2;

public interface ProgressListener {

   void onProgress(int progress);
}
