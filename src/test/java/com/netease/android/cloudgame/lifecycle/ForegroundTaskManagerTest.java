/*
 * Uses only lifecycleBus events to drive ForegroundTaskManager. Tasks are queued first, then a
 * background event runs none of them. The first foreground event runs what is queued, once and in
 * post order. A second foreground event finds the queue empty.
 */
package com.netease.android.cloudgame.lifecycle;

import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.event.EventBuses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Tasks posted in the background wait for the next APP_FOREGROUND; a key keeps only its last task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ForegroundTaskManagerTest {

    @Test
    public void backgroundTasksRunOnForeground() {
        List<String> ran = new ArrayList<>();
        // Both posts use the key "queue", so the second one replaces the first and "first" never
        // runs.
        ForegroundTaskManager.post(() -> ran.add("first"), "queue");
        ForegroundTaskManager.post(() -> ran.add("second"), "queue");
        // This task has no key, so nothing replaces it. It runs after the keyed task.
        ForegroundTaskManager.runOnForeground(() -> ran.add("other"));

        EventBuses.lifecycleBus.post(new LifecycleEvent(LifecycleEvent.EventType.APP_BACKGROUND));
        assertEquals(0, ran.size());

        EventBuses.lifecycleBus.post(new LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND));
        // The result ["second", "other"] shows the surviving keyed task first, then the keyless
        // one.
        assertEquals(List.of("second", "other"), ran);

        EventBuses.lifecycleBus.post(new LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND));
        // The queue is emptied once it runs, so a second foreground event adds nothing and the
        // size stays at 2.
        assertEquals(2, ran.size());
    }
}
