/*
 * Shows a plain error screen: the text passed in the intent extra I, in red and scrollable, with a
 * close button above it that finishes the activity and exits the process. It also routes
 * getSharedPreferences through UpgradeKv and gives UpgradeKv this activity as the provider of the
 * platform preferences.
 */
package com.netease.android.cloudgame.crash;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.utils.ChannelUtil;
import com.netease.upgradekv.UpgradeKv;

import java.util.LinkedHashMap;

import prefs.SystemSharedPreferencesProvider;

public final class EscapeTunnelActivity extends Activity implements SystemSharedPreferencesProvider {

    public EscapeTunnelActivity() {
        new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScrollingMovementMethod movementMethod;
        String message;
        TextView textView;
        Button button;
        LinearLayout layout;
        super.onCreate(savedInstanceState);

        // A missing extra gives null, which TextView shows as empty text.
        message = getIntent().getStringExtra("I");
        textView = new TextView(EscapeTunnelActivity.this);
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.RED);
        movementMethod = new ScrollingMovementMethod();
        // ScrollingMovementMethod lets long text scroll inside the TextView without a ScrollView.
        textView.setMovementMethod(movementMethod);

        button = new Button(EscapeTunnelActivity.this);
        layout = new LinearLayout(EscapeTunnelActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        button.setText("close");
        button.setOnClickListener(v -> {
            finish();
            // Ends the whole process, not just this screen.
            ChannelUtil.exitProcess();
        });
        // -2 is WRAP_CONTENT for both width and height.
        layout.addView(button, -2, -2);
        layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layout);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String s, int i) {
        // Calls the platform implementation directly; going through this class's
        // getSharedPreferences would send the request back to UpgradeKv.
        return super.getSharedPreferences(s, i);
    }
}
