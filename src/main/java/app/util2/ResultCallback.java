package app.util2;

import java.util.Map;

import nettest.UdpTestResult;

public interface ResultCallback {
   void onResult(Map<String, UdpTestResult> results, Throwable error);

   // Bridge for the default argument of onResult: bit 2 of the mask leaves the error out.
   final class ResultCallbackDefaults {
      public static void onResult(ResultCallback callback, Map results, Throwable error, int mask, Object marker) {
         // A non-null marker means a super call, which this bridge rejects outright.
         if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onResult");
         } else {
            if ((mask & 2) != 0) {
               error = null;
            }

            // With bit 2 clear, the caller's error is forwarded unchanged.
            callback.onResult(results, error);
         }
      }
   }
}
