/*
 * Checks dialogs built by DialogHelper. In the confirm dialog the positive button runs only its
 * listener and closes the dialog. An alert with empty negative text hides the negative button, and
 * can stay open after a positive click. A link in the message goes to the dialog's own URL
 * listener when one is given, and otherwise to the global listener set on DialogHelper. Buttons
 * and the message are found by the android.R ids the dialogs use.
 */
package com.netease.android.cloudgame.commonui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Dialogs made by DialogHelper: button rules and where message links go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogHelperTest {

    /**
     * JUnit makes a new test object for each test, so every test gets its own resumed activity to
     * show dialogs on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Stands for the app's url listener: any object with an (View, String) method. */
    public static class UrlRecorder {
        /**
         * Links are recorded in click order, so a count or list comparison shows where each click
         * went.
         */
        final List<String> urls = new ArrayList<>();

        public void onUrlClick(View view, String url) {
            urls.add(url);
        }
    }

    @Test
    public void confirmButtonRunsListenerAndCloses() {
        List<String> clicks = new ArrayList<>();
        CommonAlertDialog dialog = DialogHelper.createConfirmDialog(activity, "标题", "内容",
                v -> clicks.add("ok"), v -> clicks.add("cancel"));
        dialog.show();
        // button2 is the negative button; with no negative text given, the confirm dialog fills in
        // its default.
        TextView negative = dialog.findViewById(android.R.id.button2);
        assertEquals("取消", negative.getText().toString());
        // button1 is the positive button. Only the "ok" listener must run, and the dialog must
        // close.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(List.of("ok"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertWithoutNegativeTextHasOneButton_andCanStayOpen() {
        // An empty negative text leaves one button: button2 is GONE, and the positive button gets
        // its default text.
        CommonAlertDialog dialog = DialogHelper.createAlertDialog(activity, "内容", "");
        // With dismiss-on-positive off, the positive click below runs but the dialog stays
        // showing.
        dialog.setDismissOnPositive(false);
        dialog.show();
        TextView positive = dialog.findViewById(android.R.id.button1);
        assertEquals("确定", positive.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button2).getVisibility());
        positive.performClick();
        assertTrue(dialog.isShowing());
        // Changing the text after show updates the same button view that is already on screen.
        dialog.setPositiveText("进入");
        assertEquals("进入", positive.getText().toString());
    }

    @Test
    public void messageLinksGoToTheDialogListenerElseTheUrlListener() {
        UrlRecorder global = new UrlRecorder();
        UrlRecorder own = new UrlRecorder();
        // The global listener is static, so the finally resets it for other tests, and the
        // assertNull after the block checks the reset.
        DialogHelper.setUrlClickListener(global);
        try {
            // This alert gets no listener of its own, so its link must reach the global recorder.
            CommonAlertDialog plain = DialogHelper.createAlertDialog(activity,
                    Html.fromHtml("看 <a href=\"https://a.example/x\">这里</a>"), "好");
            plain.show();
            clickFirstLink(plain);
            assertEquals(List.of("https://a.example/x"), global.urls);

            // The last argument of this overload is the dialog's own listener. Its link goes there
            // only, so the global recorder stays at one entry.
            CommonAlertDialog withOwn = DialogHelper.createAlertDialog(activity, "", 
                    Html.fromHtml("<a href=\"https://b.example/y\">链接</a>"), "好", "", null, null, own);
            withOwn.show();
            clickFirstLink(withOwn);
            assertEquals(List.of("https://b.example/y"), own.urls);
            assertEquals(1, global.urls.size());
        } finally {
            DialogHelper.setUrlClickListener(null);
        }
        assertNull(DialogHelper.getUrlClickListener());
    }

    /**
     * Clicks through the span rather than by touch. It finds the message view, takes the first
     * ClickableSpan of its Spanned text and calls onClick on it, so the message must keep its link
     * spans.
     */
    private static void clickFirstLink(CommonDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        spans[0].onClick(message);
    }
}
