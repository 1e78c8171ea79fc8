package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A message sent on the push channel: {"id": ..., "op": ...}. The id is unique in this process, and
 * the server's result message carries it back to {@link #callback}.
 */
public class PushRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public final String id;
    public final String op;
    public Function1<ResponseResult, Unit> callback;

    public PushRequest(String op) {
        this(op, null);
    }

    public PushRequest(String op, Function1<ResponseResult, Unit> callback) {
        this.id = "msg_" + NEXT_ID.incrementAndGet();
        this.op = op;
        this.callback = callback;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("id", id).put("op", op).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
