/*
 * Queues report records for storage in a local database on a dedicated background thread. The
 * constructor starts the thread and builds a handler on its looper. Each public report method
 * wraps the content, a type ordinal and a level ordinal in a ReportData and posts it, and the
 * handler inserts the records one at a time in the order they were posted.
 */
package com.netease.android.cloudgame.plugin.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.android.cloudgame.report.ReportLevel;
import com.netease.android.cloudgame.report.Type;

import logging.Logger;

import app.report2.ReportData;
import com.netease.android.cloudgame.db.ReportDataBase;

public final class ReportProducer {

    public enum Msg {
        InsertReportData,
    }

    private final String tag = "ReportProducer";
    private final HandlerThread handlerThread;
    private final Handler handler;

    public ReportProducer() {
        handlerThread = new HandlerThread("ReportProducer");
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler below
        // is bound to that thread.
        Looper looper = handlerThread.getLooper();

        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == Msg.InsertReportData.ordinal()) {
                        // Messages carrying anything but a ReportData are dropped silently.
                        ReportData data = msg.obj instanceof ReportData ? (ReportData) msg.obj : null;
                        if (data == null) {
                            return;
                        }

                        ReportDataBase.Companion.getInstance().getReportDao().insert(data);
                    }

                } catch (Exception e) {
                    // Insert failures are logged and swallowed so one bad record does not end the
                    // handler thread.
                    Logger.error(tag, e);
                }
            }
        };
    }

    public final void reportClientError(String content) {
        // Type and level are stored as enum ordinals, so reordering Type or ReportLevel changes
        // what already stored values mean.
        handler.sendMessage(Message.obtain(handler, Msg.InsertReportData.ordinal(),
                new ReportData(Type.clientError.ordinal(), ReportLevel.URGENT.ordinal(),
                        content)));
    }

    public final void reportPersonal(String content) {
        handler.sendMessage(Message.obtain(handler, Msg.InsertReportData.ordinal(),
                new ReportData(Type.personalReport.ordinal(), ReportLevel.URGENT.ordinal(),
                        content)));
    }

    /**
     * Only this method and reportUser take the level from the caller; the other three always use
     * URGENT.
     */
    public final void reportBehaviour(ReportLevel level, String content) {
        handler.sendMessage(Message.obtain(handler, Msg.InsertReportData.ordinal(),
                new ReportData(Type.sigmaBehaviour.ordinal(), level.ordinal(), content)));
    }

    public final void reportNetworkStatus(String content) {
        handler.sendMessage(Message.obtain(handler, Msg.InsertReportData.ordinal(),
                new ReportData(Type.sigmaNetworkStatus.ordinal(), ReportLevel.URGENT.ordinal(),
                        content)));
    }

    public final void reportUser(ReportLevel level, String content) {
        handler.sendMessage(Message.obtain(handler, Msg.InsertReportData.ordinal(),
                new ReportData(Type.user.ordinal(), level.ordinal(), content)));
    }
}
