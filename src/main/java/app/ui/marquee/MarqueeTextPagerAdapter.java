/*
 * Supplies views and content for an AutoSwitcher over strings. createView inflates one pager item
 * per call, using the switcher as parent only for layout params, and bindView writes a string into
 * that item's marquee text and starts it scrolling.
 */
package app.ui.marquee;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.netease.android.cloudgame.commonui.view.AutoSwitcher;
import com.netease.android.cloudgame.commonui.view.MarqueeTextView;
import com.netease.android.cloudpc.R;
import com.netease.android.cloudpc.R.ViewIds;

public final class MarqueeTextPagerAdapter extends AutoSwitcher<String> {

    private final ViewSwitcher switcher;

    public MarqueeTextPagerAdapter(ViewSwitcher switcher) {
        super(switcher, true);
        this.switcher = switcher;
    }

    @Override
    public View createView() {
        return LayoutInflater.from(switcher.getContext())
                .inflate(R.layout.main_ui_mine_pay_tab_bottom_pager_item, switcher, false);
    }

    @Override
    public void bindView(View view, String data) {
        // The item layout must contain marquee_tv, or findViewById returns null and setText
        // throws.
        MarqueeTextView marqueeTextView = view.findViewById(ViewIds.marquee_tv);
        marqueeTextView.setText(data);
        marqueeTextView.startMarquee();
    }
}
