/*
 * Provides a test screen for inspecting key-value storage and UpgradeKv run levels. It shows the
 * device's Android ID, saves one text value under a fixed key in the activity's own preferences
 * and reads it back. Three buttons set the run level, which the toast says takes effect after a
 * restart.
 */
package com.netease.android.cloudgame.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudpc.R;
import com.netease.upgradekv.RunLevel;
import com.netease.upgradekv.UpgradeLog;

import app.toast.ToastUtils;

import keyboard.KeyboardUtils;

@Route(path = "/app/SpTestActivity")
public class SpTestActivity extends BaseActivity implements View.OnClickListener {

    private EditText kvInput;
    private TextView kvLoadText;
    private TextView runLevelText;
    private TextView androidIdText;
    private Button kvSaveButton;

    /**
     * getPreferences uses a file private to this activity, so the stored value is not shared with
     * other screens.
     */
    private SharedPreferences getKvPreferences() {
        return this.getPreferences(Context.MODE_PRIVATE);
    }

    private void onInputFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(kvInput);
        }
    }

    private void onSaveClick(View v) {
        // Clearing focus first fires onInputFocusChange, which hides the keyboard before the save.
        if (kvInput.isFocused()) {
            kvInput.clearFocus();
        }
        // Under the SharedPreferences contract, apply writes to disk in the background but updates
        // memory at once, so the refresh right after already shows the new value.
        getKvPreferences().edit().putString("key", kvInput.getText().toString()).apply();
        refreshKvValue();
    }

    private void refreshKvValue() {
        // A missing key shows as an empty value after the label.
        kvLoadText.setText("读取:" + getKvPreferences().getString("key", ""));
    }

    private void updateRunLevelText() {
        runLevelText.setText(String.format("初始化runLevel:" + UpgradeLog.getInitRunLevel()
                + ", 最终runLevel:" + UpgradeLog.getFinalRunLevel()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_test_activity);
        androidIdText = findViewById(R.id.android_id);
        androidIdText.setText("androidId:" + DevicesUtils.getAndroidId(this));
        runLevelText = findViewById(R.id.run_level_desc);
        kvLoadText = findViewById(R.id.kv_load);
        findViewById(R.id.set_0).setOnClickListener(this);
        findViewById(R.id.set_1).setOnClickListener(this);
        findViewById(R.id.set_2).setOnClickListener(this);

        kvInput = findViewById(R.id.kv_input);
        kvInput.setOnFocusChangeListener(this::onInputFocusChange);

        kvSaveButton = findViewById(R.id.kv_save);
        kvSaveButton.setOnClickListener(this::onSaveClick);
        refreshKvValue();
        updateRunLevelText();
    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons maps to one run level and refreshes the label; the toast is
        // shown on every click, whichever view was tapped.
        final int viewId = v.getId();
        if (viewId == R.id.set_0) {
            UpgradeLog.setRunLevel(RunLevel.TRANSPARENCY);
            updateRunLevelText();
        } else if (viewId == R.id.set_1) {
            UpgradeLog.setRunLevel(RunLevel.COMPAT);
            updateRunLevelText();
        } else if (viewId == R.id.set_2) {
            UpgradeLog.setRunLevel(RunLevel.STANDALONE);
            updateRunLevelText();
        }
        ToastUtils.showToastText("设置完成，重启后生效");
    }
}
