/*
 * Opens ReportActivity with a feedback request for user u9 tagged spam, types a description, taps
 * submit and waits on the fake app server until the activity finishes. It then reads the first
 * feedback the server stored. It checks the signed-in uid, the typed text, the target and the
 * tags.
 */
package com.netease.android.cloudgame.enhance.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import app.activityresult.ViewIds;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;

/** Job 148: a report of a user is sent with the description typed in, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ReportActivityTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void reportIsSentAndTheScreenCloses() throws Exception {
        // signIn returns the uid the server should record as the reporter.
        String uid = server.signIn("13600136000");
        ReportActivity.FeedbackRequest request = new ReportActivity.FeedbackRequest();
        request.setTags(Arrays.asList("spam"));
        request.setTargetUserId("u9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("FEEDBACK_REQUEST", request);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();

        Button submit = activity.findViewById(ViewIds.submitButton);
        ((EditText) activity.findViewById(ViewIds.countPromptInput)).setText("发广告");
        // Submit is enabled once a description has been typed.
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The server answers the send asynchronously, so the looper runs until the activity starts
        // finishing.
        server.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Map<String, Object> report = server.state().feedbacks.get(0);
        assertEquals(uid, report.get("uid"));
        assertEquals("发广告", report.get("description"));
        assertEquals("u9", report.get("target_user_id"));
        // Tags arrive as a JSON array string, here with one item.
        assertEquals("[\"spam\"]", report.get("tags"));
    }
}
