// Stand-in for the Ali cloud-gaming (ACG) player plugin, which StartGameLauncher opens by class name
// for a ticket of an "ali" region, with the game's RuntimeRequest as "PARAM". No Ali cloud runs
// here: the screen names the game it was asked to play and says that the cloud is unavailable.
package com.netease.android.cloudgame.plugin.acg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

public class ACGActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RuntimeRequest request = (RuntimeRequest) getIntent().getSerializableExtra("PARAM");
        TextView text = new TextView(this);
        text.setText("阿里云游戏暂不可用：" + (request == null ? "" : request.gameCode));
        setContentView(text);
    }
}
