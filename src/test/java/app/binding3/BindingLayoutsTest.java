package app.binding3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding2.ToolbarBinding;
import app.ui.binding2.SplashBinding;

import com.netease.android.cloudpc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layouts hold what their bindings look up: each binding binds its own layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CloudGameApplication does not compile yet
public class BindingLayoutsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LayoutInflater inflater = LayoutInflater.from(context);

    @Test
    public void plainRootInflatesAndAttaches() {
        FrameLayout parent = new FrameLayout(context);
        SplashBinding binding = SplashBinding.inflate(inflater, parent, true);
        assertTrue(binding.getRootView() instanceof ConstraintLayout);
        assertSame(binding.getRootView(), parent.getChildAt(0));
    }

    @Test
    public void includedFormBindsUnderTheIncludeId() {
        // relative_content includes the hang-up form under the id "content", which replaces the
        // form root's own id; the form's views are found below it.
        View root = inflater.inflate(R.layout.relative_content, null, false);
        View content = root.findViewById(R.id.content);
        assertNotNull(content);
        FeedbackFormBinding form = FeedbackFormBinding.bind(content);
        assertSame(content, form.getRoot());
        assertEquals(R.id.hang_up_time_input, form.hangUpTimeInput.getId());
        assertNotNull(form.hangUpLeftTime);
    }

    @Test
    public void missingViewIsNamed() {
        View other = inflater.inflate(R.layout.feedback_form, null, false);
        try {
            ToolbarBinding.bind(other);
            fail("the form has no toolbar views");
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/toolbar_name_text"));
        }
        ToolbarBinding toolbar = ToolbarBinding.bind(inflater.inflate(R.layout.toolbar, null, false));
        assertNotNull(toolbar.cloudPcText);
    }
}
