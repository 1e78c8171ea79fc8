/*
 * Horizontal bar in the game menu that shows remaining play time, membership expiry, trial time or
 * coin balance. Each update call first hides every section of the inflated binding, fills sections
 * from the user info and trial-remaining responses by a fixed priority, and ends with
 * updateVisibility, which hides the whole bar when no content child is visible and shows the
 * divider only when two or more are. updateTimer works from membership, mobile free and
 * ultimate-tier fields, while updatePcTimer works from the PC free time, PC membership time and
 * coin fields. Both redraw from scratch, so either can be called again whenever the responses
 * change.
 */
package com.netease.android.cloudgame.gaming.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.plugin.export.data.GameLimitMobileVip;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.TimeUtils;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.resources.ResourceIdsPrimary;
import app.resources.DrawableIds;

import app.binding3.LinearInfoBinding;

import logging.Logger;

/**
 * 菜单时长布局
 */
public class GameMenuTimerLayout extends LinearLayout {

    private LinearInfoBinding binding = null;

    public GameMenuTimerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the content into this layout and starts GONE, so nothing shows until an update call
     * makes some section visible.
     */
    public GameMenuTimerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        binding = LinearInfoBinding.inflateInto(LayoutInflater.from(context),
                this);

        setBackgroundResource(DrawableIds.bg_timer);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(ScreenUtils.dpToPx(6), 0, ScreenUtils.dpToPx(8), 0);
        setVisibility(GONE);
    }

    /**
     * freeTimeLeft is divided by 60 and rounded up, so 61 becomes 2 minutes and any positive
     * remainder shows at least 1; only the number and unit get the highlight color.
     */
    private void showFreeTime(UserInfoResponse userInfoResponse) {
        int minutes = ExtFunctionsKt.ceilToInt(userInfoResponse.freeTimeLeft * 1f / 60);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("免费时长 ");
        int start = builder.length();
        builder.append(String.valueOf(minutes))
                .append("分钟");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.timeText.setText(builder);
        binding.timeText.setVisibility(VISIBLE);
    }

    /**
     * Does nothing when vip is null. expireTime is multiplied by 1000 before formatting. The
     * marquee text is replaced and restarted only when the formatted string differs, so repeated
     * updates with the same expiry keep it scrolling without a jump; a repeat limit of -1 scrolls
     * forever.
     */
    private void showVip(final UserInfoResponse userInfoResponse) {
        if (userInfoResponse.vip != null) {
            binding.titleText.setText("会员 ");
            String timeEnd = TimeUtils.formatDate(userInfoResponse.vip.expireTime * 1000L);
            binding.headerLayout.setVisibility(VISIBLE);
            binding.marqueeText.setMarqueeRepeatLimit(-1);
            String validTime = ExtFunctionsKt.formatResString(ResourceIdsPrimary.gaming_menu_vip_validate_time, timeEnd);
            if (binding.marqueeText.getText() != null && !validTime.contentEquals(binding.marqueeText.getText())) {
                binding.marqueeText.setText(validTime);
                binding.marqueeText.restartMarquee();
            }
        }
    }

    /**
     * Writes to nameText rather than timeText, so trial time can sit beside a free-time or
     * membership section.
     */
    private void showTrialTime(final TrialGameRemainResp response) {
        int minutes = ExtFunctionsKt.ceilToInt(response.getLimitTime() * 1f / 60);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("试玩时长 ");
        int start = builder.length();
        builder.append(String.valueOf(minutes))
                .append("分钟");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.nameText.setText(builder);
        binding.nameText.setVisibility(VISIBLE);
    }

    /**
     * Shares timeText with showFreeTime and the mobile-free day count, so whichever runs last
     * fills that slot.
     */
    private void showNormalFree(final TrialGameRemainResp response) {
        int minutes = ExtFunctionsKt.ceilToInt(response.getTodayFreeTime() * 1f / 60);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("普通限免 ");
        int start = builder.length();
        builder.append(String.valueOf(minutes))
                .append("分钟");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.timeText.setText(builder);
        binding.timeText.setVisibility(VISIBLE);
    }

    /**
     * Handles the ultimate-tier case. Without an ultimate membership (vip null or isUltimateVip
     * false) it shows at most one ultimate time line in moreText and then adds the user's own
     * time; with one, it shows the membership name and expiry in the header instead.
     */
    private void showUltimate(final UserInfoResponse userInfoResponse, final TrialGameRemainResp response) {
        GameLimitMobileVip vip = response.getGameLimitMobileVip();
        if (vip == null || !response.isUltimateVip()) {
            // The three sources are tried in order and only the first positive one is shown.
            // Unlike the other sections these minutes are floored and then raised to at least 1:
            // 150 s shows 2, 30 s shows 1.
            if (response.getUserUltimateDailyTime1Safe() > 0) {
                long min = response.getUserUltimateDailyTime1Safe() / 60;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("高配限免 ");
                int start = builder.length();
                builder.append(String.valueOf(Math.max(1, min)))
                        .append("分钟");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.moreText.setText(builder);
                binding.moreText.setVisibility(VISIBLE);
            } else if (response.getUserUltimateDailyTime2Safe() > 0) {
                long min = response.getUserUltimateDailyTime2Safe() / 60;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("高配体验 ");
                int start = builder.length();
                builder.append(String.valueOf(Math.max(1, min)))
                        .append("分钟");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.moreText.setText(builder);
                binding.moreText.setVisibility(VISIBLE);
            } else if (response.getUltimateLimitFreeTime() > 0) {
                int minutes = response.getUltimateLimitFreeTime() / 60;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("体验时长 ");
                int start = builder.length();
                builder.append(String.valueOf(Math.max(1, minutes)))
                        .append("分钟");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.moreText.setText(builder);
                binding.moreText.setVisibility(VISIBLE);
            }
            // Members see their expiry; non-members who are not mobile-free and have no ultimate
            // daily free time left get trial, daily free or mobile free time, in that order, and
            // only the first that applies.
            if (userInfoResponse != null) {
                if (userInfoResponse.isVip()) {
                    showVip(userInfoResponse);
                } else if (!userInfoResponse.isMobileFree() && response.getUserUltimateDailyFreeLeftTimeSafe() == 0) {
                    if (response.isLimitTime() && response.hasRemainLimitTime()) {
                        showTrialTime(response);
                    } else if (response.isDailyFree() && response.hasDailyFreeTime()) {
                        showNormalFree(response);
                    } else if (userInfoResponse.hasMobileFreeTimeLeft()) {
                        showFreeTime(userInfoResponse);
                    }
                }
            }

        } else {
            // An empty display name falls back to "会员"; the end time is multiplied by 1000 as in
            // showVip.
            String vipName = ExtFunctionsKt.ifEmpty(vip.getDisplayName(), "会员") + " ";
            binding.titleText.setText(vipName);
            String timeEnd = TimeUtils.formatDate(vip.getUserGameUltimateVipEndTime() * 1000L);
            binding.headerLayout.setVisibility(VISIBLE);
            binding.marqueeText.setMarqueeRepeatLimit(-1);
            String validTime = ExtFunctionsKt.formatResString(ResourceIdsPrimary.gaming_menu_vip_validate_time, timeEnd);
            if (binding.marqueeText.getText() != null && !validTime.contentEquals(binding.marqueeText.getText())) {
                binding.marqueeText.setText(validTime);
                binding.marqueeText.restartMarquee();
            }
        }
        updateVisibility();
    }

    /**
     * Counts only direct children of contentLayout; with none visible the whole bar is GONE, and
     * the divider appears only when two or more are visible, such as time text and trial text
     * together.
     */
    private void updateVisibility() {
        int visibleChildCount = 0;
        for (int i = 0; i < binding.contentLayout.getChildCount(); i++) {
            if (binding.contentLayout.getChildAt(i).getVisibility() == VISIBLE) {
                visibleChildCount++;
            }
        }
        if (visibleChildCount == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            binding.dividerView.setVisibility(visibleChildCount > 1 ? VISIBLE : GONE);
        }
    }

    /**
     * 更新状态
     */
    public void updateTimer(boolean useAltIcon, UserInfoResponse userInfoResponse, TrialGameRemainResp response) {
        // Only this method uses useAltIcon; updatePcTimer picks its icon per branch instead.
        if (useAltIcon) {
            binding.avatarImage.setImageResource(DrawableIds.ic_time_alt);
        } else {
            binding.avatarImage.setImageResource(DrawableIds.ic_time);
        }

        // Every section is hidden first so that sections shown by an earlier call do not linger
        // when the new state no longer needs them.
        binding.countText.setVisibility(GONE);
        binding.timeText.setVisibility(GONE);
        binding.nameText.setVisibility(GONE);
        binding.moreText.setVisibility(GONE);
        binding.headerLayout.setVisibility(GONE);
        binding.footerLayout.setVisibility(GONE);

        // 高配限免vip优先级最高
        if (response != null && response.isUltimateLimitTime()) {
            // Returns early because showUltimate ends with its own updateVisibility, and none of
            // the later branches should run.
            showUltimate(userInfoResponse, response);
            return;
        }

        // 用户管控
        if (userInfoResponse != null && userInfoResponse.userFreeInterval != null) {
            // A user-control interval overrides all other time info: only the footer is shown,
            // with its updateTime printed as a raw number.
            binding.footerLayout.setVisibility(VISIBLE);
            binding.noteText.setText(String.valueOf(userInfoResponse.userFreeInterval.updateTime));
            updateVisibility();
            return;
        }

        // 普通限免
        if (response != null && response.isDailyFree() && response.hasDailyFreeTime()) {
            // With daily free time active, members and mobile-free users still see their own
            // status instead of the daily minutes; everyone else, including when user info is
            // null, sees the daily minutes.
            if (userInfoResponse == null) {
                showNormalFree(response);
            } else if (userInfoResponse.isVip()) {
                // 会员
                showVip(userInfoResponse);
            } else if (userInfoResponse.isMobileFree()) {
                // 体验期会员
                UserInfoResponse.MobileFree info = userInfoResponse.free;
                // Remaining days round up from the seconds difference: 90000 s is about 1.04 days
                // and shows 2, while a difference of 0 or less shows 0.
                int remainDays = info.endTime - info.currentTime <= 0 ? 0
                        : (int) Math.ceil(1f * (info.endTime - info.currentTime) / (24 * 60 * 60));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("无限时长 ");
                int start = builder.length();
                builder.append(remainDays + "")
                        .append("天");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.timeText.setText(builder);
                binding.timeText.setVisibility(VISIBLE);
            } else {
                showNormalFree(response);
            }
        } else {
            if (userInfoResponse != null) {
                if (userInfoResponse.isVip()) {
                    // 会员
                    showVip(userInfoResponse);
                } else if (userInfoResponse.isMobileFree()) {
                    // 体验期会员
                    UserInfoResponse.MobileFree info = userInfoResponse.free;
                    // Same day count as in the daily-free branch, labeled as the experience-period
                    // membership.
                    int remainDays = info.endTime - info.currentTime <= 0 ? 0
                            : (int) Math.ceil(1f * (info.endTime - info.currentTime) / (24 * 60 * 60));
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("体验期会员 ");
                    int start = builder.length();
                    builder.append(remainDays + "")
                            .append("天");
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.timeText.setText(builder);
                    binding.timeText.setVisibility(VISIBLE);
                } else if (userInfoResponse.hasMobileFreeTimeLeft()) {
                    // Free time is shown only for users who are neither members nor mobile-free.
                    showFreeTime(userInfoResponse);
                }
            }

            // Trial time goes into nameText whatever the user branch above did, so it can appear
            // next to that section with the divider.
            if (response != null && response.isLimitTime() && response.hasRemainLimitTime()) {
                showTrialTime(response);
            }
        }
        updateVisibility();
    }

    public void updatePcTimer(boolean showCoin, UserInfoResponse userInfoResponse,
                              TrialGameRemainResp response) {
        // Hides every section first, as updateTimer does, so the result depends only on the
        // current arguments.
        binding.countText.setVisibility(GONE);
        binding.timeText.setVisibility(GONE);
        binding.nameText.setVisibility(GONE);
        binding.moreText.setVisibility(GONE);
        binding.headerLayout.setVisibility(GONE);
        binding.footerLayout.setVisibility(GONE);

        //  普通限免
        if (response != null && response.isDailyFree() && response.hasDailyFreeTime()) {
            // Daily free time takes precedence over every PC balance; its minutes round up, so 90
            // s shows 2.
            int minutes = ExtFunctionsKt.ceilToInt(response.getTodayFreeTime() * 1f / 60);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("本日限免 ");
            int start = builder.length();
            builder.append(String.valueOf(minutes))
                    .append("分钟");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.timeText.setText(builder);
            binding.timeText.setVisibility(VISIBLE);
            binding.avatarImage.setImageResource(DrawableIds.ic_time);
        } else {
            // With no user info this block is skipped and only the trial line below can appear.
            if (userInfoResponse != null) {
                int pcFreeLeft = userInfoResponse.pcFreeTimeLeft;
                // When a daily limit exists, usable free time is capped by what is still available
                // today: 3600 s left with 1200 s available gives 1200, and being smaller than
                // pcFreeTimeLeft it later selects the "剩余可用时长" label.
                if (response != null && response.getPcDailyFreeTimeLimit() > 0) {
                    pcFreeLeft = Math.min(response.getPcDailyFreeTimeAvailableTime(), userInfoResponse.pcFreeTimeLeft);
                }
                int pcVipLeft = userInfoResponse.pcVipTimeLeft;
                Logger.info("GameMenuTimerLayout", "isCoinOnly %s, available time %s, pcVipTime %s", showCoin, pcFreeLeft, pcVipLeft);
                // In coin mode, membership time wins when positive; otherwise the coin balance is
                // shown.
                if (showCoin) {
                    if (pcVipLeft > 0) {
                        binding.avatarImage.setImageResource(DrawableIds.ic_vip);
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append("会员时长 ");
                        int minutes = ExtFunctionsKt.ceilToInt(pcVipLeft * 1f / 60);
                        int start = builder.length();
                        builder.append(String.valueOf(minutes))
                                .append("分钟");
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        binding.timeText.setText(builder);
                        binding.timeText.setVisibility(VISIBLE);
                    } else {
                        binding.avatarImage.setImageResource(DrawableIds.ic_coin);
                        binding.countText.setText("云币余额 " + userInfoResponse.coins);
                        binding.countText.setVisibility(VISIBLE);
                    }
                } else {
                    // With no free or membership time, PC members see their coin balance and
                    // others see an explicit zero minutes.
                    if (pcFreeLeft <= 0 && pcVipLeft <= 0) {
                        if (userInfoResponse.isPcVip()) {
                            binding.avatarImage.setImageResource(DrawableIds.ic_coin);
                            binding.countText.setText("云币余额 " + userInfoResponse.coins);
                            binding.countText.setVisibility(VISIBLE);
                        } else {
                            binding.avatarImage.setImageResource(DrawableIds.ic_time);
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append("剩余时长 ");
                            int start = builder.length();
                            builder.append("0分钟");
                            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            binding.timeText.setText(builder);
                            binding.timeText.setVisibility(VISIBLE);
                        }
                    } else {
                        int minutes = 0;
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // Free time is preferred over membership time when both are positive.
                        if (pcFreeLeft > 0) {
                            binding.avatarImage.setImageResource(DrawableIds.ic_time);
                            if (pcFreeLeft < userInfoResponse.pcFreeTimeLeft) {
                                builder.append("剩余可用时长 ");
                            } else {
                                builder.append("体验时长 ");
                            }
                            minutes = ExtFunctionsKt.ceilToInt(pcFreeLeft * 1f / 60);
                        } else {
                            binding.avatarImage.setImageResource(DrawableIds.ic_vip);
                            builder.append("会员时长 ");
                            minutes = ExtFunctionsKt.ceilToInt(pcVipLeft * 1f / 60);
                        }
                        int start = builder.length();
                        builder.append(String.valueOf(minutes))
                                .append("分钟");
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        binding.timeText.setText(builder);
                        binding.timeText.setVisibility(VISIBLE);
                    }
                }
            }

            // The trial line is added whenever trial time remains, independent of user info, in
            // nameText alongside any time or coin text.
            if (response != null && response.isLimitTime() && response.hasRemainLimitTime()) {
                int minutes = ExtFunctionsKt.ceilToInt(response.getLimitTime() * 1f / 60);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("试玩时长 ");
                int start = builder.length();
                builder.append(String.valueOf(minutes))
                        .append("分钟");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D6E0E7")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.nameText.setText(builder);
                binding.nameText.setVisibility(VISIBLE);
            }
        }
        updateVisibility();
    }
}
