/*
 * Enumerates sheet-music functions, each pairing a display name read from string resources with a
 * fixed key used in reports. The display name is resolved once, when the enum class initializes,
 * so it keeps whatever language was active at that moment.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.model;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import sheetmusic.PluginStringRes;

public enum SheetMusicFunc {

    UNDEFINED(ExtFunctionsKt.getString(PluginStringRes.func_undefined), "undefined"),
    /**
     * The report key for RECORD is composing, not record.
     */
    RECORD(ExtFunctionsKt.getString(PluginStringRes.func_record), "composing"),
    SCORE(ExtFunctionsKt.getString(PluginStringRes.func_score), "score"),
    MODE(ExtFunctionsKt.getString(PluginStringRes.func_mode), "mode"),
    EDIT(ExtFunctionsKt.getString(PluginStringRes.func_edit), "edit"),
    DELETE(ExtFunctionsKt.getString(PluginStringRes.func_delete), "delete"),
    SHARE(ExtFunctionsKt.getString(PluginStringRes.func_share), "share");

    private final String tipsName;
    private final String reportFrom;

    SheetMusicFunc(String tipsName, String from) {
        this.tipsName = tipsName;
        this.reportFrom = from;
    }

    public String getReportFrom() {
        return this.reportFrom;
    }

    public String getTipsName() {
        return tipsName;
    }

}
