// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a video source fed by a capturer.
package org.webrtcncg;

public class VideoSource extends MediaSource {
    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }
    };

    /** getCapturerObserver */
    public CapturerObserver m() {
        return observer;
    }
}
