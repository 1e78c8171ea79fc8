/*
 * Titled seek bar for the in-game menu whose styled mode attribute picks its job: mode 1 drives
 * key transparency, mode 2 mouse sensitivity, and mode defaults to 1. The change listener is
 * chosen once at construction from that mode. update() pushes saved settings into the bar, and
 * releasing the thumb writes the new progress to the session stats. Only mode 1 previews changes
 * while dragging, by posting an alpha value on the global bus.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;

import app.resources.LayoutAttrIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class MenuSeekBarView extends LinearLayout {

    private SeekBar seekBar = null;
    // 1: key transparency, 2: mouse sensitivity
    private int mode = 1;

    public MenuSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Reads mode and title from the menuSeekBar attributes, falling back to mode 1 and an empty
     * title, and recycles the TypedArray. It then inflates and attaches the listener for the mode.
     * Any other mode value leaves the bar without a listener.
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        String title = "";
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, LayoutAttrIds.menuSeekBar);
            if (typedArray != null) {
                mode = typedArray.getInt(LayoutAttrIds.menuSeekBarMode, mode);
                title = typedArray.getString(LayoutAttrIds.menuSeekBarTitle);
                if (title == null) {
                    title = "";
                }
                typedArray.recycle();
            }
        }
        LayoutInflater.from(context).inflate(LayoutRes.seekBar, this);
        TextView titleText = findViewById(ViewIds.seekBarTitle);
        titleText.setText(title);
        seekBar = findViewById(ViewIds.seekBar);
        switch (mode) {
            case 1:
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Live preview: every progress change, including one made by setProgress
                        // in update(), posts the progress converted to alpha.
                        EventBuses.globalBus.post(new InputView.AlphaValue(CommonSettingResponse.progress2Alpha(progress)));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The session is looked up from the bar's context at release time rather
                        // than held in a field.
                        Context context = seekBar.getContext();
                        if (context == null) {
                            return;
                        }
                        GameSession session = RunningContexts.getRunningContext(context);
                        // On release the final alpha is posted once more and the raw progress, not
                        // the alpha, is what gets stored.
                        EventBuses.globalBus.post(new InputView.AlphaValue(CommonSettingResponse.progress2Alpha(seekBar.getProgress())));
                        session.getStats().setKeyTransparency(session, seekBar.getProgress());
                    }
                });
                break;
            case 2:
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Context context = seekBar.getContext();
                        if (context == null) {
                            return;
                        }
                        GameSession session = RunningContexts.getRunningContext(context);
                        // The progress goes to the stats, and the value the setter returns is
                        // assigned to the shared ViewUtils.mouseSensitivity field; nothing happens
                        // while dragging in this mode.
                        ViewUtils.mouseSensitivity = session.getStats().setMouseSensitivity(session, seekBar.getProgress());
                    }
                });
                break;
        }
    }

    /**
     * Moves the bar to the saved value: the raw key transparency for mode 1, or
     * sensitivityProcess() for mode 2. In mode 1 a changed progress also fires the alpha preview.
     */
    public void update(CommonSettingResponse setting) {
        switch (mode) {
            case 1:
                if (seekBar != null) {
                    seekBar.setProgress(setting.keyTransparency);
                }
                break;
            case 2:
                if (seekBar != null) {
                    seekBar.setProgress(setting.sensitivityProcess());
                }
                break;
        }
    }
}
