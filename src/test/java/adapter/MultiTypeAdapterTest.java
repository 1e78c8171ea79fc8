/*
 * Checks that MultiTypeAdapter hands each row to the delegate registered for its item's type, with
 * header views counted before the data. The test builds an adapter with two recording delegates,
 * two items and one header. It binds the second item, then re-registers type 0 and asks for a type
 * that has no delegate. TextDelegate keeps every value and position it binds, so the assertions
 * can tell which delegate did the work.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import item.ItemData;

/** The multi-type list (P1): each row is made and bound by the delegate of its item's type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiTypeAdapterTest {

    /** Draws its rows as text views and records what it bound. */
    private static final class TextDelegate extends ItemTypeDelegate {
        /**
         * Filled by convert in call order; an empty list shows this delegate never bound a row.
         */
        final List<String> bound = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void convert(BaseViewHolder holder, int position, ItemData item, List<?> payloads) {
            ((TextView) holder.itemView).setText(String.valueOf(item.getData()));
            bound.add(String.valueOf(item.getData()));
            positions.add(position);
        }
    }

    @Test
    public void rowsGoToTheDelegateOfTheirTypeAfterTheHeaders() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        MultiTypeAdapter adapter = new MultiTypeAdapter(parent.getContext());
        TextDelegate notices = new TextDelegate();
        TextDelegate actions = new TextDelegate();
        adapter.registerItemType(0, notices);
        adapter.registerItemType(1, actions);
        adapter.setItems(Arrays.asList(new ItemData(0, "notice"), new ItemData(1, "apply")));
        // The header is added after the items, yet it takes adapter position 0, which moves notice
        // to 1 and apply to 2.
        adapter.addHeader(new View(parent.getContext()));

        // Two items plus one header give three rows.
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        BaseViewHolder holder = (BaseViewHolder) adapter.onCreateViewHolder(parent, 1);
        // Adapter position 2 minus one header is data index 1, the apply item of type 1, so
        // actions binds it.
        adapter.onBindViewHolder(holder, 2);
        assertEquals("apply", ((TextView) holder.itemView).getText().toString());
        assertEquals(Arrays.asList("apply"), actions.bound);
        // the delegate gets the item's index in the data, past the header
        assertEquals(Arrays.asList(1), actions.positions);
        assertEquals(0, notices.bound.size());

        // a later delegate for a type replaces the earlier one
        TextDelegate replacement = new TextDelegate();
        adapter.registerItemType(0, replacement);
        // Position 1 is the first data item, of type 0, so both the holder and the binding come
        // from the replacement.
        BaseViewHolder first = (BaseViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(first, 1);
        assertEquals(Arrays.asList("notice"), replacement.bound);
        // notices is still empty, so the first registration for type 0 is no longer used.
        assertEquals(0, notices.bound.size());

        // a type nothing draws cannot be shown
        assertThrows(IllegalStateException.class, () -> adapter.onCreateViewHolder(parent, 7));
    }
}
