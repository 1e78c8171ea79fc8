/*
 * Renders one key-mapping slot as a frame holding a centred label, a centred icon and a delete
 * button at the top-end corner. updateItem drives it. A non-null KeyMappingItem makes all three
 * visible and applyItem chooses text or an icon. Null hides them and leaves only the background,
 * which also depends on the combine flag. Taps on the delete button are passed to the listener
 * from setOnDeleteListener, with this slot as the argument.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.resources.DrawableIds;

public class PlaceHolderKeyView extends FrameLayout implements View.OnClickListener {
    private AppCompatImageView icon;
    private TextView label;
    private AppCompatImageView deleteButton;

    private View.OnClickListener deleteListener;
    /**
     * Icon size, 18 by 27dp, for items that set no size of their own. Field initializers run
     * before the constructor body calls init, so both values are ready there.
     */
    private final int defaultWidth = ScreenUtils.dpToPx(18);
    private final int defaultHeight = ScreenUtils.dpToPx(27);

    public PlaceHolderKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceHolderKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Types 2 to 6 map to fixed icons. Type 10 uses icons for button_back and button_start and
     * otherwise text, e.g. "button_a" becomes "A". Any other type shows its raw name.
     */
    private void applyItem(KeyMappingItem item) {
        int drawableId = 0;
        int width = 0;
        int height = 0, type = item.type();
        String text;
        switch (type) {
            case 2:
                text = "";
                drawableId = DrawableIds.keyIconType2;
                break;
            case 3:
                text = "";
                drawableId = DrawableIds.keyIconType3;
                break;
            case 4:
                text = "";
                drawableId = DrawableIds.keyIconType4;
                break;
            case 5:
                text = "";
                drawableId = DrawableIds.keyIconType5;
                break;
            case 6:
                text = "";
                drawableId = DrawableIds.keyIconType6;
                break;
            case 10:
                // Switching on a String requires item.name to be non-null for type 10.
                switch (item.name) {
                    case "button_back":
                        // Back and start icons are 27dp wide and 18dp high, the transpose of the
                        // default size.
                        width = ScreenUtils.dpToPx(27);
                        height = ScreenUtils.dpToPx(18);
                        text = "";
                        drawableId = DrawableIds.keyButtonBack;
                        break;
                    case "button_start":
                        width = ScreenUtils.dpToPx(27);
                        height = ScreenUtils.dpToPx(18);
                        text = "";
                        drawableId = DrawableIds.keyButtonStart;
                        break;
                    default:
                        text = item.name.replace("button_", "").toUpperCase();
                        break;
                }
                break;
            default:
                text = item.name;
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            icon.setImageDrawable(null);
            label.setText(text);
        } else if (drawableId != 0) {
            label.setText("");
            if (icon.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) icon.getLayoutParams();
                // Every icon branch resets the size, falling back to the defaults when width or
                // height is 0, so a back or start size never carries over to the next item.
                params.width = width == 0 ? defaultWidth : width;
                params.height = height == 0 ? defaultHeight : height;
                icon.setLayoutParams(params);
            }
            icon.setImageResource(drawableId);
        } else {
            icon.setImageDrawable(null);
            label.setText("");
        }
    }

    public void init(Context context) {
        // The frame itself takes no clicks; only the delete button does.
        setClickable(false);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(label, params);

        deleteButton = new AppCompatImageView(context);
        deleteButton.setOnClickListener(this);
        // Inside the 30dp button, 14dp start and bottom padding leave a 15dp image at the top-end
        // corner (30 - 14 - 1), while the whole 30dp area stays tappable.
        deleteButton.setPadding(ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(1),
                ScreenUtils.dpToPx(1), ScreenUtils.dpToPx(14));
        deleteButton.setImageResource(DrawableIds.keyDelete);
        params = new LayoutParams(ScreenUtils.dpToPx(30), ScreenUtils.dpToPx(30),
                Gravity.TOP | Gravity.END);
        addView(deleteButton, params);

        // Added last, so it draws above the label and the delete button.
        icon = new AppCompatImageView(context);
        params = new LayoutParams(defaultWidth, defaultHeight, Gravity.CENTER);
        addView(icon, params);

        set(false);
    }

    public void set(KeyMappingItem item) {
        updateItem(item, false);
    }

    /**
     * The combine flag picks the background in both states; child visibility follows only whether
     * item is null.
     */
    public void updateItem(KeyMappingItem item, boolean isCombine) {
        if (item != null) {
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            applyItem(item);
            setBackgroundResource(isCombine ? DrawableIds.keyBackgroundCombine : DrawableIds.keyBackgroundFilled);
        } else {
            icon.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            setBackgroundResource(isCombine ? DrawableIds.keyBackgroundCombine : DrawableIds.keyBackgroundEmpty);
        }
    }

    @Override
    public void onClick(View v) {
        if (deleteListener != null) {
            // Passes the slot rather than the delete button, so one listener can serve many slots.
            deleteListener.onClick(this);
        }
    }

    public void set(boolean isCombine) {
        updateItem(null, isCombine);
    }

    public void setOnDeleteListener(OnClickListener listener) {
        this.deleteListener = listener;
    }
}
