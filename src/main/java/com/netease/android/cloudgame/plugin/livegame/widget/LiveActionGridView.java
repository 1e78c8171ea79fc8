/*
 * Builds a grid of tappable action items from a list of ActionType values. setActions stores the
 * list and renders it. Each entry inflates one item layout, and its icon and label are filled in
 * by type. Each item is appended to this GridLayout. A tap on an item's icon is forwarded to the
 * ActionClickListener. The listener is read at tap time, so setClickActionListener works whether
 * it is called before or after setActions.
 */
package com.netease.android.cloudgame.plugin.livegame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.ArrayList;

public final class LiveActionGridView extends GridLayout {
    /**
     * This holds the list last passed to setActions. When it is null, renderActions adds nothing.
     */
    private ArrayList<ActionType> actions;
    private ActionClickListener clickListener;

    /**
     * Each constant picks one icon and one label in renderActions.
     */
    public enum ActionType {
        ACTION_SHUT_UP,
        ACTION_CANCEL_SHUT_UP,
        ACTION_KICK_OUT,
        ACTION_TAKE_MICROPHONE,
        ACTION_INVITE_MICROPHONE,
        ACTION_MICROPHONE_INVITED,
        ACTION_TAKE_CONTROL,
        ACTION_GIVE_CONTROL
    }

    public LiveActionGridView(Context context) {
        // Both shorter constructors delegate to the three-argument one with default attributes and
        // style.
        this(context, null);
    }

    public LiveActionGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are appended after any children already present. Nothing is removed here, so each
     * setActions call adds a full set of items for its list.
     */
    private final void renderActions() {
        if (this.actions != null) {
            for (ActionType actionType : this.actions) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflating with attachToRoot false gives the item layout params from this
                // GridLayout, but it is added only by the addView below.
                View inflate = inflater.inflate(LiveGameLayouts.actionItemLayout, this, false);
                // Every ActionType constant has a case. ACTION_TAKE_CONTROL and
                // ACTION_GIVE_CONTROL share the control icon and differ only in label.
                switch (actionType) {
                    case ACTION_TAKE_CONTROL:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.controlIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.takeControlText));
                        break;
                    case ACTION_GIVE_CONTROL:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.controlIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.giveControlText));
                        break;
                    case ACTION_SHUT_UP:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.shutUpIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.shutUpText));
                        break;
                    case ACTION_CANCEL_SHUT_UP:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.cancelShutUpIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.cancelShutUpText));
                        break;
                    case ACTION_KICK_OUT:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.kickOutIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.kickOutText));
                        break;
                    case ACTION_TAKE_MICROPHONE:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.takeMicrophoneIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.takeMicrophoneText));
                        break;
                    case ACTION_INVITE_MICROPHONE:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.inviteMicrophoneIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.inviteMicrophoneText));
                        break;
                    case ACTION_MICROPHONE_INVITED:
                        ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setImageResource(
                                LiveDrawableIds.microphoneInvitedIcon);
                        ((TextView) inflate.findViewById(LiveGameResIds.actionText)).setText(ExtFunctionsKt.getResString(
                                LiveGameStrings.microphoneInvitedText));
                        break;
                }
                ((ImageView) inflate.findViewById(LiveGameResIds.actionIcon)).setOnClickListener(view -> onActionClicked(this, actionType, view));
                // Items are added in list order, so the GridLayout places them in the order the
                // caller gave.
                addView(inflate);
            }
        }
    }

    private static final void onActionClicked(LiveActionGridView gridView, ActionType actionType,
                                              View view) {
        // If no listener has been set, the tap is dropped without error.
        ActionClickListener listener = gridView.clickListener;
        if (listener != null) {
            listener.onActionClick(actionType);
        }
    }

    public final void setActions(ArrayList<ActionType> actions) {
        // The caller's list reference is kept rather than copied. Later edits to that list show up
        // only when setActions is called again.
        this.actions = actions;
        renderActions();
    }

    /**
     * This replaces any earlier listener, and the change takes effect on the next tap.
     */
    public final void setClickActionListener(ActionClickListener listener) {
        this.clickListener = listener;
    }

    public LiveActionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This receives the ActionType of the tapped item.
     */
    public interface ActionClickListener {
        void onActionClick(ActionType action);
    }
}
