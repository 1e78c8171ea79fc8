package com.netease.android.cloudgame.plugin.export.interfaces;

import android.content.Context;

import app.res2.BaseCallback;

public interface IPluginLink extends BaseCallback {

    /**
     * 多种应用深链协议支持不同协议
     */
    public enum SCHEME {
        /**
         * Each constant holds only the bare scheme name, with no "://". Code that builds a link
         * from getScheme must add the separator itself.
         */
        COMPAT_LINK_SCHEME("cloudgaming"),
        DEEP_LINK_SCHEME("cg163"),
        OUTER_LINK_SCHEME("cloudgame");

        private final String scheme;

        SCHEME(String scheme) {
            this.scheme = scheme;
        }

        public final String getScheme() {
            return scheme;
        }
    }

    /**
     * 打开link
     *
     * @param context context in which to start
     * @param link    link to open
     */
    void openLink(Context context, String link);

    /**
     * app内link处理
     */
    public interface PluginLinkHandler {
        /**
         * link处理
         *
         * @param context context in which to start
         * @param link    link to handle
         */
        void handleLink(Context context, String link);
    }
}
