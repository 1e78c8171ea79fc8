/*
 * Builds a real RecyclerView inside a Robolectric activity and gives it the adapter with two
 * resources: row 0 opens an activity page and row 1 does not. It taps rows, records each resource
 * passed to the click callback and reads each row's menuIcon selected state. Row 1 opens but stays
 * unselected, row 0 opens and stays selected, and tapping row 0 again adds nothing. It then checks
 * selectResource with an unknown id and clearSelection.
 */
package com.netease.android.cloudgame.gaming.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.data.MenuResourceResp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.utils.JsonUtil;
import com.netease.android.cloudpc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * Job 64: the in-game menu's resource list. A tap opens the resource; only a resource that opens
 * an activity page stays selected, and tapping the selected row again does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MenuResourceAdapterTest {

    /**
     * Parses JSON so the resource has the same fields a server response would give it; the id is
     * also used as the title and as the end of the link.
     */
    private static MenuResourceResp resource(String id, String type) {
        return JsonUtil.fromJson("{\"resource_id\":\"" + id + "\",\"title\":\"" + id + "\",\"jump_type\":\"" + type
                + "\",\"jump_link\":\"https://example.invalid/" + id + "\"}", MenuResourceResp.class);
    }

    /**
     * getChildAt(row) matches the adapter position only because both rows are laid out with no
     * scrolling.
     */
    private static boolean selected(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.menuIcon).isSelected();
    }

    private static void tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // Idling for a second lets any work posted after the click, such as rebinding the row, run
        // before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void onlyAnActivityResourceStaysSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, a rebound row shows its final selected state at once.
        list.setItemAnimator(null);
        MenuResourceAdapter adapter = new MenuResourceAdapter(activity);
        List<MenuResourceResp> opened = new ArrayList<>();
        adapter.setOnResourceClick(resp -> {
            opened.add(resp);
            return Unit.INSTANCE;
        });
        // Order matters: row 0 has the activity jump type and row 1 has another jump type.
        adapter.setItems(Arrays.asList(resource("daily", MenuResourceResp.JUMP_ACTIVITY), resource("forum", "inner_res")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Lets layout run so both row views exist before the first tap.
        shadowOf(Looper.getMainLooper()).idle();

        tap(list, 1);
        assertEquals("forum", opened.get(0).getResourceId());
        assertFalse(selected(list, 1));

        tap(list, 0);
        assertEquals("daily", opened.get(1).getResourceId());
        assertTrue(selected(list, 0));

        // Tapping the row that is already selected must not call the click callback, so opened
        // stays at two.
        tap(list, 0);
        assertEquals(2, opened.size());

        // the menu selects the page it opened itself; an unknown id leaves the selection
        adapter.selectResource(resource("gone", MenuResourceResp.JUMP_ACTIVITY));
        // "gone" is not in the list, so row 0 must keep its selection.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selected(list, 0));
        adapter.clearSelection();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selected(list, 0));
    }
}
