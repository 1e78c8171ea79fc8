/*
 * Binds the live-room screen, a ConstraintLayout holding a banner pager with its indicator and
 * wrapper, two frame containers, chat message and enter/leave views, five ViewStubs, a notice
 * scroll view, vote, control-request and VIP-enter views, and five included sub-layouts. bind
 * performs twenty-five lookups in a fixed order. Each of the five includes is bound through its
 * own binding class as soon as it is found. Any lookup that returns null ends the chain with an
 * exception naming that resource. The inflate overloads build the view from
 * LiveGameLayouts.liveRoom and pass it to bind, and getRoot returns the root layout.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import banner.views.ConstraintBannerBinding;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomInOutView;
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveGameControlListView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveRoomVipEnterView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVoteInfoView;

public final class LiveRoomBinding {
    private final ConstraintLayout root;
    public final CustomViewPager bannerPager;
    public final CGPagerPointView bannerIndicator;
    public final CGViewPagerWrapper bannerContainer;
    public final LinearLayout topContainer;
    public final TextView streamOffTip;
    public final ChatRoomMsgView chatMsgView;
    public final ChatRoomInOutView chatInOutView;
    /**
     * ViewStub fields hold the unexpanded placeholders as found at bind time. The views they
     * produce come from calling inflate on the stub, not from this binding.
     */
    public final ViewStub controlProtectNoticeStub;
    public final ViewStub controlRecycleActionStub;
    public final ViewStub controlRecycleTipStub;
    /**
     * Built by LiveRoomActionBarBinding.bind on the view found under the actionBar id, so the
     * header's own children are reached through this object.
     */
    public final LiveRoomActionBarBinding header;
    public final RoundCornerImageView selfGameIcon;
    public final ViewStub dangerousNoticeStub;
    public final ViewStub inviteMicStub;
    public final HorizontalScrollView noticeScrollView;
    public final TextView chatMsgHeader;
    public final LiveVoteInfoView voteInfoView;
    public final LiveGameControlListView controlRequestView;
    public final LiveRoomVipEnterView vipEnterView;
    /**
     * Built from the chatBar child; its children are bound by LiveGameChatBarBinding.
     */
    public final LiveGameChatBarBinding chatBar;
    /**
     * Built from the panel child by LiveGamePanelBinding.bind, so its container, icon, name and
     * start button are available here.
     */
    public final LiveGamePanelBinding selfGameBar;
    /**
     * Bound from the view under the gameIcon id through LiveGameIconBinding.
     */
    public final LiveGameIconBinding redPacket;
    /**
     * Bound from the view under the banner id through ConstraintBannerBinding.
     */
    public final ConstraintBannerBinding sidePendant;
    public final FrameLayout rootFrame2;
    /**
     * Assigned from the view found under the rootFrame id, not rootFrame2.
     */
    public final FrameLayout videoContainer;

    /**
     * Parameter names differ from the fields they fill. bottomLayout becomes topContainer,
     * titleView becomes streamOffTip, rootFrame becomes videoContainer, and emptyText becomes
     * chatMsgHeader. The left, center and right stubs become the protect-notice, recycle-action
     * and recycle-tip stubs, and bannerStub and overlayStub become dangerousNoticeStub and
     * inviteMicStub. Check this mapping before reordering arguments in bind.
     */
    private LiveRoomBinding(ConstraintLayout root,
                            CustomViewPager viewPager,
                            CGPagerPointView pointView,
                            CGViewPagerWrapper viewPagerWrapper,
                            FrameLayout rootFrame,
                            LinearLayout bottomLayout,
                            TextView titleView,
                            ChatRoomMsgView msgView,
                            ChatRoomInOutView inOutView,
                            ViewStub leftStub,
                            ViewStub centerStub,
                            ViewStub rightStub,
                            LiveRoomActionBarBinding headerBinding,
                            RoundCornerImageView coverImage,
                            ViewStub bannerStub,
                            ViewStub overlayStub,
                            HorizontalScrollView statsScroll,
                            LiveVoteInfoView voteInfoView,
                            LiveGameControlListView controlList,
                            LiveRoomVipEnterView vipEnterView,
                            LiveGameChatBarBinding menuBinding,
                            LiveGamePanelBinding panelBinding,
                            LiveGameIconBinding dialogBinding,
                            ConstraintBannerBinding footerBinding,
                            TextView emptyText,
                            FrameLayout rootFrame2) {
        this.root = root;
        this.bannerPager = viewPager;
        this.bannerIndicator = pointView;
        this.bannerContainer = viewPagerWrapper;
        this.topContainer = bottomLayout;
        this.streamOffTip = titleView;
        this.chatMsgView = msgView;
        this.chatInOutView = inOutView;
        this.controlProtectNoticeStub = leftStub;
        this.controlRecycleActionStub = centerStub;
        this.controlRecycleTipStub = rightStub;
        this.header = headerBinding;
        this.selfGameIcon = coverImage;
        this.dangerousNoticeStub = bannerStub;
        this.inviteMicStub = overlayStub;
        this.noticeScrollView = statsScroll;
        this.chatMsgHeader = emptyText;
        this.voteInfoView = voteInfoView;
        this.controlRequestView = controlList;
        this.vipEnterView = vipEnterView;
        this.chatBar = menuBinding;
        this.selfGameBar = panelBinding;
        this.redPacket = dialogBinding;
        this.sidePendant = footerBinding;
        this.rootFrame2 = rootFrame2;
        this.videoContainer = rootFrame;
    }

    /**
     * Every step reassigns id and then searches only among rootView's children. The first null
     * stops the chain, so a missing coverImage leaves id at coverImage and no later view is
     * searched. Nested binds run in the middle of the chain, so their own exceptions can surface
     * before the later outer lookups.
     */
    public static LiveRoomBinding bind(View rootView) {
        int id = LiveGameResIds.viewPager;
        CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
        if (viewPager != null) {
            id = LiveGameResIds.pagerPointView;
            CGPagerPointView pointView = ViewBindings.findChildViewById(rootView, id);
            if (pointView != null) {
                id = LiveGameResIds.viewPagerWrapper;
                CGViewPagerWrapper viewPagerWrapper = ViewBindings.findChildViewById(rootView, id);
                if (viewPagerWrapper != null) {
                    id = LiveGameResIds.rootFrame;
                    FrameLayout rootFrame = ViewBindings.findChildViewById(rootView, id);
                    if (rootFrame != null) {
                        id = LiveGameResIds.bottomLayout;
                        LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
                        if (bottomLayout != null) {
                            id = LiveGameResIds.titleView;
                            TextView titleView = ViewBindings.findChildViewById(rootView, id);
                            if (titleView != null) {
                                id = LiveGameResIds.msgView;
                                ChatRoomMsgView msgView = ViewBindings.findChildViewById(rootView, id);
                                if (msgView != null) {
                                    id = LiveGameResIds.inOutView;
                                    ChatRoomInOutView inOutView = ViewBindings.findChildViewById(rootView, id);
                                    if (inOutView != null) {
                                        id = LiveGameResIds.leftStub;
                                        ViewStub leftStub = ViewBindings.findChildViewById(rootView, id);
                                        if (leftStub != null) {
                                            id = LiveGameResIds.centerStub;
                                            ViewStub centerStub = ViewBindings.findChildViewById(rootView, id);
                                            if (centerStub != null) {
                                                id = LiveGameResIds.rightStub;
                                                ViewStub rightStub = ViewBindings.findChildViewById(rootView, id);
                                                if (rightStub != null) {
                                                    id = LiveGameResIds.actionBar;
                                                    // The include is fetched as a plain View and handed
                                                    // to LiveRoomActionBarBinding.bind right away. If
                                                    // that binding is missing a child, its exception
                                                    // propagates from here, naming its own resource,
                                                    // before coverImage is searched.
                                                    View headerView = ViewBindings.findChildViewById(rootView, id);
                                                    if (headerView != null) {
                                                        LiveRoomActionBarBinding headerBinding = LiveRoomActionBarBinding.bind(headerView);
                                                        id = LiveGameResIds.coverImage;
                                                        RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
                                                        if (coverImage != null) {
                                                            id = LiveGameResIds.bannerStub;
                                                            ViewStub bannerStub = ViewBindings.findChildViewById(rootView, id);
                                                            if (bannerStub != null) {
                                                                id = LiveGameResIds.overlayStub;
                                                                ViewStub overlayStub = ViewBindings.findChildViewById(rootView, id);
                                                                if (overlayStub != null) {
                                                                    id = LiveGameResIds.statsScroll;
                                                                    HorizontalScrollView statsScroll = ViewBindings.findChildViewById(rootView, id);
                                                                    if (statsScroll != null) {
                                                                        {
                                                                            id = LiveGameResIds.voteInfoView;
                                                                            LiveVoteInfoView voteInfoView = ViewBindings.findChildViewById(rootView, id);
                                                                            if (voteInfoView != null) {
                                                                                id = LiveGameResIds.controlList;
                                                                                LiveGameControlListView controlList = ViewBindings.findChildViewById(rootView, id);
                                                                                if (controlList != null) {
                                                                                    id = LiveGameResIds.vipEnterView;
                                                                                    LiveRoomVipEnterView vipEnterView = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (vipEnterView != null) {
                                                                                        id = LiveGameResIds.chatBar;
                                                                                        // The chat bar include is found as a View and bound
                                                                                        // immediately, so a failure inside
                                                                                        // LiveGameChatBarBinding stops the chain before the
                                                                                        // panel lookup.
                                                                                        View menuView = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (menuView != null) {
                                                                                            LiveGameChatBarBinding menuBinding = LiveGameChatBarBinding.bind(menuView);
                                                                                            id = LiveGameResIds.panel;
                                                                                            View panelView = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (panelView != null) {
                                                                                                // LiveGamePanelBinding.bind requires the avatar,
                                                                                                // name and action button inside this panel, and
                                                                                                // casts it to TouchLinearLayout.
                                                                                                LiveGamePanelBinding panelBinding = LiveGamePanelBinding.bind(panelView);
                                                                                                id = LiveGameResIds.gameIcon;
                                                                                                View dialogView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (dialogView != null) {
                                                                                                    // The view found under gameIcon is wrapped by
                                                                                                    // LiveGameIconBinding and later stored as redPacket.
                                                                                                    LiveGameIconBinding dialogBinding = LiveGameIconBinding.bind(dialogView);
                                                                                                    id = LiveGameResIds.banner;
                                                                                                    View footerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (footerView != null) {
                                                                                                        // The banner include is bound by
                                                                                                        // ConstraintBannerBinding, and the result ends up in
                                                                                                        // sidePendant.
                                                                                                        ConstraintBannerBinding footerBinding = ConstraintBannerBinding.bind(footerView);
                                                                                                        id = LiveGameResIds.emptyText;
                                                                                                        TextView emptyText = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (emptyText != null) {
                                                                                                            id = LiveGameResIds.rootFrame2;
                                                                                                            FrameLayout rootFrame2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (rootFrame2 != null) {
                                                                                                                // All twenty-five lookups and five nested binds have
                                                                                                                // succeeded by this point. The ConstraintLayout cast
                                                                                                                // of rootView runs only now, so a wrong root type is
                                                                                                                // reported as ClassCastException rather than as a
                                                                                                                // missing view.
                                                                                                                return new LiveRoomBinding((ConstraintLayout) rootView,
                                                                                                                        viewPager,
                                                                                                                        pointView,
                                                                                                                        viewPagerWrapper,
                                                                                                                        rootFrame,
                                                                                                                        bottomLayout,
                                                                                                                        titleView,
                                                                                                                        msgView,
                                                                                                                        inOutView,
                                                                                                                        leftStub,
                                                                                                                        centerStub,
                                                                                                                        rightStub,
                                                                                                                        headerBinding,
                                                                                                                        coverImage,
                                                                                                                        bannerStub,
                                                                                                                        overlayStub,
                                                                                                                        statsScroll,
                                                                                                                        voteInfoView,
                                                                                                                        controlList,
                                                                                                                        vipEnterView,
                                                                                                                        menuBinding,
                                                                                                                        panelBinding,
                                                                                                                        dialogBinding,
                                                                                                                        footerBinding,
                                                                                                                        emptyText,
                                                                                                                        rootFrame2);
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed outer lookup; getResourceName turns the id of that step into its
        // resource name.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * Passes a null parent and false, so the room layout is inflated without parent layout params
     * and is left unattached.
     */
    public static LiveRoomBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with false and then calls addView, so bind receives the ConstraintLayout root
     * instead of the parent. A true attachToParent requires a non-null parent.
     */
    public static LiveRoomBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LiveGameLayouts.liveRoom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the layout that bind cast and passed as the first constructor argument.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
