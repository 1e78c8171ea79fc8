/*
 * Binds two star tasks to fresh StarTaskView instances under Robolectric and checks which progress
 * views end up visible and how many children the step row holds. The first task is parsed from
 * JSON with three steps and the second has only a title. Each view is built with no attributes and
 * is searched by ids from IdRes.
 */
package com.netease.android.cloudgame.plugin.profit.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.profit.data.SuperstarTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import profitresources.IdRes;

/** Job 114: a star task with steps shows its progress and one label per step; one without hides both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class StarTaskViewTest {

    @Test
    public void stepsShowProgressAndLabels() {
        StarTaskView view = new StarTaskView(RuntimeEnvironment.getApplication(), null);
        // The first argument differs between the two binds: true here and false below. The last
        // argument is an empty click listener, so no callback is tested.
        view.bindTask(true, new Gson().fromJson("{\"title\":\"t\",\"button_text\":\"go\",\"progress\":1,"
                + "\"steps\":[{\"step_text\":\"1\"},{\"step_text\":\"2\"},{\"step_text\":\"3\"}]}", SuperstarTaskInfo.class), v -> { });
        assertEquals(View.VISIBLE, view.findViewById(IdRes.task_progress).getVisibility());
        // three labels with a space between each two
        assertEquals(5, ((LinearLayout) view.findViewById(IdRes.task_steps)).getChildCount());

        StarTaskView plain = new StarTaskView(RuntimeEnvironment.getApplication(), null);
        // The JSON has no steps array, so the bound task has no steps, and both progress views are
        // expected to be hidden.
        plain.bindTask(false, new Gson().fromJson("{\"title\":\"t\"}", SuperstarTaskInfo.class), v -> { });
        assertEquals(View.GONE, plain.findViewById(IdRes.task_progress).getVisibility());
        assertEquals(View.GONE, plain.findViewById(IdRes.task_progress_text).getVisibility());
    }
}
