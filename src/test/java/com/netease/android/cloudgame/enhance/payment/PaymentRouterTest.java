/*
 * Drives PaymentRouter.pay with five channel names from a plain activity and records the code each
 * callback reports, keyed by channel. The test registers itself on the global event bus around the
 * calls and runs the main looper so queued callbacks finish. It then checks each channel's code
 * and that no pay success event arrived.
 */
package com.netease.android.cloudgame.enhance.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import events.PaySuccessEvent;

/**
 * Job 112: a web page's pay request routed by channel. No pay service is paid here: Alipay and WeChat
 * answer failed, QQ wallet is not installed, an unknown channel is refused, and no PaySuccessEvent is
 * posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PaymentRouterTest {
    /**
     * Maps each channel to its last reported code; a channel answering twice would overwrite its
     * entry, so the size check counts channels that answered.
     */
    private final Map<String, Integer> codes = new HashMap<>();
    private int paidEvents;

    @Subscribe("pay_success")
    public void on(PaySuccessEvent event) {
        paidEvents++;
    }

    @Test
    public void payRequestsAnswerUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before paying so a pay success posted during any call is counted, and
        // unregistered only once the looper is idle.
        EventBuses.globalBus.register(this);
        PaymentRouter router = new PaymentRouter();
        String order = "{\"order_id\":\"o1\"}";
        for (String channel : new String[]{"aliPay", "wxPay", "qqPay", "bankPay", ""}) {
            router.pay(activity, channel, order, (code, desc) -> codes.put(channel, code));
        }
        // Pay answers may be posted to the main looper; idling runs them before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        EventBuses.globalBus.unregister(this);

        assertEquals(5, codes.size());
        assertEquals(NEPAggregatePayResult.PayCode.ERROR_FAIL.getPayCode(), (int) codes.get("aliPay"));
        assertEquals(NEPAggregatePayResult.PayCode.ERROR_FAIL.getPayCode(), (int) codes.get("wxPay"));
        // This is only ruled out as success, since the exact code for a wallet that is not
        // installed is not pinned.
        assertNotEquals(NEPAggregatePayResult.PayCode.SUCCESS.getPayCode(), (int) codes.get("qqPay"));
        assertEquals(NEPAggregatePayResult.PayCode.ERROR_CHANNEL.getPayCode(), (int) codes.get("bankPay"));
        // The empty channel name is refused as a bad parameter rather than as an unknown channel.
        assertEquals(NEPAggregatePayResult.PayCode.ERROR_PARAMETER.getPayCode(), (int) codes.get(""));
        assertEquals(0, paidEvents);
    }
}
