/*
 * A full-screen key picker driven by the global event bus. Callers post a RequestParams through
 * one of the static post methods. show takes such a request, inflates the main layout on first
 * use, sets the title, primes the combo panel and reveals the gamepad or keyboard panel, each of
 * which is inflated lazily. Picks arrive as KeyMappingItem events: in combo mode they fill up to
 * three slots until confirm, otherwise they go straight to the request's listener. Either way
 * setResult clears the request and hides the view, so one request yields at most one result.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.utils.SpanUtils;

import java.util.ArrayList;

public final class KeySelectorView extends FrameLayout {

    /**
     * IDLE hides the whole view; the other two values choose which panel is shown.
     */
    public enum Status {
        IDLE, GAME_PAD, KEYBOARD
    }

    /**
     * Receives the chosen mapping at most once per request; it is not called when the picker is
     * closed without a pick.
     */
    public interface KeyResultListener {
        void onResult(KeyMappingItem result);
    }

    private final GamePadPanel gamePadPanel = new GamePadPanel();

    private final KeyboardPanel keyboardPanel = new KeyboardPanel();

    private final ComboPanel comboPanel = new ComboPanel();

    private TextView titleView = null;

    /**
     * The request being served; null while idle, after a close and after a result.
     */
    private RequestParams pendingRequest = null;

    public KeySelectorView(Context context) {
        this(context, null);
        initViews();
    }

    public KeySelectorView(Context context,
                           AttributeSet attrs) {
        this(context, attrs, 0);
        initViews();
    }

    public KeySelectorView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(0xFF1D1D1D);
        // Even a null listener marks the view clickable, so taps on the empty backdrop are not
        // passed to the views behind it.
        setOnClickListener(null);
    }

    private void onCloseClick(View v) {
        // Closing drops the request without calling its listener.
        pendingRequest = null;
        update(Status.IDLE);
    }

    public static void postStatus(KeyResultListener listener, Status itemStatus,
            boolean keepOpen) {
        postRequest(listener, itemStatus,
                SpanUtils.buildSpanned(ResourceIdsPrimary.keySelectorDefaultTitle, 6, 6),
                keepOpen);
    }

    public static void postRequest(KeyResultListener listener, Status itemStatus,
                                   SpannableStringBuilder title, boolean keepOpen) {
        // The request is only posted here and nothing opens the view directly; in show, keepOpen
        // turns on combo entry of up to three keys.
        EventBuses.globalBus.post(new RequestParams(listener, itemStatus, title, keepOpen, null));
    }

    public static void postRequestWithItem(KeyResultListener listener,
                                           Status itemStatus,
                                           SpannableStringBuilder title, boolean keepOpen,
                                           KeyMappingItem item) {
        // Passing an existing item seeds the combo slots with its keys and labels the confirm
        // button as an edit.
        EventBuses.globalBus.post(new RequestParams(listener, itemStatus, title, keepOpen, item));
    }

    static void applyResult(KeySelectorView view, KeyMappingItem item) {
        view.setResult(item);
    }

    private void setResult(KeyMappingItem item) {
        // A null item, or a request without a listener, still closes the picker, only without a
        // callback.
        if (pendingRequest != null && pendingRequest.listener != null &&
                item != null) {
            pendingRequest.listener.onResult(item);
        }
        pendingRequest = null;
        update(Status.IDLE);
    }

    private void update(Status status) {
        // Panels not chosen are set GONE; a panel that was never inflated simply stays absent.
        setVisibility(Status.IDLE.equals(status) ? View.GONE : View.VISIBLE);

        keyboardPanel.setVisible(this,
                Status.KEYBOARD.equals(status) ? View.VISIBLE : View.GONE);
        gamePadPanel.setVisible(this,
                Status.GAME_PAD.equals(status) ? View.VISIBLE : View.GONE);
    }

    final void show(RequestParams request) {
        // Order matters: setTitle inflates the layout and binds the combo views that setState
        // uses, and updateKeyboardPanel reads pendingRequest and the keyboard panel that update
        // has just inflated.
        pendingRequest = request;
        setTitle(request.title);
        comboPanel.setState(request.keepOpen, request.item);
        update(request.status);

        updateKeyboardPanel();
    }

    public final void setTitle(SpannableStringBuilder title) {
        // The main layout is inflated on the first call only, so titleView doubles as the inflated
        // flag; a null title keeps the text shown before.
        if (titleView == null) {
            LayoutInflater.from(getContext()).inflate(LayoutRes.keySelectorView, this);

            findViewById(ViewIds.keySelectorClose).setOnClickListener(this::onCloseClick);
            titleView = findViewById(ViewIds.keySelectorTitle);
            comboPanel.bindViews(this);
        }

        if (title != null) {
            titleView.setText(title);
        }
    }

    @Subscribe("on select result")
    public final void on(KeyMappingItem event) {
        // Every KeyMappingItem on the bus arrives here while the view is attached; combo mode
        // absorbs it into a slot, otherwise it ends the request.
        if (!comboPanel.addKey(event)) {
            setResult(event);
        }
    }

    private void updateKeyboardPanel() {
        // Needs pendingRequest to be set, as show does just before. The help toggle is hidden in
        // combo mode and shown otherwise; the gamepad status leaves it untouched.
        if (Status.KEYBOARD.equals(pendingRequest.status)
                && keyboardPanel != null
                && keyboardPanel.helpButton != null) {
            if (pendingRequest.keepOpen) {
                keyboardPanel.helpButton.setVisibility(View.GONE);
            } else {
               keyboardPanel.helpButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBuses.globalBus.unregister(this);
    }

    /**
     * Immutable snapshot of one request: status is the panel to show, and keepOpen turns on combo
     * mode.
     */
    static final class RequestParams {
        private final KeyResultListener listener;
        private final Status status;
        private final SpannableStringBuilder title;
        private final boolean keepOpen;
        private final KeyMappingItem item;

        RequestParams(KeyResultListener listener, Status status,
                      SpannableStringBuilder title,
                      boolean keepOpen,
                      KeyMappingItem item) {
            this.listener = listener;
            this.status = status;
            this.title = title;
            this.keepOpen = keepOpen;
            this.item = item;
        }
    }

    final private static class GamePadPanel {
        private View view;

        private void inflateGamePad(FrameLayout container) {
            if (view == null) {
                LayoutInflater.from(container.getContext())
                        .inflate(LayoutRes.keySelectorGamePad, container);

                view = container.findViewById(ViewIds.gamePadPanel);
            }
        }

        /**
         * The panel is inflated on the first VISIBLE call and reused after that; a hide before the
         * first show does nothing because view is still null.
         */
        void setVisible(FrameLayout container, int visibility) {
            if (visibility == View.VISIBLE) {
                inflateGamePad(container);
            }
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Keyboard panel with three tabs whose indices 0, 1 and 2 (left, middle, right) match the
     * pages built by KeyboardPagerAdapter; tab clicks move the pager and page swipes move the tab.
     */
    final private static class KeyboardPanel {
        private View view;
        private TextView tabRight;
        private TextView tabMiddle;
        private TextView tabLeft;

        private View contentView;
        private View helpButton;

        private ViewPager pager;

        private void onTabRightClick(View v) {
            pager.setCurrentItem(2);
            selectTab(2);
        }

        private void onTabMiddleClick(View v) {
            pager.setCurrentItem(1);
            selectTab(1);
        }

        private void onTabLeftClick(View v) {
            pager.setCurrentItem(0);
            selectTab(0);
        }

        /**
         * Posts a KeyMappingItem for the show_or_hide key on the global bus, the same route a key
         * pick takes.
         */
        private static void onHelpClick(View v) {
            KeyMappingItem mappingItem = new KeyMappingItem("show_or_hide");
            EventBuses.globalBus.post(mappingItem);
        }

        private void selectTab(int index) {
            // Centers the indicator under the chosen tab: leftMargin is the tab's center minus
            // half the indicator width. Example: tabLeft at left 100 with width 80 has its center
            // at 140, so a 40-wide indicator gets a margin of 120. Any index other than 0 or 2
            // falls to the middle tab.
            if (contentView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                if (index == 0) {
                    params.leftMargin =
                            (tabLeft.getLeft() + tabLeft.getWidth() / 2) - contentView.getWidth() / 2;
                } else if (index == 2) {
                    params.leftMargin =
                            (tabRight.getLeft() + tabRight.getWidth() / 2) - contentView.getWidth() / 2;
                } else {
                    params.leftMargin =
                            (tabMiddle.getLeft() + tabMiddle.getWidth() / 2) - contentView.getWidth() / 2;
                }
                contentView.setLayoutParams(params);
            }
            tabLeft.setSelected(index == 0);
            tabRight.setSelected(index == 2);
            tabMiddle.setSelected(index == 1);
        }

        private void inflateKeyboard(FrameLayout container) {
            if (view == null) {
                LayoutInflater.from(container.getContext())
                        .inflate(LayoutRes.keySelectorKeyboard, container);

                view = container.findViewById(ViewIds.keyboardPanel);
                contentView = view.findViewById(ViewIds.keyboardTabIndicator);
                tabLeft = view.findViewById(ViewIds.keyboardTabLeft);
                tabLeft.setOnClickListener(this::onTabLeftClick);
                tabLeft.setSelected(true);
                tabRight = view.findViewById(ViewIds.keyboardTabRight);
                tabRight.setOnClickListener(this::onTabRightClick);
                tabMiddle = view.findViewById(ViewIds.keyboardTabMiddle);
                tabMiddle.setOnClickListener(this::onTabMiddleClick);
                helpButton = view.findViewById(ViewIds.keyboardShowOrHide);
                helpButton.setOnClickListener(KeyboardPanel::onHelpClick);
                pager = view.findViewById(ViewIds.keyboardPager);

                // The adapter needs a support FragmentManager, so the pager only gets pages when
                // the context is a FragmentActivity.
                if (container.getContext() instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) container.getContext();
                    pager.setAdapter(new KeyboardPagerAdapter(activity.getSupportFragmentManager()));
                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps the tab selection and the indicator in step with swipes.
                            selectTab(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            }
        }

        final void setVisible(FrameLayout container, int visibility) {
            if (visibility == View.VISIBLE) {
                inflateKeyboard(container);
            }
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Page fragment that inflates the layout id stored in its arguments; keeping the id in the
     * arguments lets the fragment be recreated with the same page. A missing id, or an id of -1,
     * yields no view.
     */
    final public static class KeyboardSelectFragment extends Fragment {
        public static Fragment newInstance(int id) {
            Fragment fragment = new KeyboardSelectFragment();

            Bundle args = new Bundle();
            args.putInt("id", id);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            if (getArguments() == null) {
                return null;
            }

            int id = getArguments().getInt("id", -1);
            if (id == -1) {
                return null;
            }
            return inflater.inflate(id, container, false);
        }
    }

    public static final class KeyboardPagerAdapter extends FragmentStatePagerAdapter {

        KeyboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the left layout, 1 to the middle one and every other position to
            // the right one; getCount limits positions to 0 through 2.
            int id = position == 0 ? LayoutRes.keyboardPageLeft : position == 1 ? LayoutRes.keyboardPageMiddle
                    : LayoutRes.keyboardPageRight;
            return KeyboardSelectFragment.newInstance(id);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Collects up to three keys for a combo mapping while enabled, shows them in three slot views,
     * and confirms them as one KeyMappingItem built from the list.
     */
    final private class ComboPanel {
        private View container = null;

        private PlaceHolderKeyView firstSlot;
        private PlaceHolderKeyView secondSlot;
        private PlaceHolderKeyView thirdSlot;

        private Button confirmButton;

        /**
         * Set by setState from the request's keepOpen; addKey checks it to decide whether it
         * consumes a pick.
         */
        boolean enabled = false;
        private final ArrayList<KeyMappingItem> keys = new ArrayList<>(3);

        private void onClearClick(View v) {
            keys.clear();
            refreshSlots();
        }

        private void onShowDialogClick(View v) {
            // Clearing first asks for confirmation through a notice; with no keys there is nothing
            // to clear, so no dialog is shown.
            if (keys.isEmpty()) {
                return;
            }

            new NoticeView.NoticeBuilder(ResourceIdsPrimary.comboClearTitle)
                    .setSecondaryTextRes(ResourceIdsPrimary.comboClearMessage)
                    .setPrimaryTextResWithListener(ResourceIdsPrimary.comboClearConfirm, this::onClearClick)
                    .publish();
        }

        private void onConfirmClick(View v) {
            // An empty list never yields a result, and refreshSlots also disables the confirm
            // button below two keys.
            if (keys.isEmpty()) {
                return;
            }
            KeySelectorView.applyResult(KeySelectorView.this, new KeyMappingItem(keys));
        }

        private void onRemoveFirstClick(View v) {
            // Each remove handler checks the size so its index exists; later keys shift down one
            // slot, so removing the first of [A, B, C] leaves [B, C].
            if (keys.size() < 1) {
                return;
            }
            keys.remove(0);
            refreshSlots();
        }

        private void onRemoveSecondClick(View v) {
            if (keys.size() < 2) {
                return;
            }
            keys.remove(1);
            refreshSlots();
        }

        private void onRemoveThirdClick(View v) {
            if (keys.size() < 3) {
                return;
            }
            keys.remove(2);
            refreshSlots();
        }

        private static void postCombineStatus(boolean val) {
            EventBuses.globalBus.post(new KeySelectorButton.CombineStatus(val));
        }

        private void refreshSlots() {
            if (confirmButton != null) {
                confirmButton.setEnabled(keys.size() >= 2);
            }

            // Each slot gets its key or null, plus a flag that is true for the slot at index
            // keys.size(), the next one to fill; when all three are filled, the third slot keeps
            // the flag. Example: with one key, the first slot shows it with false, the second gets
            // null and true, and the third gets null and false.
            if (firstSlot != null) {
                firstSlot.updateItem(
                        keys.size() >= 1 ? keys.get(0) : null,
                        keys.size() == 0);
            }

            if (secondSlot != null) {
                secondSlot.updateItem(
                        keys.size() >= 2 ? keys.get(1) : null,
                        keys.size() == 1);
            }

            if (thirdSlot != null) {
                thirdSlot.updateItem(
                        keys.size() >= 3 ? keys.get(2) : null,
                        keys.size() >= 2);
            }
        }

        void bindViews(ViewGroup rootView) {
            container = rootView.findViewById(ViewIds.comboContainer);

            firstSlot = rootView.findViewById(ViewIds.comboFirstSlot);
            secondSlot = rootView.findViewById(ViewIds.comboSecondSlot);
            thirdSlot = rootView.findViewById(ViewIds.comboThirdSlot);

            confirmButton = rootView.findViewById(ViewIds.comboConfirm);

            rootView.<Button>findViewById(ViewIds.comboClear).setOnClickListener(this::onShowDialogClick);
            confirmButton.setOnClickListener(this::onConfirmClick);

            firstSlot.setOnDeleteListener(this::onRemoveFirstClick);
            secondSlot.setOnDeleteListener(this::onRemoveSecondClick);
            thirdSlot.setOnDeleteListener(this::onRemoveThirdClick);
        }

        boolean addKey(KeyMappingItem item) {
            // When the list is full, the newest key replaces the third one: [A, B, C] plus D gives
            // [A, B, D]. The return value tells on() whether the pick was absorbed; false means
            // the pick ends the request.
            if (enabled) {
                if (keys.size() >= 3) {
                    keys.remove(2);
                }

                keys.add(item);
                refreshSlots();
            }
            return enabled;
        }

        void setState(boolean enabled, KeyMappingItem item) {
            // The status is posted to the container's message queue rather than sent at once, so
            // the key buttons and the overlay receive it after the current call finishes.
            container.post(() -> postCombineStatus(enabled));

            this.enabled = enabled;
            if (container != null) {
                container.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }

            if (confirmButton != null) {
                // The confirm button reads as new unless the passed item already holds keys, in
                // which case it reads as edit.
                confirmButton.setText(item == null
                                || item.keys == null
                                || item.keys.isEmpty()
                        ? ResourceIdsPrimary.comboConfirmNew : ResourceIdsPrimary.comboConfirmEdit);
            }

            // The slots always restart from the passed item's keys, or empty, so keys from an
            // earlier request never carry over.
            keys.clear();
            if (item != null && item.keys != null) {
                keys.addAll(item.keys);
            }
            refreshSlots();
        }
    }
}
