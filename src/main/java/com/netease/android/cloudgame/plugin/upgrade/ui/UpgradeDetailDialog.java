/*
 * The constructor builds the whole view, a vertical layout of title, tips and buttons, and hands
 * it to setCustomView. Each button acts through UpgradeMgr.service and then dismisses.
 */
package com.netease.android.cloudgame.plugin.upgrade.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog2;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;
import com.netease.android.cloudgame.plugin.upgrade.UpgradeMgr;

/**
 * The upgrade page's dialog: the new version and its tips, a button that starts the download and,
 * unless the update is forced, one that ignores this version. Closing it finishes the page.
 */
final class UpgradeDetailDialog extends BaseDialog2 {

    /**
     * Kept so the hosting page can be finished when the dialog is dismissed.
     */
    private final Activity activity;

    UpgradeDetailDialog(Activity activity, final UpgradeResponse response) {
        super(activity);
        this.activity = activity;
        // Back presses and outside taps do not close it; only a button does.
        setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        // A null versionName leaves just the prefix rather than the text "null".
        title.setText("发现新版本 " + (response.versionName == null ? "" : response.versionName));
        content.addView(title);
        TextView tips = new TextView(activity);
        tips.setText(response.tips);
        content.addView(tips);
        Button upgrade = new Button(activity);
        upgrade.setText("立即升级");
        upgrade.setOnClickListener(v -> {
            UpgradeMgr.service.startUpgrade(response, false);
            dismiss();
        });
        content.addView(upgrade);
        // With forceUpdate set, no ignore button exists, so the upgrade button is the only way
        // out.
        if (!response.forceUpdate) {
            Button later = new Button(activity);
            later.setText("忽略此版本");
            later.setOnClickListener(v -> {
                UpgradeMgr.service.saveIgnoredVersion(response);
                dismiss();
            });
            content.addView(later);
        }
        setCustomView(content);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button caused it, so the page closes along with its
        // dialog.
        activity.finish();
    }
}
