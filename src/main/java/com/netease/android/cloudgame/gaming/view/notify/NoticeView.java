/*
 * Displays one in-game notice at a time inside a container view and queues or drops the rest.
 * Callers build a NoticeBuilder, and publish posts it to the global event bus. show decides
 * whether the builder is displayed now, queued in pending or dropped, then fills the title,
 * content and two buttons. It also wires click handlers that first call showNext and then the
 * builder's own listener. currentNotice and the container's visibility together record what is on
 * screen, and showNext clears both before showing the oldest queued builder.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.event.EventBuses;

import app.activityresult.ApplicationHolder;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;

import java.util.ArrayList;

public final class NoticeView {

    private View container;
    private TextView titleView, contentView;
    private Button primaryButton, secondaryButton;

    /**
     * The builder currently on screen, or null after showNext; isShowing reads its priority.
     */
    private NoticeBuilder currentNotice;
    /**
     * FIFO queue of normal-priority builders that arrived while another notice was visible; a
     * high-priority notice that replaces one does not requeue it.
     */
    private final ArrayList<NoticeBuilder> pending;

    /* package */ NoticeView(View root) {
        container = root.findViewById(ViewIds.notice_container);
        container.setVisibility(View.GONE);
        titleView = root.findViewById(ViewIds.notice_title);
        contentView = root.findViewById(ViewIds.notice_content);
        secondaryButton = root.findViewById(ViewIds.notice_secondary);
        primaryButton = root.findViewById(ViewIds.notice_primary);
        pending = new ArrayList<>();
    }

    /**
     * The container is hidden before the queued builder is passed to show, so show sees nothing
     * visible and displays it at once instead of queueing it again.
     */
    private void showNext() {
        if (null != container) {
            container.setVisibility(View.GONE);
        }
        currentNotice = null;
        if (!pending.isEmpty()) {
            show(pending.remove(0));
        }
    }

    /* package */ final void show(NoticeBuilder builder) {
        // Builders with an empty title are dropped even if they carry a message, so a message-only
        // notice never reaches the screen.
        if (builder == null || NoticeBuilder.checkTitleEmpty(builder)) {
            return;
        }
        // isShowing is true only for a visible, attached high-priority notice, so anything
        // arriving during one is discarded, not queued.
        if (isShowing()) {
            return;
        }
        // Any notice still visible at this point is normal priority: a normal builder waits in
        // pending, and a high-priority one falls through and replaces it.
        if (container.getVisibility() == View.VISIBLE && !NoticeBuilder.getHighPriority(builder)) {
            pending.add(builder);
            return;
        }
        // This mutates the builder, filling in an OK label and a finish-activity listener for the
        // primary button when either is missing.
        NoticeBuilder.ensureDefaults(builder);
        currentNotice = builder;
        titleView.setText(NoticeBuilder.getTitle(builder));
        // The title line is shown only when both title and message are set; otherwise the single
        // text goes into the content line. Example: title "Lost connection" with a null message
        // gives a hidden title and the content "Lost connection".
        titleView.setVisibility(TextUtils.isEmpty(NoticeBuilder.getTitle(builder)) || TextUtils.isEmpty(NoticeBuilder.getMessage(builder)) ? View.GONE : View.VISIBLE);
        contentView.setText(TextUtils.isEmpty(NoticeBuilder.getMessage(builder)) ? NoticeBuilder.getTitle(builder) : NoticeBuilder.getMessage(builder));
        primaryButton.setText(NoticeBuilder.getPrimaryText(builder));
        secondaryButton.setText(NoticeBuilder.getSecondaryText(builder));
        secondaryButton.setVisibility(TextUtils.isEmpty(NoticeBuilder.getSecondaryText(builder)) ? View.GONE : View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
        // Listeners are replaced on every show, and each lambda captures its own builder, so a
        // click acts on the notice that set it.
        container.setOnClickListener(v -> onContainerClick(builder, v));
        secondaryButton.setOnClickListener(v -> onSecondaryClick(builder, v));
        primaryButton.setOnClickListener(v -> onPrimaryClick(builder, v));
    }

    /**
     * Taps on the container background dismiss only cancelable notices; only the seven-argument
     * constructor can set cancelable, and the other constructors leave it false.
     */
    private void onContainerClick(NoticeBuilder builder, View v) {
        if (NoticeBuilder.isCancelable(builder)) {
            showNext();
        }
    }

    private void onSecondaryClick(NoticeBuilder builder, View v) {
        // Because the notice is dismissed first, the next queued notice is already on screen when
        // the listener runs, and any notice the listener shows is judged against that state.
        showNext();
        if (NoticeBuilder.getSecondaryListener(builder) != null) {
            NoticeBuilder.getSecondaryListener(builder).onClick(v);
        }
    }

    private void onPrimaryClick(NoticeBuilder builder, View v) {
        showNext();
        if (NoticeBuilder.getPrimaryListener(builder) != null) {
            NoticeBuilder.getPrimaryListener(builder).onClick(v);
        }
    }

    /**
     * Only a high-priority notice counts as showing; a visible normal notice returns false here.
     */
    public final boolean isShowing() {
        return container != null
                && container.getVisibility() == View.VISIBLE
                && ViewCompat.isAttachedToWindow(container)
                && currentNotice != null
                && NoticeBuilder.getHighPriority(currentNotice);
    }

    public static final class NoticeBuilder {
        private CharSequence title;
        private CharSequence message;
        private CharSequence primaryText;
        private CharSequence secondaryText;
        private View.OnClickListener primaryListener;
        private View.OnClickListener secondaryListener;
        private boolean cancelable;
        // 高优先级: 可以覆盖正在显示的普通通知，被覆盖的通知将被丢弃；显示期间到来的其他通知被忽略
        // 普通优先级: 已有通知显示时加入待处理队列；否则立即显示
        private boolean highPriority;

        public NoticeBuilder() {
        }

        public NoticeBuilder(String title) {
            this(title, null);
        }

        /**
         * The resolved string becomes the title, not the message, and no primary listener is set.
         */
        public NoticeBuilder(int messageRes) {
            this(ApplicationHolder.getContext().getString(messageRes), null);
        }

        public NoticeBuilder(int messageRes, View.OnClickListener listener) {
            this(ApplicationHolder.getContext().getString(messageRes), listener);
        }

        public NoticeBuilder(CharSequence title, View.OnClickListener listener) {
            this(title, null, null, null, listener, null);
        }

        public NoticeBuilder(CharSequence title, CharSequence primaryText,
                             CharSequence message, CharSequence secondaryText,
                             View.OnClickListener primaryListener, View.OnClickListener secondaryListener) {
            this(title, primaryText, message, secondaryText, primaryListener, secondaryListener, false);
        }

        public NoticeBuilder(CharSequence title, CharSequence primaryText,
                             CharSequence message, CharSequence secondaryText,
                             View.OnClickListener primaryListener, View.OnClickListener secondaryListener,
                             boolean cancelable) {
            this.title = title;
            this.message = message;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.primaryListener = primaryListener;
            this.secondaryListener = secondaryListener;
            this.cancelable = cancelable;
            this.highPriority = false;
        }

        public final NoticeBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final NoticeBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public final NoticeBuilder setHighPriority() {
            this.highPriority = true;
            return this;
        }

        public final NoticeBuilder setPrimaryTextResWithListener(int res, View.OnClickListener l) {
            this.primaryText = ApplicationHolder.getContext().getString(res);
            this.primaryListener = l;
            return this;
        }

        public final NoticeBuilder setPrimaryTextWithListener(CharSequence text, View.OnClickListener l) {
            this.primaryText = text;
            this.primaryListener = l;
            return this;
        }

        public final NoticeBuilder setSecondaryTextRes(int res) {
            return setSecondaryTextResWithListener(res, null);
        }

        public final NoticeBuilder setSecondaryTextResWithListener(int res, View.OnClickListener l) {
            this.secondaryText = ApplicationHolder.getContext().getString(res);
            this.secondaryListener = l;
            return this;
        }

        public final NoticeBuilder setSecondaryText(CharSequence text) {
            return setSecondaryTextWithListener(text, null);
        }

        public final NoticeBuilder setSecondaryTextWithListener(CharSequence text, View.OnClickListener l) {
            this.secondaryText = text;
            this.secondaryListener = l;
            return this;
        }

        public final void publish() {
            // Ignore publish empty notices.
            if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {
                // Only builders with both title and message empty are held back here; a
                // message-only builder is still posted and is later dropped by show for its empty
                // title.
                EventBuses.globalBus.post(this);
            }
        }

        public boolean isHighPriority() {
            return highPriority;
        }

        private boolean isTitleEmpty() {
            return TextUtils.isEmpty(title);
        }

        private void applyDefaults() {
            if (TextUtils.isEmpty(primaryText)) {
                primaryText = ApplicationHolder.getContext().getString(ResourceIdsPrimary.common_btn_ok);
            }
            if (primaryListener == null) {
                // The default primary action finishes the hosting Activity.
                primaryListener = NoticeBuilder::finishOnClick;
            }
        }

        private static void finishActivity(View v) {
            Activity activity = (Activity) v.getContext();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        /**
         * The activity is finished only when the view's Context is an Activity. The finish is
         * posted to the view's queue, so it runs after the current click and after showNext has
         * hidden the container. finishActivity skips an activity that is already finishing.
         */
        private static void finishOnClick(View v) {
            if (v.getContext() instanceof Activity) {
                v.post(() -> finishActivity(v));
            }
        }

        /**
         * Static accessors let NoticeView read the builder's private fields from outside the
         * nested class.
         */
        static CharSequence getTitle(NoticeBuilder builder) {
            return builder.title;
        }

        static CharSequence getMessage(NoticeBuilder builder) {
            return builder.message;
        }

        static CharSequence getPrimaryText(NoticeBuilder builder) {
            return builder.primaryText;
        }

        static CharSequence getSecondaryText(NoticeBuilder builder) {
            return builder.secondaryText;
        }

        static View.OnClickListener getPrimaryListener(NoticeBuilder builder) {
            return builder.primaryListener;
        }

        static View.OnClickListener getSecondaryListener(NoticeBuilder builder) {
            return builder.secondaryListener;
        }

        static boolean isCancelable(NoticeBuilder builder) {
            return builder.cancelable;
        }

        static boolean getHighPriority(NoticeBuilder builder) {
            return builder.highPriority;
        }

        static void ensureDefaults(NoticeBuilder builder) {
            builder.applyDefaults();
        }

        static boolean checkTitleEmpty(NoticeBuilder builder) {
            return builder.isTitleEmpty();
        }
    }
}
