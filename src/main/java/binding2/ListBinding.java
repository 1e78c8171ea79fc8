/*
 * Binds a rounded list panel holding a title, an avatar image, a nested icon-button header, two
 * ViewStubs and a RecyclerView. bind checks eight children in a fixed order and hands the header
 * to IconButtonBinding.bind, so the header's own children are checked in the middle of the outer
 * sequence. A miss in either binding throws a NullPointerException naming the missing id. There is
 * no inflate; the caller supplies a RoundCornerConstraintLayout root.
 */
package binding2;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import res.ViewIds;

public final class ListBinding {
    private final RoundCornerConstraintLayout rootView;
    public final TextView titleText;
    public final ImageView avatar;
    /**
     * A nested binding built from the header view, which gives access to its icon, container,
     * button and title.
     */
    public final IconButtonBinding headerBinding;
    /**
     * Both stubs are stored as the ViewStub references found at bind time; nothing here inflates
     * them.
     */
    public final ViewStub emptyStub;
    public final ViewStub errorStub;
    public final RecyclerView listView;

    private ListBinding(RoundCornerConstraintLayout root, Barrier header_barrier, TextView content, ImageView img_medal_warn, IconButtonBinding header, ViewStub empty_stub, ViewStub error_stub, RecyclerView recycler_view, TextView qr_title) {
        this.rootView = root;
        this.titleText = content;
        this.avatar = img_medal_warn;
        this.headerBinding = header;
        this.emptyStub = empty_stub;
        this.errorStub = error_stub;
        this.listView  = recycler_view;
    }

    public RoundCornerConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * Lookups run barrier, title, avatar, header, emptyStub, errorStub, recyclerView, caption. The
     * barrier and caption must exist for bind to succeed.
     */
    public static ListBinding bind(View root) {
        int id = ViewIds.barrier;
        Barrier header_barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (header_barrier != null) {
            id = ViewIds.title;
            TextView content = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (content != null) {
                id = ViewIds.avatar;
                ImageView img_medal_warn = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (img_medal_warn != null) {
                    id = ViewIds.header;
                    // The header is fetched as a plain View and then bound on its own. A missing
                    // header is reported here as ViewIds.header, while a header that lacks its
                    // title fails inside IconButtonBinding.bind with ViewIds.iconButtonTitle,
                    // before emptyStub is looked up.
                    View header = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (header != null) {
                        IconButtonBinding headerBinding = IconButtonBinding.bind(header);
                        id = ViewIds.emptyStub;
                        ViewStub empty_stub = (ViewStub) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                        if (empty_stub != null) {
                            id = ViewIds.errorStub;
                            ViewStub error_stub = (ViewStub) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                            if (error_stub != null) {
                                id = ViewIds.recyclerView;
                                RecyclerView recycler_view = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                if (recycler_view != null) {
                                    id = ViewIds.caption;
                                    TextView qr_title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                    if (qr_title != null) {
                                        return new ListBinding((RoundCornerConstraintLayout) root, header_barrier, content, img_medal_warn, headerBinding, empty_stub, error_stub, recycler_view, qr_title);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
