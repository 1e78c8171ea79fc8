/*
 * Draws a circular key that splits its area into one equal sector per child key, at most six when
 * callers honour canAddPart. In play mode, a press on the center label starts a selection and
 * sliding highlights the sector under the finger. The release taps that sector's key in the game
 * session through InputSender. In edit mode, touches go to an EditTouchDelegate that drags the
 * wheel with its attached part views, and the wheel adds, removes, reorders and snaps those parts
 * into sectors. keys, parts and selectedIndex stay in step: the i-th key owns the i-th sector, and
 * layoutParts reruns whenever the key count changes.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import app.resources.DrawableIds;
import resources.StringIds;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WheelKeyView extends FrameLayout implements TouchViewCallbacks.WheelContainer,
        View.OnTouchListener {
    /**
     * Set by bind; setEdit needs it to look up part views.
     */
    private TouchViewCallbacks.ClickAction callback;
    /**
     * Created in bind without a DragCallback, so every edit-mode move runs the default dragView
     * and carries attached parts along.
     */
    private EditTouchDelegate dragHandler;
    private KeyMappingItem keyItem;
    private boolean editMode = false;
    /**
     * True from a DOWN on the center label until the release that commits the selection, in play
     * mode only.
     */
    private boolean active = false;
    private boolean created = false;

    /**
     * Running context of the game session that receives the key taps.
     */
    private final GameSession gamingBridge;
    private final TextView centerLabel;
    private final Paint linePaint;
    private final Paint arcPaint;
    private final Paint.FontMetrics fontMetrics;
    /**
     * Scratch objects reused by drawing and part placement rather than allocated on each frame.
     */
    private final RectF partBounds = new RectF();
    private final PointF pointBuffer = new PointF();
    private final Path arcPath = new Path();

    /**
     * Angles are in degrees in canvas orientation, where y points down, so angles grow clockwise
     * and 270 is straight up. endAngle is taken mod 360 and may be smaller than startAngle.
     */
    private static class WheelSector {
        public int startAngle;
        public int endAngle;
        public int sweepAngle;

        public boolean containsAngle(double angle) {
            // a single sector covers the whole circle
            if (sweepAngle >= 360) {
                return true;
            }
            // the sector wraps past 0 degrees
            if (startAngle > endAngle) {
                // With four keys the second sector runs 315 to 45, so 350 matches the first clause
                // and 20 the second. Bounds are inclusive, so an angle on a spoke fits both
                // neighbours and findPartIndex picks the earlier one.
                return (angle >= startAngle && angle <= 360) || (angle >= 0 && angle <= endAngle);
            }
            return angle >= startAngle && angle <= endAngle;
        }
    }

    /**
     * After applyItem this is the bound item's own key list, so adding, removing or reordering
     * here changes the item's data directly.
     */
    private ArrayList<KeyMappingItem> keys = new ArrayList<>();
    /**
     * One sector per key, resized by layoutParts.
     */
    private final List<WheelSector> parts = new ArrayList<>();
    /**
     * Part view for each key while editing. Insertion order is kept, so getKeyWheelPartAbles
     * iterates in add order. The map is emptied whenever edit mode changes.
     */
    private final Map<KeyMappingItem, TouchViewCallbacks.WheelPartView> partViews =
            new LinkedHashMap<>(6);

    /**
     * Index into keys and parts of the highlighted sector, or -1 for none.
     */
    private int selectedIndex = -1;
    /**
     * Dead zone around the center during play selection: a finger closer than this selects
     * nothing.
     */
    private final int buttonSize = ViewUtils.dpToPx(17f);
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Center and radius are set in onSizeChanged and stay zero until the first size change.
     */
    private int radius = 0;

    public WheelKeyView(Context context) {
        this(context, null);
    }

    public WheelKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gamingBridge = RunningContexts.getRunningContext(context);
        // ViewGroups skip onDraw by default; without this the spokes, arcs and labels would never
        // be drawn.
        setWillNotDraw(false);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setTextSize(ScreenUtils.spToPx(8.4f));
        linePaint.setStrokeWidth(ScreenUtils.dpToPx(0.5f));
        fontMetrics = new Paint.FontMetrics();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);

        // center label layout
        centerLabel = new AppCompatTextView(context);
        centerLabel.setTextColor(0xFFE7E7E7);
        centerLabel.setBackgroundResource(DrawableIds.wheel_key_center_background);
        centerLabel.setGravity(Gravity.CENTER);
        addView(centerLabel, new FrameLayout.LayoutParams(
                ViewUtils.dpToPx(40), ViewUtils.dpToPx(40), Gravity.CENTER));

        setOnTouchListener(this);
    }


    private void setActive(boolean active) {
        this.active = active;
        setBackgroundVisible(active);
    }

    /**
     * Makes parts as long as keys by dropping or appending sectors at the end, then gives every
     * sector an equal integer sweep. For three keys the sweep is 120 and the sectors run 210 to
     * 330, 330 to 90 and 90 to 210. An empty key list returns early and leaves the sectors as they
     * were.
     */
    private void layoutParts() {
        if (keys.isEmpty()) {
            return;
        }
        final int size = keys.size();
        final int sub = parts.size() - size;
        if (sub > 0) {
            for (int i = 0; i < sub; i++) {
                parts.remove(parts.size() - 1);
            }
        } else if (sub < 0) {
            for (int i = 0; i < -sub; i++) {
                parts.add(new WheelSector());
            }
        }

        // sectors are laid out clockwise, the first one centered at the top
        final int sweep = 360 / size;
        int start = 270 - (sweep / 2);
        for (WheelSector part : parts) {
            part.startAngle = start;
            part.sweepAngle = sweep;
            // The end wraps mod 360 and becomes the next start. With one key, start and end are
            // both 90, which is why containsAngle treats a 360 sweep as covering every angle.
            start = (start + sweep) % 360;
            part.endAngle = start;
        }
    }

    /**
     * Adds a 120dp square wheel to the parent at inflateIdx, with margins converted from the
     * item's ratio coordinates. A center pivot makes scaling keep the wheel centered on that spot.
     */
    public static WheelKeyView create(FrameLayout parent, KeyMappingItem item, int inflateIdx) {
        final int width = ViewUtils.dpToPx(120);
        final int height = width;
        WheelKeyView view = new WheelKeyView(parent.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = ViewUtils.toTopMargin(item.y, height);
        layoutParams.leftMargin = ViewUtils.toLeftMargin(item.x, width);
        parent.addView(view, inflateIdx, layoutParams);

        view.setPivotX(width / 2f);
        view.setPivotY(height / 2f);

        return view;
    }

    /**
     * One line per key from the center to the circle edge at that sector's start angle; this
     * relies on parts holding a sector for every key.
     */
    private void drawSpokes(Canvas canvas) {
        linePaint.setColor(0xFF333333);
        final int size = keys.size();

        for (int i = 0; i < size; i++) {
            WheelSector part = parts.get(i);
            computePoint(
                    pointBuffer, centerX, centerY, radius, part.startAngle);
            canvas.drawLine(centerX, centerY, pointBuffer.x, pointBuffer.y, linePaint);
        }
    }

    /**
     * dx and dy are offsets from the wheel's center. atan2 yields -180 to 180 degrees, shifted
     * into 0 to 360 to match the sectors, so a point straight above the center gives 270 and falls
     * in the first sector. Returns -1 when no sector matches, as with no sectors at all.
     */
    private int findPartIndex(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        for (int i = 0; i < this.parts.size(); i++) {
            if (this.parts.get(i).containsAngle(angle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for -1, an index out of range, or a key without a part view; outside edit mode
     * the map is empty.
     */
    private TouchViewCallbacks.WheelPartView getPartView(int index) {
        if (index > -1 && index < keys.size()) {
            KeyMappingItem key = keys.get(index);
            return partViews.get(key);
        }
        return null;
    }

    private void setBackgroundVisible(boolean visible) {
        setBackgroundResource(visible ? DrawableIds.wheel_key_background : 0);
    }

    /**
     * No-op when the index is unchanged; otherwise moves the selected state from the old part view
     * to the new one and redraws.
     */
    private void setSelectedPartIndex(int index) {
        if (index == selectedIndex) {
            return;
        }
        TouchViewCallbacks.WheelPartView oldView = getPartView(selectedIndex);
        if (oldView != null) {
            oldView.setPartSelected(false);
        }
        selectedIndex = index;
        TouchViewCallbacks.WheelPartView newView = getPartView(selectedIndex);
        if (newView != null) {
            newView.setPartSelected(true);
        }
        invalidate();
    }

    /**
     * Point on the circle at the given angle. With y pointing down, center (60, 60), radius 60 and
     * angle 270 give about (60, 0), the top.
     */
    private void computePoint(PointF to,
                              int centerX,
                              int centerY,
                              float radius,
                              int angle) {
        double rad = Math.toRadians(angle);
        to.x = (float) (centerX + (Math.cos(rad) * radius));
        to.y = (float) (centerY + (Math.sin(rad) * radius));
    }

    /**
     * The cases fall through on purpose. A DOWN outside the center label goes on to the MOVE test
     * and then the UP test, each of which acts only while active, so it ends in false. A DOWN
     * within half the label width of the center starts a selection. Each MOVE picks the sector
     * under the finger between buttonSize and radius from the center. UP, CANCEL or OUTSIDE
     * commits that sector's key and ends the selection.
     */
    private boolean handleCenterTouch(View v, MotionEvent evt) {
        final float x = evt.getX();
        final float y = evt.getY();

        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final float center = centerLabel.getWidth() / 2f;
                if (Math.hypot(x - centerX, y - centerY) <= center) {
                    setActive(true);
                    ViewUtils.touchFeedback(v);
                    setSelectedPartIndex(-1);
                    return true;
                }

            case MotionEvent.ACTION_MOVE:
                if (active) {
                    selectPartInRange(x, y, buttonSize, radius);
                    return true;
                }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                if (active) {
                    commitSelectedPart();
                    setActive(false);
                    return true;
                }

            default:
                return false;
        }
    }

    /**
     * Only the selected key is tapped (pressed and released) in the session. A null item, such as on
     * release with nothing selected, is skipped.
     */
    private void commitItem(KeyMappingItem item) {
        if (item != null) {
            InputSender.pressItem(item, gamingBridge);
            InputSender.releaseItem(item, gamingBridge);
        }
    }

    private void commitSelectedPart() {
        // getOrNull gives null for -1 or an index out of range, so a release with no sector
        // highlighted sends nothing.
        commitItem(CollectionsKt.getOrNull(keys, selectedIndex));
        setSelectedPartIndex(-1);
    }

    private void selectPartWithin(float x, float y, float skipSize) {
        selectPartInRange(x, y, skipSize, 0f);
    }

    /**
     * A range of zero or less turns that bound off. A point nearer than minRange or farther than
     * maxRange clears the highlight, so a finger 5dp from the center with a 17dp minRange selects
     * nothing.
     */
    private void selectPartInRange(float x, float y, float minRange, float maxRange) {
        final float cx = x - centerX;
        final float cy = y - centerY;
        final double dist = Math.hypot(cx, cy);
        if ((minRange > 0f && dist < minRange)
                || (maxRange > 0f && dist > maxRange)) {
            setSelectedPartIndex(-1);
        } else {
            setSelectedPartIndex(findPartIndex(cx, cy));
        }
    }

    @Override
    public boolean hasSelectedPart() {
        // Needs both the view's own selected state and a highlighted sector.
        return isSelected() && selectedIndex > -1;
    }

    @Override
    public void reorderPart(TouchViewCallbacks.WheelPartView view, int rootX, int rootY) {
        KeyMappingItem key = view.get();
        if (key == null) {
            return;
        }
        final int selected = keys.indexOf(key);
        if (selected <= -1) {
            return;
        }

        final int index = findPartIndex(
                rootX - (getX() + getWidth() / 2f), rootY - (getY() + getHeight() / 2f));
        if (index <= -1 || selected == index) {
            return;
        }
        if (selectedIndex == selected) {
            selectedIndex = index;
        }
        keys.add(index, keys.remove(selected));
        invalidate();
    }

    @Override
    public void onPartDeselected(TouchViewCallbacks.WheelPartView view) {
        setSelected(false);
    }

    @Override
    public void placePart(TouchViewCallbacks.WheelPartView view) {
        KeyMappingItem key = view.get();
        int index = keys.indexOf(key);
        if (index <= -1) {
            return;
        }
        if (key.scale != 3) {
            view.setScale(3);
        }
        View subView = view.getView();
        WheelSector part = parts.get(index);

        int w = subView.getWidth();
        int h = subView.getHeight();
        // otherwise take the size from the layout params when it is set
        if (!ViewCompat.isLaidOut(subView)) {
            ViewGroup.LayoutParams layoutParams = subView.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative and fail this test, so only explicit
            // pixel sizes replace the size of 0 an unlaid-out view reports.
            if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
                w = layoutParams.width;
                h = layoutParams.height;
            }
        }
        final float radius = ViewUtils.viewScale(this) * 2f / 3f;
        computePoint(pointBuffer, centerX, centerY, radius, part.startAngle + (part.sweepAngle / 2));
        // Subtracting half the part's size centers it on the computed point.
        EditTouchDelegate.setPartPosition(view, (int) (getX() + pointBuffer.x) - w / 2,
                (int) (getY() + pointBuffer.y) - h / 2);
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public Collection<TouchViewCallbacks.WheelPartView> getKeyWheelPartAbles() {
        return partViews.values();
    }

    @Override
    public void addPart(TouchViewCallbacks.WheelPartView view, boolean drag) {
        final KeyMappingItem key = view.get();
        if (key == null) {
            return;
        }
        view.attachTo(this, drag);
        keys.add(key);
        partViews.put(key, view);

        layoutParts();
        if (drag) {
            setSelectedPartIndex(keys.size() - 1);
            setSelected(true);
        }
        invalidate();
    }

    @Override
    public void removePart(TouchViewCallbacks.WheelPartView view) {
        final KeyMappingItem key = view.get();
        if (key == null) {
            return;
        }

        final int index = keys.indexOf(key);
        if (index > -1) {
            view.detach();
            if (selectedIndex == index) {
                setSelectedPartIndex(-1);
            }
            partViews.remove(keys.remove(index));
            layoutParts();
            invalidate();
        }
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public final boolean applyItem(KeyMappingItem key) {
        if (!key.oneOfType(16)) {
            return false;
        }
        if (TextUtils.isEmpty(key.display)) {
            centerLabel.setText(StringIds.wheel_key_default_label);
        } else {
            centerLabel.setText(key.display);
        }
        centerLabel.setTextSize(ViewUtils.textSizeOf(centerLabel.getText(), false) * 0.85f);
        if (key.keys == null) {
            key.keys = new ArrayList<>();
        }
        keys = key.keys;
        layoutParts();
        return true;
    }

    @Override
    public boolean canAddPart() {
        // Six keys at most, so each sector spans at least 60 degrees.
        return keys.size() < 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float labelSize = this.radius * 0.62f;

        final boolean interactive = editMode || active;
        if (interactive) {
            drawSpokes(canvas);
        }

        final int size = keys.size();
        for (int i = 0; i < size; i++) {
            final KeyMappingItem key = keys.get(i);
            // Relies on layoutParts having made a sector for every key.
            final WheelSector part = parts.get(i);
            final boolean selected = interactive && i == selectedIndex;

            // draw selected background
            if (selected) {
                // The arc is a ring from the center label's edge to the view's edge. With a 120dp
                // view and a 40dp label, the stroke is 60 - 20 = 40dp. Insetting by half of it
                // centers the stroke on a 40dp circle, so it spans 20dp to 60dp.
                float diameter = this.radius - centerLabel.getWidth() / 2f;
                partBounds.set(0, 0, getWidth(), getHeight());
                partBounds.inset(diameter / 2f, diameter / 2f);

                arcPaint.setStrokeWidth(diameter);
                // Edit mode and play mode use different half-transparent colors.
                arcPaint.setColor(editMode ? 0x80B3B3B3 : 0x8032FFA0);

                arcPath.reset();
                arcPath.addArc(partBounds, part.startAngle, part.sweepAngle);

                canvas.drawPath(arcPath, arcPaint);
            }

            if (!interactive
                    || (editMode && i == selectedIndex)) {
                continue;
            }

            final String text = InputViewUtils.getKeyName(key);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            linePaint.setColor(0xFFE7E7E7);
            final float textSize = ScreenUtils.spToPx(ViewUtils.textSizeOf(text, false) * 0.85f);
            linePaint.setTextSize(textSize);

            computePoint(pointBuffer, centerX, centerY, labelSize,
                    part.startAngle + (part.sweepAngle / 2));
            linePaint.getFontMetrics(fontMetrics);
            // Shifts the baseline so the text's vertical middle sits on the point. With ascent -10
            // and descent 3, the baseline lies 6.5 - 3 = 3.5px below it.
            final float offsetY = pointBuffer.y +
                    (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent;

            canvas.drawText(text, pointBuffer.x, offsetY, linePaint);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int centerX = w / 2;
        int centerY = h / 2;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = Math.max(centerX, centerY);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editMode && dragHandler != null) {
            // edit mode
            return dragHandler.onTouchDrag(v, event);
        }

        return handleCenterTouch(v, event);
    }

    @Override
    public void selectPartAt(float x, float y) {
        selectPartWithin(x, y, centerLabel.getWidth() / 2f);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCreated(boolean created) {
        this.created = created;
    }

    @Override
    public final void setEdit(boolean enabled) {
        if (enabled == editMode) {
            return;
        }
        editMode = enabled;
        setBackgroundVisible(enabled);
        partViews.clear(); // clear views

        if (editMode && !keys.isEmpty() && callback != null) {
            for (KeyMappingItem key : keys) {
                TouchViewCallbacks.KeyItemView view = callback.findPart(key);
                if (view instanceof TouchViewCallbacks.WheelPartView) {
                    TouchViewCallbacks.WheelPartView partView = (TouchViewCallbacks.WheelPartView) view;
                    partView.attachTo(this, false);
                    partViews.put(key, partView);
                }
            }
        }
    }

    @Override
    public void setScale(int scale) {
        InputViewUtils.applyScale(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            centerLabel.setSelected(editMode && selectedIndex == -1);
        } else {
            setSelectedPartIndex(-1);
            centerLabel.setSelected(false);
        }
        invalidate();
    }

    @Override
    public final WheelKeyView bind(KeyMappingItem key, boolean edit, TouchViewCallbacks.ClickAction cb) {
        keyItem = key;
        callback = cb;
        dragHandler = new EditTouchDelegate(key, cb);
        applyItem(key);
        setEdit(edit);
        setScale(key.scale);
        return this;
    }
}
