package com.netease.android.cloudgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudpc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Jobs 11 and 12: the text detail page and the debug KV editor, started as the router starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ShellScreensTest {

    static final List<String> opened = new ArrayList<>();

    public static class Links extends PluginBase implements IPluginLink {
        @Override
        public void install() {
        }

        @Override
        public void uninstall() {
        }

        @Override
        public void openLink(Context context, String link) {
            opened.add(link);
        }
    }

    @Test
    public void detailPageShowsTextAndOpensItsLinksThroughTheLinkPlugin() {
        ServiceLocator.INSTANCE.register("link", Links.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalDetailActivity.class)
                .putExtra("TITLE", "规则").putExtra("DETAIL", "详见 <a href=\"https://example.org/rule\">规则页</a>");
        NormalDetailActivity activity = Robolectric.buildActivity(NormalDetailActivity.class, intent).setup().get();
        TextView detail = activity.findViewById(R.id.detail_tv);
        assertTrue(detail.getText().toString().contains("规则页"));

        ClickableSpan[] spans = ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class);
        assertTrue(spans.length > 0);
        spans[0].onClick(detail);
        assertEquals("https://example.org/rule", opened.get(opened.size() - 1));
        ServiceLocator.INSTANCE.unregister("link");
    }

    @Test
    public void kvEditorSavesAndReadsBack() {
        SpTestActivity activity = Robolectric.buildActivity(SpTestActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.kv_input)).setText("v1");
        activity.findViewById(R.id.kv_save).performClick();
        assertEquals("读取:v1", ((TextView) activity.findViewById(R.id.kv_load)).getText().toString());
    }
}
