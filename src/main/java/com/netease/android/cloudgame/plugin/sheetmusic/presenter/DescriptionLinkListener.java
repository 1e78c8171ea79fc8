/*
 * Opens links clicked in description text through the plugin link service, using the context given
 * at construction.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import android.content.Context;
import android.view.View;

import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;

import linktext.LinkTextHelper;

public final class DescriptionLinkListener implements LinkTextHelper.LinkClickListener {
    DescriptionLinkListener(Context context) {
        this.context = context;
    }

    final Context context;

    @Override
    public void onLinkClick(View v, String pUrl) {
        // Null or empty URLs are ignored; otherwise the service is looked up again on every click.
        if (!(pUrl == null || pUrl.length() == 0))
            ServiceLocator.getService(IPluginLink.class).openLink(context, pUrl);
    }
}
