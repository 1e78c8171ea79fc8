package com.netease.android.cloudgame.plugin.profit.data;

/** The state of a cash exchange: waiting for review, being paid, paid, refused, or failed. */
public enum TransferStatus {
    await_audit,
    processing,
    success,
    rejected,
    failed
}
