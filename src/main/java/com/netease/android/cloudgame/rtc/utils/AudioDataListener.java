/*
 * Callback contract for decoded audio: onFormat describes the stream format and attributes, and
 * onBuffer receives raw sample bytes.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.media.AudioAttributes;

import java.nio.ByteBuffer;

public interface AudioDataListener {

    void onFormat(int sampleRate, int channelCount, int encoding, int bytesPerSample, AudioAttributes attributes);

    boolean onBuffer(ByteBuffer buffer);

}
