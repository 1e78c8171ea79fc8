/*
 * Binds a dialog's content layout. It holds a header and an icon image, a text block with content,
 * use intro, key code and exchange time, an action row with copy, exchange and later buttons, and
 * two close icons. bind takes an already inflated root, fetches all thirteen children by id in
 * declaration order, and throws a NullPointerException naming the first absent one. A binding
 * exists only when every one of the thirteen lookups succeeded.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for the layout its dialog sets as content. */
public final class GiftPackAcquireSuccessBinding {
    /**
     * Kept as View rather than a layout subclass, so bind needs no cast and accepts whatever root
     * type the layout has.
     */
    @NonNull private final View rootView;
    @NonNull public final ImageView topImage;
    @NonNull public final ImageView iconIv;
    @NonNull public final LinearLayout contentContainer;
    @NonNull public final TextView contentTv;
    @NonNull public final TextView useIntroTv;
    @NonNull public final TextView keyCodeTv;
    @NonNull public final TextView exchangeTimeTv;
    @NonNull public final LinearLayout exchangeActions;
    @NonNull public final Button copyBtn;
    @NonNull public final Button exchangeBtn;
    @NonNull public final Button laterBtn;
    /**
     * closeBtn and padCloseBtn are both required, so any layout passed to bind must contain both
     * ids or bind throws.
     */
    @NonNull public final ImageView closeBtn;
    @NonNull public final ImageView padCloseBtn;

    private GiftPackAcquireSuccessBinding(@NonNull View rootView, @NonNull ImageView topImage, @NonNull ImageView iconIv, @NonNull LinearLayout contentContainer, @NonNull TextView contentTv, @NonNull TextView useIntroTv, @NonNull TextView keyCodeTv, @NonNull TextView exchangeTimeTv, @NonNull LinearLayout exchangeActions, @NonNull Button copyBtn, @NonNull Button exchangeBtn, @NonNull Button laterBtn, @NonNull ImageView closeBtn, @NonNull ImageView padCloseBtn) {
        this.rootView = rootView;
        this.topImage = topImage;
        this.iconIv = iconIv;
        this.contentContainer = contentContainer;
        this.contentTv = contentTv;
        this.useIntroTv = useIntroTv;
        this.keyCodeTv = keyCodeTv;
        this.exchangeTimeTv = exchangeTimeTv;
        this.exchangeActions = exchangeActions;
        this.copyBtn = copyBtn;
        this.exchangeBtn = exchangeBtn;
        this.laterBtn = laterBtn;
        this.closeBtn = closeBtn;
        this.padCloseBtn = padCloseBtn;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static GiftPackAcquireSuccessBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup so that a break leaves the failing view's id in it.
        // For example, if keyCodeTv is absent, the five lookups before it succeed, the seven after
        // it are skipped, and the message names keyCodeTv.
        missingId: {
            id = R.id.topImage;
            ImageView topImage = ViewBindings.findChildViewById(rootView, id);
            if (topImage == null) {
                break missingId;
            }
            id = R.id.iconIv;
            ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
            if (iconIv == null) {
                break missingId;
            }
            id = R.id.contentContainer;
            LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }
            id = R.id.contentTv;
            TextView contentTv = ViewBindings.findChildViewById(rootView, id);
            if (contentTv == null) {
                break missingId;
            }
            id = R.id.useIntroTv;
            TextView useIntroTv = ViewBindings.findChildViewById(rootView, id);
            if (useIntroTv == null) {
                break missingId;
            }
            id = R.id.keyCodeTv;
            TextView keyCodeTv = ViewBindings.findChildViewById(rootView, id);
            if (keyCodeTv == null) {
                break missingId;
            }
            id = R.id.exchangeTimeTv;
            TextView exchangeTimeTv = ViewBindings.findChildViewById(rootView, id);
            if (exchangeTimeTv == null) {
                break missingId;
            }
            id = R.id.exchangeActions;
            LinearLayout exchangeActions = ViewBindings.findChildViewById(rootView, id);
            if (exchangeActions == null) {
                break missingId;
            }
            id = R.id.copyBtn;
            Button copyBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyBtn == null) {
                break missingId;
            }
            id = R.id.exchangeBtn;
            Button exchangeBtn = ViewBindings.findChildViewById(rootView, id);
            if (exchangeBtn == null) {
                break missingId;
            }
            id = R.id.laterBtn;
            Button laterBtn = ViewBindings.findChildViewById(rootView, id);
            if (laterBtn == null) {
                break missingId;
            }
            id = R.id.closeBtn;
            ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }
            id = R.id.padCloseBtn;
            ImageView padCloseBtn = ViewBindings.findChildViewById(rootView, id);
            if (padCloseBtn == null) {
                break missingId;
            }
            // The constructor is reached only here, after all thirteen checks, so every public
            // field is non-null.
            return new GiftPackAcquireSuccessBinding(rootView, topImage, iconIv, contentContainer, contentTv, useIntroTv, keyCodeTv, exchangeTimeTv, exchangeActions, copyBtn, exchangeBtn, laterBtn, closeBtn, padCloseBtn);
        }
        // getResourceName gives the id's full package:type/entry name, so the message identifies
        // the view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
