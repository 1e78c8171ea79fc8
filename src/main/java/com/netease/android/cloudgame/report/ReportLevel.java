package com.netease.android.cloudgame.report;

/** Urgency of a report record; stored by ordinal. */
public enum ReportLevel {
    URGENT,
}
