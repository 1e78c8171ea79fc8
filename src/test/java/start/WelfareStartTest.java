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
import appserver.State;
import cash.exchange.AwardListDialog;
import cash.exchange.TimeExchangeDialog;
import res.IdRes;
import signadapter.SignAdapter;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.MultiTabView;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.game.activity.GameDetailActivity;
import com.netease.android.cloudgame.plugin.game.adapter.detail.GameDetailWelfareAdapter;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/** Jobs 103-105, 107, 109, 110 and 111-116 (welfare, gift packs, pay and the star programme) reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class WelfareStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 104: the Welfare tab's sign section loads the week's calendar; its button signs today. */
    @Test
    public void dailySignInFromTheWelfareTab() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138701");
        View root = welfareTab(main);
        server.idleUntil(() -> signCalendar(root) != null && signCalendar(root).getSignItemCount() == 7);
        View sign = section(AppProcessRule.findList(root, SignAdapter.class)).findViewById(R.id.iconButtonAction);
        assertTrue(sign.isEnabled());

        sign.performClick();
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        assertEquals(1, server.state().signTimes(server.state().accountByUid(uid)).size());
    }

    /** Jobs 103 and 110: the Welfare tab shows its sections under their tabs; its gift section lists the server's packs. */
    @Test
    public void welfareTabListsItsSectionsAndGiftPacks() throws Exception {
        server.state().addGiftPack("p1", "g1", "新手礼包", 3);
        Activity main = process.startToMain();
        process.signIn(server, "13800138606");
        View root = welfareTab(main);
        TabLayout sections = root.findViewById(R.id.tab_layout);
        assertEquals(6, sections.getTabCount()); // sign, live sign, activities, gifts, growth, invite
        assertEquals(main.getString(R.string.present_title), ((TextView) sections.getTabAt(3).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        server.idleUntil(() -> layout(root).findViewById(R.id.gift_pack_title) != null);
        assertEquals("新手礼包", ((TextView) root.findViewById(R.id.gift_pack_title)).getText().toString());
    }

    /** Job 105: the Welfare tab's live sign section lists the live tasks; a done task's award is taken once. */
    @Test
    public void liveSignTaskAwardFromTheWelfareTab() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138607");
        server.state().addSignLiveTask("watch", "观看直播10分钟", "成长值+10").doneBy.add(uid);
        View root = welfareTab(main);
        server.idleUntil(() -> layout(root).findViewById(R.id.task_title) != null);
        assertEquals("观看直播10分钟", ((TextView) root.findViewById(R.id.task_title)).getText().toString());
        View award = root.findViewById(R.id.task_btn);
        assertTrue(award.isEnabled());

        award.performClick();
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

        section(shown(root, tip).get(0)).findViewById(R.id.actionButton).performClick();
        Activity page = process.next(server, main, WebViewFullScreenActivity.class);
        assertTrue(page.getIntent().getStringExtra("Url").contains(uid));
    }

    /** Job 109: the gift pack row on a game's detail page (opened by a web page's game_detail command) opens the game's gift packs; one is taken. */
    @Test
    public void gameGiftPacksFromTheGameDetailPage() throws Exception {
        server.state().putGame("g1", "星海远征", "mobile").put("tag_code", "xinghai"); // the detail tab asks for a tagged game
        server.state().addGiftPack("p1", "g1", "新手礼包", 3);
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138704");
        Activity detail = process.next(server, webPageSends(main, "{\\\"type\\\":\\\"game_detail\\\",\\\"param\\\":{\\\"game_code\\\":\\\"g1\\\"}}"),
                GameDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(layout(page), GameDetailWelfareAdapter.class) != null
                && AppProcessRule.findList(page, GameDetailWelfareAdapter.class).getChildCount() == 1);
        AppProcessRule.findList(page, GameDetailWelfareAdapter.class).getChildAt(0).performClick();

        Activity gifts = process.next(server, detail, GameGiftActivity.class);
        RecyclerView list = gifts.findViewById(R.id.list);
        server.idleUntil(() -> list.getAdapter().getItemCount() == 1 && layout(list).findViewById(R.id.name) != null);
        assertEquals("新手礼包", ((TextView) list.findViewById(R.id.name)).getText().toString());
        list.findViewById(R.id.switch_button).performClick();
        server.idleUntil(() -> server.state().giftPacks.get("p1").taken.containsKey(uid));
        assertTrue(server.state().giftPacks.get("p1").taken.containsKey(uid));
    }

    /** Jobs 111 and 112: the Mine tab's pay centre opens the pay page of PC time, which asks to pay by Alipay; the page hears the pay service's answer (unpaid here). */
    @Test
    public void payPageHearsThePayResult() throws Exception {
        Activity main = process.startToMain();
        process.signIn(server, "13800138705");
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(FragmentId.MINE.ordinal()));
        View root = main.getWindow().getDecorView();
        server.idleUntil(() -> layout(root).findViewById(R.id.pay_tab_view) != null && pcPay(root).hasOnClickListeners());
        pcPay(root).performClick();
        Activity page = process.next(server, main, WebViewFullScreenActivity.class);
        assertEquals(ApiUrls.buildUrl("#/pay?paytype=%s", "pc"), page.getIntent().getStringExtra("Url"));
        NWebView web = find(page.getWindow().getDecorView(), NWebView.class);

        web.get().pay("aliPay", "{\"order_id\":\"o1\"}"); // window.NCGHandler.pay, as the page calls it
        server.idleUntil(() -> String.valueOf(shadowOf(web.getWebView()).getLastLoadedUrl()).contains("onPay"));
        NEPAggregatePayResult.PayCode unpaid = NEPAggregatePayResult.PayCode.ERROR_FAIL;
        assertEquals("javascript:window.NCGJsBridge.onPay('{\"code\":" + unpaid.getPayCode() + ",\"msg\":\"" + unpaid.getPayDesc() + "\"}')",
                shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    /** Jobs 113 and 114: a web page's "profit" command opens the star programme; joining shows its awards, then the member's profit page and its rules. */
    @Test
    public void starProgrammeFromAWebPage() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138706");
        Activity profit = process.next(server, webPageSends(main, "{\\\"type\\\":\\\"profit\\\"}"), MyProfitActivity.class);

        shown(profit, IdRes.nameText).performClick(); // JoinStarFragment's join button
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AwardListDialog);
        Dialog awards = ShadowDialog.getLatestDialog();
        assertTrue(awards instanceof AwardListDialog);
        assertTrue(server.state().superstars.containsKey(uid));
        awards.dismiss(); // reloads: now a member, the profit page
        TextView coins = (TextView) shown(profit, IdRes.subtitleText);
        server.idleUntil(() -> coins.getText().toString().contains("可用星币"));
        assertTrue(coins.getText().toString().contains("可用星币"));

        shown(profit, R.id.button).performClick(); // the bar's rules button: the rules screen shows the programme's rule image
        Activity rules = process.next(server, profit, StarRulesActivity.class);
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

        shown(profit, IdRes.secondaryButton).performClick();
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimeExchangeDialog);
        Dialog exchange = ShadowDialog.getLatestDialog();
        ((LinearLayout) exchange.findViewById(R.id.pc_opt_container)).getChildAt(0).performClick(); // 100 coins
        exchange.findViewById(R.id.commit).performClick();
        server.idleUntil(() -> star.availableCoins == 20);
        assertEquals(20, star.availableCoins);

        profit.findViewById(IdRes.coverImage).performClick(); // the history icon
        Activity history = process.next(server, profit, ExchangeHistoryActivity.class);
        RecyclerView list = AppProcessRule.findList(history.getWindow().getDecorView(), RecyclerView.Adapter.class);
        server.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        profit.findViewById(IdRes.icon).performClick(); // the Q&A icon
        process.next(server, profit, ExchangeQAActivity.class);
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
