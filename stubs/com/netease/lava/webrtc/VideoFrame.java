// Stand-in for the maker's RTC SDK (NERtc): one decoded video frame handed to a video view.
package com.netease.lava.webrtc;

public class VideoFrame {
}
