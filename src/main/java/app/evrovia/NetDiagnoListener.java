/*
 * Callbacks that report an update message, and a finish message with an untyped list of details.
 */
package app.evrovia;

import java.util.List;

public interface NetDiagnoListener {
   void OnNetDiagnoFinished(String message, List details);

   void OnNetDiagnoUpdated(String message);
}
