/*
 * Checks that SignLockedVipDetailDialog turns the novip_popup_text value of the
 * cg_setting_daily_bonus preferences into rows. The test writes that value straight into the
 * preferences, shows the dialog and inspects buttonRow.
 */
package com.netease.android.cloudgame.plugin.sign.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ViewIds;

/**
 * Job 104: the daily sign-in's locked VIP detail lists the VIP awards from the "daily_bonus"
 * setting, one row an icon##title entry; entries of another form are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SignLockedVipDetailDialogTest {
    @Test
    public void rowsForWellFormedEntriesOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three entries are split by ";". The middle one has no "##", so 3 entries give 2 rows,
        // and row index 1 is the third entry. commit() writes synchronously, so the value is
        // stored before the dialog reads it.
        activity.getSharedPreferences("cg_setting_daily_bonus", Context.MODE_PRIVATE).edit()
                .putString("novip_popup_text", "a.png##双倍时长; broken ;b.png##免排队").commit();
        SignLockedVipDetailDialog dialog = new SignLockedVipDetailDialog(activity);
        dialog.show();
        LinearLayout rows = dialog.findViewById(ViewIds.buttonRow);
        assertEquals(2, rows.getChildCount());
        assertEquals("免排队", ((TextView) rows.getChildAt(1).findViewById(res.ViewIds.text)).getText().toString());
    }
}
