/*
 * Checks that resource ids kept as constants in code resolve in the resource table Robolectric
 * loads. Each test loads resources of a different kind through those constants and checks their
 * content: a layout, strings, a bitmap, a raw stream, an XML document, and a custom view's
 * declared attributes.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.push.PushIconRes;
import app.resources.ResourceIdsPrimary;
import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.plugin.account.StringRes;
import com.netease.android.cloudpc.R;
import sheetmusic.ResourceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The code's literal resource ids resolve in the resource table that the build makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CloudGameApplication does not compile yet
public class ResourcePipelineTest {
    @Test
    public void pinnedLayoutIdsAndStringLoad() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflated without a parent. The layout must hold an ImageView and a TextView under the
        // two share view ids.
        View row = LayoutInflater.from(context).inflate(ShareItemIds.itemLayout, null, false);
        assertTrue(row.findViewById(ShareViewIds.itemIcon) instanceof ImageView);
        assertTrue(row.findViewById(ShareViewIds.itemTitle) instanceof TextView);
        assertEquals("重启游戏", context.getString(ResourceIdsPrimary.res2131887273));
    }

    @Test
    public void pinnedIdsOfEveryKindResolve() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // decodeResource returns null when the data is not a decodable image, so a non-null result
        // proves the id names a real bitmap.
        assertNotNull(BitmapFactory.decodeResource(res, PushIconRes.largeIconRes));
        // read() returns -1 at end of stream, so a value of at least 0 means the raw resource has
        // at least one byte.
        assertTrue(res.openRawResource(ResourceConstants.themeId).read() >= 0);
        XmlResourceParser graph = res.getXml(StringRes.stringId);
        // Skips the start-document event to reach the root element, which must be navigation.
        while (graph.next() != XmlResourceParser.START_TAG) { }
        assertEquals("navigation", graph.getName());
        assertTrue(res.getString(ResourceIdsPrimary.res2131886557).length() > 0);
    }

    @Test
    public void customViewReadsItsDeclaredAttributes() {
        // A themed context, so the button's styled attributes resolve through AppTheme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Declares a 12dp corner radius and a 0.5 corner ratio for the button to read.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cornerRadius, "12dp").addAttribute(R.attr.cornerRatio, "0.5").build();
        RoundCornerButton button = new RoundCornerButton(context, attrs);
        // The radius is compared in pixels. 12dp is converted with the test display's density,
        // within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()), button.getCornerRadius(), 0.01f);
        assertEquals(0.5f, button.getCornerRatio(), 0f);
    }
}
