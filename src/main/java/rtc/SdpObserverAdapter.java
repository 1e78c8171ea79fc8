package rtc;

import org.webrtcncg.Logging;
import org.webrtcncg.SdpObserver;
import org.webrtcncg.SessionDescription;

/** Logs each step of an SDP operation under its name; subclasses act on the steps they need. */
public class SdpObserverAdapter implements SdpObserver {
    private static final String TAG = "SdpObserver";
    private final String name;

    public SdpObserverAdapter(String name) {
        this.name = name;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        Logging.d(TAG, name + " create success");
    }

    @Override
    public void onSetSuccess() {
        Logging.d(TAG, name + " set success");
    }

    @Override
    public void onCreateFailure(String error) {
        Logging.e(TAG, name + " create failure: " + error, null);
    }

    @Override
    public void onSetFailure(String error) {
        Logging.e(TAG, name + " set failure: " + error, null);
    }
}
