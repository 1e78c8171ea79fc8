package com.netease.android.cloudgame.report;

/** Kind of a report record; stored by ordinal. */
public enum Type {
    clientError,
    personalReport,
    sigmaBehaviour,
    sigmaNetworkStatus,
    user,
}
