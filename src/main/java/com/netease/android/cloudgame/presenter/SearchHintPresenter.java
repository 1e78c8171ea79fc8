/*
 * Rotates search hint keywords in a TextView. onAttach requests hints from the search service, and
 * if they arrive while attached, a main-looper message with what 0 starts the cycle. Each message
 * takes its index from arg1, shows that hint, reports every keyword the first time it appears, and
 * reposts itself with arg1 + 1 after switchInterval. onSwitchOut and onDetach cancel pending
 * messages, and onSwitchIn restarts the cycle.
 */
package com.netease.android.cloudgame.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import logging.Logger;
import app.report.ReportServiceHolder;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.api.search.interfaces.ISearchService;
import com.netease.android.cloudgame.api.search.model.SearchKeywordHintsResponse.KeywordHint;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * 搜索提示词控制，切换显示搜索提示词
 */
public final class SearchHintPresenter extends AbstractViewPresenter {
    private final TextView hintView;
    private final String tag = "SearchHintPresenter";
    private final long switchInterval = 3000L;
    /**
     * -1 means nothing has been shown yet, and currentHint returns null until a message sets the
     * index.
     */
    private int hintIndex = -1;
    private List<KeywordHint> hints = new ArrayList<>();
    /**
     * Keywords already reported; a repeat of one is not reported again.
     */
    private Set<String> shownKeywords = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hintIndex = msg.arg1;
                KeywordHint hint = currentHint();
                // With no hint available the chain stops without reposting, until the next
                // onSwitchIn or hint fetch sends a new message.
                if (hint != null) {
                    String keyword = hint.getDisplayKeyword();
                    hintView.setText(keyword);
                    if (!(keyword == null || keyword.length() == 0) && !shownKeywords.contains(keyword)) {
                        shownKeywords.add(keyword);
                        ReportServiceHolder.INSTANCE.getService()
                                .report("cgsearch_default_show",
                                        MapsKt.mapOf(TuplesKt.to("query", keyword))
                                );
                    }
                    Logger.debug(tag, "show hint: " + hintIndex + ", " + hint);
                    // Copies the message, because the handled one is recycled once handleMessage
                    // returns.
                    Message send = Message.obtain(msg);
                    send.arg1 += 1;
                    sendMessageDelayed(send, switchInterval);
                }
            }
        }
    };

    public SearchHintPresenter(LifecycleOwner lifecycleOwner, TextView view) {
        super(lifecycleOwner, view);
        hintView = view;
    }

    public final KeywordHint currentHint() {
        if (hintIndex >= 0 && hints.size() > 0) {
            // The index wraps by modulo; for example, index 7 with 3 hints shows hint 1, so arg1
            // keeps climbing.
            return hints.get(hintIndex % hints.size());
        }
        return null;
    }

    public final TextView getHintView() {
        return hintView;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        Logger.debug(tag, "on attach");
        ((ISearchService) ServiceLocator.getService("search", ISearchService.class)).requestKeywordHints(r -> {
            // Fills the same list in place, so a running cycle uses the new hints on its next
            // message.
            hints.clear();
            for (KeywordHint hint : r.getHints()) {
                hints.add(hint);
            }
            if (isAttached()) {
                handler.sendMessage(Message.obtain(null, 0, 0, 0));
            }
        }, (code, msg) -> Logger.error(tag, "get search keyword hits error:", code, msg));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(tag, "on detach");
        handler.removeCallbacksAndMessages(null);
    }

    public final void onSwitchIn() {
        Logger.debug(tag, "on switch in");
        // Clears any pending message first so that two rotation chains never run at once.
        handler.removeMessages(0);
        if (ExtFunctionsKt.isEmpty(hintView)) { // hint 没有显示时
            handler.sendMessage(Message.obtain(null, 0, 0, 0));
        } else { // 延迟切换
            // Keeps the visible hint for a full interval, then continues from the next index
            // instead of restarting at 0.
            handler.sendMessageDelayed(Message.obtain(null, 0, hintIndex + 1, 0), switchInterval);
        }
    }

    public final void onSwitchOut() {
        Logger.debug(tag, "on switch out");
        handler.removeMessages(0);
    }
}
