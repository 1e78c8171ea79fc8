// Stand-in for the maker's RTC SDK (NERtc): engine options given to init.
package com.netease.lava.nertc.sdk;

public class NERtcOption {
    public int logLevel;
    public String logDir;
}
