package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIdsPrimary;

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
        View row = LayoutInflater.from(context).inflate(ShareItemIds.itemLayout, null, false);
        assertTrue(row.findViewById(ShareViewIds.itemIcon) instanceof ImageView);
        assertTrue(row.findViewById(ShareViewIds.itemTitle) instanceof TextView);
        assertEquals("重启游戏", context.getString(ResourceIdsPrimary.res2131887273));
    }
}
