package com.netease.android.cloudgame.plugin.export;

/** The app's scheduled jobs; a job's id is the hash of its name. */
public enum JobServiceId {
    Awake_Push_Service
}
