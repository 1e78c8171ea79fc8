/*
 * Shows a detail screen reached through its router path, taking a title and an HTML body from the
 * launching intent's TITLE and DETAIL extras. The title goes into the action bar, and the body is
 * parsed into spans for a single text view. Links in the body are highlighted, and a tapped link
 * is handed to the link service resolved through ServiceLocator.
 */
package com.netease.android.cloudgame.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudpc.R;

import java.util.LinkedHashMap;

import linktext.LinkTextHelper;
import richtext.HtmlTagHandler;
import richtext.TextViewSpanHelper;

import logging.Logger;

import app.res2.ServiceLocator;

@Route(path = "/app/NormalDetailActivity")
public final class NormalDetailActivity extends BaseActivity {
    private final String tag;

    public NormalDetailActivity() {
        tag = "NormalDetailActivity";
        new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.normal_detail_activity);
        // Both extras may be missing, and a null intent is treated the same as absent extras; null
        // values are replaced with empty strings below.
        String title = getIntent() == null ? null : getIntent().getStringExtra("TITLE");
        String detail = getIntent() == null ? null : getIntent().getStringExtra("DETAIL");
        Logger.info(this.tag, "title " + title + ", detail " + detail);
        EmptyStateViewHolder normalActionBar = getNormalActionBar();
        if (normalActionBar != null) {
            String titleText = "";
            if (title != null) {
                titleText = title;
            }
            normalActionBar.setMessage(titleText);
        }
        TextView textView = (TextView) findViewById(R.id.detail_tv);
        String detailHtml = "";
        if (detail != null) {
            detailHtml = detail;
        }
        // Flag 0 selects legacy HTML parsing. The span helper acts as the image getter bound to
        // this text view, and the tag handler receives tags the platform parser does not
        // recognise.
        textView.setText(HtmlCompat.fromHtml(detailHtml, 0, new TextViewSpanHelper(textView), new HtmlTagHandler()));
        // Linkify runs after the parsed HTML has been set, so it works on the final text; links
        // take the green color resolved from resources.
        LinkTextHelper.linkify(textView, false, ExtFunctionsKt.getColor2(R.color.cloud_game_green, textView.getContext()), new LinkTextHelper.LinkClickListener() {
            @Override
            public void onLinkClick(View view, String url) {
                Logger.info(tag, "onClick url " + url);
                // Null or blank URLs are dropped rather than passed to the link service.
                if (url == null || url.length() == 0) {
                    return;
                }
                ServiceLocator.get(IPluginLink.class).openLink(NormalDetailActivity.this, url);
            }
        });
    }
}
