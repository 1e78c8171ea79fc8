/*
 * Binds an already inflated hang-up form, which has no inflate of its own, to its minutes input,
 * its start button and four text views. bind resolves them in one fixed order: input, start, tip,
 * corner, expire, time left. The first one not found ends the search with a NullPointerException
 * naming its resource. The passed view is the root and must be a ConstraintLayout, and that cast
 * runs only once all six views are found.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudpc.R;

/**
 * Binding for the hang-up form included in the relative content layout: the minutes input, its
 * tip, the start and expire buttons, the corner label and the time left.
 */
public final class FeedbackFormBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final EditText hangUpTimeInput;
    @NonNull public final Button hangUpStart;
    @NonNull public final TextView hangUpTip;
    @NonNull public final TextView hangUpCorner;
    @NonNull public final TextView hangUpExpire;
    @NonNull public final TextView hangUpLeftTime;

    private FeedbackFormBinding(@NonNull ConstraintLayout rootView, @NonNull EditText hangUpTimeInput,
            @NonNull Button hangUpStart, @NonNull TextView hangUpTip, @NonNull TextView hangUpCorner,
            @NonNull TextView hangUpExpire, @NonNull TextView hangUpLeftTime) {
        this.rootView = rootView;
        this.hangUpTimeInput = hangUpTimeInput;
        this.hangUpStart = hangUpStart;
        this.hangUpTip = hangUpTip;
        this.hangUpCorner = hangUpCorner;
        this.hangUpExpire = hangUpExpire;
        this.hangUpLeftTime = hangUpLeftTime;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackFormBinding bind(@NonNull View rootView) {
        int id;
        // The id variable is set before every lookup, so a failed lookup breaks out with the right
        // id for the message, and the views after it are never searched.
        missingId: {
            id = R.id.hang_up_time_input;
            // The declared types must match the layout: a view of another class here fails with a
            // ClassCastException rather than the missing-view error.
            EditText hangUpTimeInput = ViewBindings.findChildViewById(rootView, id);
            if (hangUpTimeInput == null) {
                break missingId;
            }
            id = R.id.hang_up_start;
            Button hangUpStart = ViewBindings.findChildViewById(rootView, id);
            if (hangUpStart == null) {
                break missingId;
            }
            id = R.id.hang_up_tip;
            TextView hangUpTip = ViewBindings.findChildViewById(rootView, id);
            if (hangUpTip == null) {
                break missingId;
            }
            id = R.id.hang_up_corner;
            TextView hangUpCorner = ViewBindings.findChildViewById(rootView, id);
            if (hangUpCorner == null) {
                break missingId;
            }
            id = R.id.hang_up_expire;
            TextView hangUpExpire = ViewBindings.findChildViewById(rootView, id);
            if (hangUpExpire == null) {
                break missingId;
            }
            id = R.id.hang_up_left_time;
            TextView hangUpLeftTime = ViewBindings.findChildViewById(rootView, id);
            if (hangUpLeftTime == null) {
                break missingId;
            }
            return new FeedbackFormBinding((ConstraintLayout) rootView, hangUpTimeInput, hangUpStart,
                    hangUpTip, hangUpCorner, hangUpExpire, hangUpLeftTime);
        }
        // Reached only through a break, never after a successful return.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
