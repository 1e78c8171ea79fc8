/*
 * Checks that LinkTextHelper.linkify turns both an HTML anchor and a bare https address in a
 * TextView into clickable spans, each handing its own URL to the listener.
 */
package linktext;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkTextHelperTest {
    @Test
    public void htmlLinksAndPlainAddressesGoToTheListener() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setText(HtmlCompat.fromHtml("<a href=\"cloudgaming://topage?path=mypresent\">礼包</a> 详见 https://h/x?a=1 。", 0));
        List<String> clicked = new ArrayList<>();
        // Only the listener's calls are asserted; the boolean and the colour argument are passed
        // but not checked.
        LinkTextHelper.linkify(tv, true, 0xff00ff00, (view, url) -> clicked.add(url));

        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            // Calling onClick directly, with no touch events, is enough, because each span reports
            // its URL to the listener from onClick.
            span.onClick(tv);
        }
        assertEquals(2, clicked.size());
        assertEquals(true, clicked.contains("cloudgaming://topage?path=mypresent"));
        // The plain address ends before the space and the final punctuation, so the recorded URL
        // carries no trailing characters.
        assertEquals(true, clicked.contains("https://h/x?a=1"));
    }
}
