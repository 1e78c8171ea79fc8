/*
 * Inflates a layout straight into a caller-supplied parent and binds twelve of its children to
 * public fields: layouts, text views, an avatar image, a divider and a marquee text view.
 * inflateInto attaches the inflated content to parent and then binds against parent itself, so
 * lookups search everything under parent, not only the new content. bind checks the twelve ids one
 * after another and stops at the first missing one, which it names in a thrown
 * NullPointerException.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.MarqueeTextView;

import java.util.Objects;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class LinearInfoBinding {
    @NonNull public final MarqueeTextView marqueeText;

    @NonNull public final LinearLayout headerLayout;

    @NonNull public final LinearLayout footerLayout;

    @NonNull public final TextView nameText;

    @NonNull public final TextView timeText;

    @NonNull public final TextView titleText;

    @NonNull public final TextView moreText;

    @NonNull public final TextView countText;

    @NonNull public final TextView noteText;

    @NonNull public final LinearLayout contentLayout;

    @NonNull public final View dividerView;

    @NonNull public final ImageView avatarImage;

    private LinearInfoBinding(@NonNull View rootView, @NonNull LinearLayout headerLayout,
            @NonNull TextView titleText, @NonNull LinearLayout contentLayout,
            @NonNull TextView noteText, @NonNull ImageView avatarImage, @NonNull View dividerView,
            @NonNull TextView nameText, @NonNull TextView timeText, @NonNull TextView countText,
            @NonNull MarqueeTextView marqueeText, @NonNull LinearLayout footerLayout,
            @NonNull TextView moreText) {
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.noteText = noteText;
        this.avatarImage = avatarImage;
        this.dividerView = dividerView;
        this.nameText = nameText;
        this.timeText = timeText;
        this.countText = countText;
        this.marqueeText = marqueeText;
        this.footerLayout = footerLayout;
        this.moreText = moreText;
    }

    @NonNull
    public static LinearInfoBinding inflateInto(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Fails fast with a NullPointerException whose message is parent, before anything is
        // inflated.
        Objects.requireNonNull(parent, "parent");
        // With a non-null root and no attach flag, inflate adds the layout's views to parent and
        // returns parent, so the result is ignored and parent is bound below.
        inflater.inflate(LayoutRes.linear_info, parent);
        return bind(parent);
    }

    /**
     * view should be the container holding these children, because ViewBindings.findChildViewById
     * searches beneath view rather than matching view itself, and it returns null on a miss.
     */
    @NonNull
    public static LinearInfoBinding bind(@NonNull View view) {
        // Lookups run in a fixed order: header, title, content, note, avatar, divider, name, time,
        // count, marquee, footer, more. id is overwritten before each one, so a miss leaves id
        // equal to the first absent child. For example, if avatar and footer are both missing,
        // only the avatar id is reported.
        int id = ViewIds.linear_info_header;
        // The lookup's generic return type is checked at this assignment, so a child with the
        // right id but the wrong class fails with ClassCastException rather than the missing-view
        // error.
        LinearLayout headerLayout = ViewBindings.findChildViewById(view, id);
        if (headerLayout != null) {
            id = ViewIds.linear_info_title;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = ViewIds.linear_info_content;
                LinearLayout contentLayout = ViewBindings.findChildViewById(view, id);
                if (contentLayout != null) {
                    id = ViewIds.linear_info_note;
                    TextView noteText = ViewBindings.findChildViewById(view, id);
                    if (noteText != null) {
                        id = ViewIds.linear_info_avatar;
                        ImageView avatarImage = ViewBindings.findChildViewById(view, id);
                        if (avatarImage != null) {
                            id = ViewIds.linear_info_divider;
                            View dividerView = ViewBindings.findChildViewById(view, id);
                            if (dividerView != null) {
                                id = ViewIds.linear_info_name;
                                TextView nameText = ViewBindings.findChildViewById(view, id);
                                if (nameText != null) {
                                    id = ViewIds.linear_info_time;
                                    TextView timeText = ViewBindings.findChildViewById(view, id);
                                    if (timeText != null) {
                                        id = ViewIds.linear_info_count;
                                        TextView countText = ViewBindings.findChildViewById(view, id);
                                        if (countText != null) {
                                            id = ViewIds.linear_info_marquee;
                                            MarqueeTextView marqueeText = ViewBindings.findChildViewById(view, id);
                                            if (marqueeText != null) {
                                                id = ViewIds.linear_info_footer;
                                                LinearLayout footerLayout = ViewBindings.findChildViewById(view, id);
                                                if (footerLayout != null) {
                                                    id = ViewIds.linear_info_more;
                                                    TextView moreText = ViewBindings.findChildViewById(view, id);
                                                    if (moreText != null) {
                                                        // Reached only when all twelve lookups return
                                                        // non-null views.
                                                        return new LinearInfoBinding(view, headerLayout,
                                                                titleText, contentLayout, noteText,
                                                                avatarImage, dividerView, nameText,
                                                                timeText, countText, marqueeText,
                                                                footerLayout, moreText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id into its full name of the form package:type/entry, and
        // throws Resources.NotFoundException if the id is unknown.
        String missingId = view.getResources().getResourceName(id);
        // Only one missing id is reported per call, even when several children are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
