// Stand-in for the maker's UpgradeKv library: the run level it started with and the one in force.
package com.netease.upgradekv;

public final class UpgradeLog {
    private static final RunLevel initRunLevel = RunLevel.TRANSPARENCY;
    private static volatile RunLevel finalRunLevel = initRunLevel;

    private UpgradeLog() {
    }

    public static RunLevel getInitRunLevel() {
        return initRunLevel;
    }

    public static RunLevel getFinalRunLevel() {
        return finalRunLevel;
    }

    public static void setRunLevel(RunLevel level) {
        finalRunLevel = level;
    }
}
