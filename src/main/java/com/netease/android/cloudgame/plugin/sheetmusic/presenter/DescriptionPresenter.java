/*
 * Builds a panel page that shows a banner's title and its popup HTML as scrollable rich text. The
 * HTML is converted to spans with a helper bound to the text view and a custom tag handler. The
 * result is placed in the view, then made link-clickable with the link color and a
 * DescriptionLinkListener.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import android.content.Context;
import android.view.LayoutInflater;

import app.sheetmusic.binding.ScrollTextBinding;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import androidx.core.text.HtmlCompat;

import richtext.HtmlTagHandler;
import linktext.LinkTextHelper;
import richtext.TextViewSpanHelper;

import plugin.sheetmusic.model.BannerItem;

import sheetmusic.PluginColorRes;

public final class DescriptionPresenter extends BaseSquarePanelPagePresenter {

    public DescriptionPresenter(Context context, BannerItem item) {
        super(context);
        binding = ScrollTextBinding.inflate(LayoutInflater.from(context));
        setText(item.getTitle());
        setContentView(binding.getRoot());

        String popupContent = item.getPopupContent();
        // A null popup content becomes an empty string, so an item without popup content shows an
        // empty body.
        CharSequence spanned = HtmlCompat.fromHtml(
                popupContent == null ? "" : popupContent,
                63,
                new TextViewSpanHelper(binding.textView),
                new HtmlTagHandler()
        );

        binding.textView.setText(spanned);
        LinkTextHelper.linkify(
                binding.textView,
                true,
                ExtFunctionsKt.getColor2(PluginColorRes.link_text, context),
                new DescriptionLinkListener(context)
        );
    }

    private final ScrollTextBinding binding;
}
