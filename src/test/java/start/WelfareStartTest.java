package start;

import static start.AppProcessRule.find;
import static start.AppProcessRule.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.BannerPaths;
import appserver.State;
import appserver.WelfarePaths;
import cash.exchange.AwardListDialog;
import cash.exchange.TimeExchangeDialog;
import res.IdRes;
import signadapter.SignAdapter;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog;
import com.netease.android.cloudgame.commonui.view.MultiTabView;
import com.netease.android.cloudgame.enhance.payment.QQPaymentImpl;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.activity.view.dialog.ReserveActivityDialog;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.game.activity.GameDetailActivity;
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter;
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailMatchAdapter;
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailWelfareAdapter;
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameDialog;
import com.netease.android.cloudgame.plugin.present.activity.GameGiftActivity;
import com.netease.android.cloudgame.plugin.profit.activity.ExchangeHistoryActivity;
import com.netease.android.cloudgame.plugin.profit.activity.ExchangeQAActivity;
import com.netease.android.cloudgame.plugin.profit.activity.MyProfitActivity;
import com.netease.android.cloudgame.plugin.profit.activity.StarRulesActivity;
import com.netease.android.cloudgame.plugin.sign.dialog.SignResultDialog;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.android.cloudpc.R;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Jobs 103-107, 109, 110 and 111-116 (welfare, activities, gift packs, pay and the star programme) reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
@Config(qualifiers = "w1080dp-h2000dp") // the window as large as AppProcessRule lays screens out
public class WelfareStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 104: the Welfare tab's sign section loads the week's calendar; its button signs today; today's free game is then offered. */
    @Test
    public void dailySignInFromTheWelfareTab() throws Exception {
        WelfarePaths.putSignAward(server.state(), 1, "pc_game_free", "免费畅玩");
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138701");
        View root = welfareTab(main);
        server.idleUntil(() -> signCalendar(root) != null && signCalendar(root).getSignItemCount() == 7);
        View sign = section(AppProcessRule.findList(root, SignAdapter.class)).findViewById(R.id.iconButtonAction);
        assertTrue(sign.isEnabled());
        AppProcessRule.checkScreen(root);

        AppProcessRule.tap(root, sign);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.checkScreen(result);
        assertEquals(1, server.state().signTimes(server.state().accountByUid(uid)).size());

        AppProcessRule.tap(result, result.findViewById(R.id.sign_result_ok));
        server.idleUntil(() -> layout(root).findViewById(R.id.itemButton) != null && root.findViewById(R.id.itemButton).isShown());
        assertEquals(main.getString(R.string.welfare_sign_award_take), ((TextView) root.findViewById(R.id.itemButton)).getText().toString());
        AppProcessRule.checkScreen(root);
    }

    /** The free game of a high-tier award is chosen from the high-tier PC games alone. */
    @Test
    public void highTierFreeGameAwardOffersTheHighTierGames() throws Exception {
        WelfarePaths.putSignAward(server.state(), 1, "high_pc_game_free", "高配畅玩");
        server.state().putGame("g1", "星海远征", "pc").put("tags", java.util.Arrays.asList("pchigh"));
        server.state().putGame("g2", "山间小镇", "pc");
        Activity main = process.startToMain();
        process.signIn(server, "13800138702");
        View root = welfareTab(main);
        server.idleUntil(() -> signCalendar(root) != null && signCalendar(root).getSignItemCount() == 7);
        AppProcessRule.tap(root, section(AppProcessRule.findList(root, SignAdapter.class)).findViewById(R.id.iconButtonAction));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.tap(result, result.findViewById(R.id.sign_result_ok));
        server.idleUntil(() -> layout(root).findViewById(R.id.itemButton) != null && root.findViewById(R.id.itemButton).isShown());

        AppProcessRule.tap(root, root.findViewById(R.id.itemButton));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectGameDialog && pickerGames() != null);
        List<String> names = new ArrayList<>();
        for (GameInfo game : pickerGames()) {
            names.add(game.getName());
        }
        assertEquals(java.util.Arrays.asList("星海远征"), names);
    }

    /** The games that the open game picker lists, once it shows any. */
    private static List<GameInfo> pickerGames() {
        RecyclerView list = AppProcessRule.findList(layout(ShadowDialog.getLatestDialog().getWindow().getDecorView()), GameRecyclerAdapter.class);
        return list == null || list.getChildCount() == 0 ? null : ((GameRecyclerAdapter) list.getAdapter()).getDataList();
    }

    /** Jobs 103 and 110: the Welfare tab shows its sections under their tabs; its gift section lists the server's packs. */
    @Test
    public void welfareTabListsItsSectionsAndGiftPacks() throws Exception {
        server.state().addGiftPack("p1", "g1", "新手礼包", 3);
        for (String award : new String[]{"云手机时长", "成长值", "头像框", "聊天气泡"}) { // today's awards: more than three, in a pager
            WelfarePaths.putSignAward(server.state(), 1, "cloud_mobile", award);
        }
        Activity main = process.startToMain();
        process.signIn(server, "13800138606");
        View root = welfareTab(main);
        TabLayout sections = root.findViewById(R.id.tab_layout);
        assertEquals(6, sections.getTabCount()); // sign, live sign, activities, gifts, growth, invite
        assertEquals(main.getString(R.string.present_title), ((TextView) sections.getTabAt(3).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        server.idleUntil(() -> layout(root).findViewById(R.id.gift_pack_title) != null && !shown(root, "成长值").isEmpty());
        assertEquals("新手礼包", ((TextView) root.findViewById(R.id.gift_pack_title)).getText().toString());
        assertTrue(root.findViewById(R.id.gift_pack_title).getGlobalVisibleRect(new Rect())); // its page has a height
        assertTrue(shown(root, "成长值").get(0).getGlobalVisibleRect(new Rect())); // the awards' pager has a height
        AppProcessRule.checkScreen(root);
    }

    /** Job 106: the Welfare tab's activity section lists the server's activity banners; a banner opens its page. */
    @Test
    public void activityBannersFromTheWelfareTab() throws Exception {
        String page = ApiUrls.getWebBaseUrl() + "#/activity?id=b2";
        BannerPaths.putBanner(server.state(), "mobile_welfare", "b1", "link").put("title", "春季赛");
        BannerPaths.putBanner(server.state(), "mobile_welfare", "b2", "link").putAll(java.util.Map.of("title", "夏日狂欢", "action_link", page));
        Activity main = process.startToMain();
        process.signIn(server, "13800138708");
        View root = welfareTab(main);
        server.idleUntil(() -> !shown(root, "夏日狂欢").isEmpty());
        assertEquals(1, shown(root, "春季赛").size());

        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, (View) shown(root, "夏日狂欢").get(0).getParent()); // the banner
        assertEquals(page, process.next(server, main, WebViewFullScreenActivity.class).getIntent().getStringExtra("Url"));
    }

    /** Job 106: a game's match tab lists its events; an event's activity is reserved in its dialog. */
    @Test
    public void activityReservedFromAGamesMatchTab() throws Exception {
        server.state().putGame("g1", "星海远征", "mobile").put("detail_tabs", java.util.List.of("event"));
        State.Activity cup = server.state().addActivity("a1", "星海杯", "");
        server.state().addActivity("a2", "新春赛", "");
        server.state().gameEvents.put("g1", java.util.List.of(
                java.util.Map.of("title", "星海杯开赛", "content", "报名中", "activity_id", "a1"),
                java.util.Map.of("title", "新春赛预告", "content", "即将开始", "activity_id", "a2")));
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138709");
        Activity detail = process.next(server, webPageSends(main, "{\\\"type\\\":\\\"game_detail\\\",\\\"param\\\":{\\\"game_code\\\":\\\"g1\\\"}}"),
                GameDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(layout(page), GameDetailMatchAdapter.class) != null
                && AppProcessRule.findList(page, GameDetailMatchAdapter.class).getChildCount() == 2);
        AppProcessRule.tap(page, AppProcessRule.findList(page, GameDetailMatchAdapter.class).getChildAt(0));

        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReserveActivityDialog
                && "星海杯".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText()));
        View reserve = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.checkScreen(reserve);
        AppProcessRule.tap(reserve, reserve.findViewById(R.id.actionButton));
        server.idleUntil(() -> cup.reservedBy.contains(uid));
        assertTrue(cup.reservedBy.contains(uid));
    }

    /**
     * Job 110: the gift section's tabs carry the server's notes (new packs, a taken code about to expire); opening the pack
     * tab marks the new ones seen; the tab of the user's packs shows the code taken.
     */
    @Test
    public void giftPackNotesOnTheWelfareTab() throws Exception {
        State.GiftPack fresh = server.state().addGiftPack("p1", "g1", "新手礼包", 3);
        State.GiftPack weekly = server.state().addGiftPack("p2", "g1", "周礼包", 3);
        weekly.exchangeEndTime = System.currentTimeMillis() / 1000 + 86400;
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138710");
        weekly.taken.put(uid, "WEEKLY2024");
        View root = welfareTab(main);
        server.idleUntil(() -> !shown(root, "1个新礼包").isEmpty() && !shown(root, "1个礼包快过期").isEmpty());
        assertFalse(shown(root, "快过期").isEmpty()); // the section tab's mark: the first note

        AppProcessRule.checkScreen(root);
        TabLayout packTabs = find(section(shown(root, "1个新礼包").get(0)), TabLayout.class);
        AppProcessRule.tap(root, packTabs.getTabAt(0).view);
        server.idleUntil(() -> fresh.newSeenBy.contains(uid));
        assertTrue(fresh.newSeenBy.contains(uid));
        assertTrue(shown(root, "1个新礼包").isEmpty());

        AppProcessRule.tap(root, packTabs.getTabAt(1).view); // my packs: the code taken
        server.idleUntil(() -> !shown(root, "WEEKLY2024").isEmpty());
        AppProcessRule.checkScreen(root);
    }

    /** Job 105: the Welfare tab's live sign section lists the live tasks; a done task's award is taken once. */
    @Test
    public void liveSignTaskAwardFromTheWelfareTab() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138607");
        server.state().addSignLiveTask("watch", "观看直播10分钟", "成长值+10").doneBy.add(uid);
        View root = welfareTab(main);
        server.idleUntil(() -> layout(root).findViewById(R.id.task_title) != null);
        AppProcessRule.checkScreen(root);
        assertEquals("观看直播10分钟", ((TextView) root.findViewById(R.id.task_title)).getText().toString());
        View award = root.findViewById(R.id.task_btn);
        assertTrue(award.isEnabled());

        AppProcessRule.tap(root, award);
        server.idleUntil(() -> !root.findViewById(R.id.task_btn).isEnabled());
        assertTrue(server.state().signLiveTasks.get("watch").rewardedBy.contains(uid));
        assertFalse(root.findViewById(R.id.task_btn).isEnabled());
    }

    /** Job 107: the Welfare tab's invite section shows the users invited; its button opens the invite page with the user's code. */
    @Test
    public void inviteSectionFromTheWelfareTab() throws Exception {
        Activity main = process.startToMain();
        server.signIn("13800138702");
        String uid = process.signIn(server, "13800138703");
        server.state().addInvite(server.state().accountByUid(uid), server.state().account("86", "13800138702"));
        View root = welfareTab(main);
        String tip = main.getString(R.string.invite_award_tip, 1);
        server.idleUntil(() -> !shown(root, tip).isEmpty());
        assertEquals(1, shown(root, tip).size());

        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, section(shown(root, tip).get(0)).findViewById(R.id.actionButton));
        Activity page = process.next(server, main, WebViewFullScreenActivity.class);
        assertTrue(page.getIntent().getStringExtra("Url").contains(uid));
    }

    /**
     * Job 109: the gift pack row on a game's detail page (opened by a web page's game_detail command) opens the game's gift
     * packs; one is taken, and one whose last code went meanwhile reads none left.
     */
    @Test
    public void gameGiftPacksFromTheGameDetailPage() throws Exception {
        server.state().putGame("g1", "星海远征", "mobile").put("tag_code", "xinghai"); // the detail tab asks for a tagged game
        server.state().addGiftPack("p1", "g1", "新手礼包", 3);
        State.GiftPack last = server.state().addGiftPack("p2", "g1", "限量礼包", 1);
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138704");
        Activity detail = process.next(server, webPageSends(main, "{\\\"type\\\":\\\"game_detail\\\",\\\"param\\\":{\\\"game_code\\\":\\\"g1\\\"}}"),
                GameDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(layout(page), GameDetailWelfareAdapter.class) != null
                && AppProcessRule.findList(page, GameDetailWelfareAdapter.class).getChildCount() == 2);
        AppProcessRule.checkScreen(page);
        AppProcessRule.tap(page, AppProcessRule.findList(page, GameDetailWelfareAdapter.class).getChildAt(0));

        Activity gifts = process.next(server, detail, GameGiftActivity.class);
        RecyclerView list = gifts.findViewById(R.id.list);
        server.idleUntil(() -> list.getAdapter().getItemCount() == 2 && ((RecyclerView) layout(list)).getChildCount() == 2);
        assertEquals("新手礼包", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        View shown = gifts.getWindow().getDecorView();
        AppProcessRule.checkScreen(shown);
        AppProcessRule.tap(shown, list.getChildAt(0).findViewById(R.id.switch_button));
        server.idleUntil(() -> server.state().giftPacks.get("p1").taken.containsKey(uid));
        assertTrue(server.state().giftPacks.get("p1").taken.containsKey(uid));

        last.codesLeft = 0; // another account took the last code
        TextView soldOut = list.getChildAt(1).findViewById(R.id.switch_button);
        AppProcessRule.tap(shown, soldOut);
        String none = gifts.getString(R.string.plugin_present_none_gift_pack);
        server.idleUntil(() -> none.contentEquals(soldOut.getText()));
        assertEquals(none, soldOut.getText().toString());
    }

    /**
     * Jobs 111 and 112: the Mine tab's pay centre opens the pay page of PC time, which asks to pay by Alipay, then by QQ
     * wallet; the page hears each pay service's answer (unpaid here).
     */
    @Test
    public void payPageHearsThePayResult() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138705");
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(FragmentId.MINE.ordinal()));
        View root = main.getWindow().getDecorView();
        server.idleUntil(() -> layout(root).findViewById(R.id.pay_tab_view) != null && pcPay(root).hasOnClickListeners());
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, pcPay(root));
        Activity page = process.next(server, main, WebViewFullScreenActivity.class);
        assertEquals(ApiUrls.buildUrl("#/pay?paytype=%s", "pc"), page.getIntent().getStringExtra("Url"));
        AppProcessRule.checkScreen(page.getWindow().getDecorView());
        NWebView web = find(page.getWindow().getDecorView(), NWebView.class);

        web.get().pay("aliPay", "{\"order_id\":\"o1\"}"); // window.NCGHandler.pay, as the page calls it
        server.idleUntil(() -> String.valueOf(shadowOf(web.getWebView()).getLastLoadedUrl()).contains("onPay"));
        NEPAggregatePayResult.PayCode unpaid = NEPAggregatePayResult.PayCode.ERROR_FAIL;
        assertEquals("javascript:window.NCGJsBridge.onPay('{\"code\":" + unpaid.getPayCode() + ",\"msg\":\"" + unpaid.getPayDesc() + "\"}')",
                shadowOf(web.getWebView()).getLastLoadedUrl());

        // Job 112 by QQ wallet: QQ takes the request and comes back by its return link, which Android hands to the
        // screen the manifest names for it; the page hears QQ's answer (unpaid here)
        web.getWebView().loadUrl("about:blank");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        web.get().pay("qqPay", "{\"appId\":\"YOUR_QQ_APP_ID\",\"tokenId\":\"t1\",\"nonce\":\"n1\",\"bargainorId\":\"b1\",\"sig\":\"s1\",\"sigType\":\"HMAC-SHA1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", shadowOf(web.getWebView()).getLastLoadedUrl()); // no answer before QQ returns
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletYOUR_QQ_APP_ID://pay")).addCategory(Intent.CATEGORY_BROWSABLE);
        process.open(back.setClassName(main, main.getPackageManager().resolveActivity(back, 0).activityInfo.name));
        server.idleUntil(() -> String.valueOf(shadowOf(web.getWebView()).getLastLoadedUrl()).contains("onPay"));
        QQPaymentImpl.PayCode failed = QQPaymentImpl.PayCode.ERROR_FAIL;
        assertEquals("javascript:window.NCGJsBridge.onPay('{\"code\":" + failed.getPayCode() + ",\"msg\":\"" + failed.getPayDesc() + "\"}')",
                shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    /** Job 111: where opening a live room takes a privilege card, the Live tab's create button brings the no-card prompt; its button opens the pay page. */
    @Test
    public void noCardPromptOpensThePayPage() throws Exception {
        server.state().liveRoomNeedsCard = true;
        Activity main = process.startToMain();
        process.signIn(server, "13800138711");
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(FragmentId.LIVE.ordinal()));
        server.idleUntil(() -> main.findViewById(R.id.live_create_btn) != null);
        AppProcessRule.checkScreen(main.getWindow().getDecorView());
        AppProcessRule.tap(main.getWindow().getDecorView(), main.findViewById(R.id.live_create_btn));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView get = prompt.findViewById(android.R.id.button1);
        assertEquals(main.getString(R.string.livegame_no_card_get), get.getText().toString());
        AppProcessRule.checkScreen(prompt);

        AppProcessRule.tap(prompt, get);
        Activity pay = process.next(server, main, WebViewFullScreenActivity.class);
        assertEquals(ApiUrls.buildUrl("#/pay?paytype=%s", "mobile"), pay.getIntent().getStringExtra("Url"));
        AppProcessRule.checkScreen(pay.getWindow().getDecorView());
    }

    /**
     * Jobs 113 and 114: a web page's "profit" command opens the star programme; joining shows its awards, then the
     * member's profit page with the programme's tasks (a task's button opens its link) and its rules.
     */
    @Test
    public void starProgrammeFromAWebPage() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138706");
        String invite = ApiUrls.getWebBaseUrl() + "#/superstar/invite";
        server.state().addStarTask("邀请好友", "邀请一位好友加入", "link", invite);
        State.StarTask host = server.state().addStarTask("开播两次", "在直播间开播两次", "live_room", ApiUrls.getWebBaseUrl() + "#/live");
        host.steps.addAll(java.util.List.of("第1次", "第2次"));
        host.progress.put(uid, 1);
        Activity profit = process.next(server, webPageSends(main, "{\\\"type\\\":\\\"profit\\\"}"), MyProfitActivity.class);
        View page = profit.getWindow().getDecorView();

        View join = shown(profit, IdRes.nameText); // JoinStarFragment's join button
        AppProcessRule.checkScreen(page);
        AppProcessRule.tap(page, join);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AwardListDialog);
        Dialog awards = ShadowDialog.getLatestDialog();
        assertTrue(awards instanceof AwardListDialog);
        assertTrue(server.state().superstars.containsKey(uid));
        AppProcessRule.checkScreen(awards.getWindow().getDecorView());
        awards.dismiss(); // reloads: now a member, the profit page
        TextView coins = (TextView) shown(profit, IdRes.subtitleText);
        server.idleUntil(() -> coins.getText().toString().contains("可用星币"));
        assertTrue(coins.getText().toString().contains("可用星币"));
        LinearLayout tasks = profit.findViewById(IdRes.buttonBar);
        server.idleUntil(() -> tasks.getChildCount() == 2);
        assertEquals("1/2", ((TextView) tasks.getChildAt(1).findViewById(R.id.task_progress_text)).getText().toString());
        AppProcessRule.checkScreen(page);
        AppProcessRule.tap(page, tasks.getChildAt(0).findViewById(R.id.task_button));
        assertEquals(invite, process.next(server, profit, WebViewFullScreenActivity.class).getIntent().getStringExtra("Url"));

        AppProcessRule.tap(page, shown(profit, R.id.button)); // the bar's rules button: the rules screen shows the programme's rule image
        Activity rules = process.next(server, profit, StarRulesActivity.class);
        AppProcessRule.checkScreen(rules.getWindow().getDecorView());
        ImageView image = ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0).findViewById(R.id.icon); // not the bar's back icon
        String request = String.valueOf(new DrawableImageViewTarget(image).getRequest()); // the image request Glide keeps on the view
        assertTrue(request, request.contains("[model=" + server.state().starRuleImage + ","));
    }

    /** Jobs 115 and 116: on the profit page coins buy PC time; the exchange history lists it and the Q&A opens. */
    @Test
    public void exchangeAndItsHistoryFromTheProfitPage() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138707");
        State.Superstar star = new State.Superstar();
        star.availableCoins = 120;
        server.state().superstars.put(uid, star);
        Activity profit = process.next(server, webPageSends(main, "{\\\"type\\\":\\\"profit\\\"}"), MyProfitActivity.class);
        TextView coins = (TextView) shown(profit, IdRes.subtitleText);
        server.idleUntil(() -> coins.getText().toString().startsWith("120"));
        View page = profit.getWindow().getDecorView();
        AppProcessRule.checkScreen(page);

        AppProcessRule.tap(page, shown(profit, IdRes.secondaryButton));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimeExchangeDialog);
        View exchange = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.checkScreen(exchange);
        AppProcessRule.tap(exchange, ((LinearLayout) exchange.findViewById(R.id.pc_opt_container)).getChildAt(0)); // 100 coins
        AppProcessRule.tap(exchange, exchange.findViewById(R.id.commit));
        server.idleUntil(() -> star.availableCoins == 20);
        assertEquals(20, star.availableCoins);

        AppProcessRule.tap(page, profit.findViewById(IdRes.coverImage)); // the history icon
        Activity history = process.next(server, profit, ExchangeHistoryActivity.class);
        RecyclerView list = AppProcessRule.findList(history.getWindow().getDecorView(), RecyclerView.Adapter.class);
        server.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        AppProcessRule.checkScreen(history.getWindow().getDecorView());
        AppProcessRule.tap(page, profit.findViewById(IdRes.icon)); // the Q&A icon
        AppProcessRule.checkScreen(process.next(server, profit, ExchangeQAActivity.class).getWindow().getDecorView());
    }

    /** A web page of the app, opened by its link, sends a "page" command as the injected bridge script does; the page. */
    private Activity webPageSends(Activity main, String action) throws Exception {
        String url = ApiUrls.getWebBaseUrl() + "#/welfare";
        ServiceLocator.get(IPluginLink.class).openLink(main, url);
        Activity web = process.next(server, main, WebViewFullScreenActivity.class);
        NWebView page = find(web.getWindow().getDecorView(), NWebView.class);
        String command = "{\"ncg_handle\":\"page\",\"ncg_action\":\"" + action + "\"}";
        shadowOf(page.getWebView()).getWebChromeClient().onJsAlert(page.getWebView(), url, command, jsResult());
        return web;
    }

    /** The answer handle a web view gives an alert (its receiver is hidden API). */
    private static JsResult jsResult() throws ClassNotFoundException {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object ignore = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, ignore));
    }

    private View shown(Activity screen, int id) throws InterruptedException {
        server.idleUntil(() -> {
            View v = layout(screen.getWindow().getDecorView()).findViewById(id);
            return v != null && v.isShown();
        });
        View v = screen.findViewById(id);
        assertNotNull(v);
        return v;
    }

    private static SignAdapter signCalendar(View root) {
        RecyclerView list = AppProcessRule.findList(layout(root), SignAdapter.class);
        return list == null ? null : (SignAdapter) list.getAdapter();
    }

    /** The Welfare tab's section that holds the view. */
    private static View section(View inner) {
        View view = inner;
        while (((View) view.getParent()).getId() != R.id.welfare_recycler_view) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown text views whose text is the given text, once the screen is laid out. */
    private static ArrayList<View> shown(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        layout(root).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(v -> !(v instanceof TextView) || !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        return views;
    }

    /** The pay button of the pay centre's only page: this build shows no mobile games, so PC time alone. */
    private static View pcPay(View root) {
        return ((MultiTabView) root.findViewById(R.id.pay_tab_view)).getPageAt(0).findViewById(R.id.pay_pc_btn);
    }

    private View welfareTab(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(FragmentId.WELFARE.ordinal()));
        shadowOf(Looper.getMainLooper()).idle();
        return layout(main.getWindow().getDecorView());
    }
}
