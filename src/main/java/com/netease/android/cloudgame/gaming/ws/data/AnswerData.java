/*
 * Wraps a local SDP answer as an outgoing "answer" message whose data object holds the sdp. It is
 * built without an id, so the id key is left out.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

public class AnswerData extends Data {

    private final String sdp;

    public AnswerData(String sdp) {
        this.sdp = sdp;
    }

    @NonNull
    @Override
    public String toString() {
        return getObject(Data.SDP, sdp).toString();
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.ANSWER;
    }
}
