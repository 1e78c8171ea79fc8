/*
 * Routed activity that reads an upgrade description from its launch Intent and shows it in an
 * UpgradeDetailDialog. It finishes at once when the extra is missing or of another type.
 */
package com.netease.android.cloudgame.plugin.upgrade.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;

import java.io.Serializable;
import java.util.LinkedHashMap;

import logging.Logger;

@Route(path = "/upgrade/UpgradeActivity")
public final class UpgradeActivity extends BaseActivity {

    private final String logTag = "UpgradeActivity";

    public UpgradeActivity() {
        new LinkedHashMap();
    }

    /**
     * The body is empty, so the back key does nothing here and the activity stays open until some
     * other code calls finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        UpgradeResponse upgradeResponse;
        super.onCreate(bundle);
        Serializable serializableExtra = getIntent().getSerializableExtra("upgrade_resp");
        // A missing extra is null, and null is never an instance of any type, so both a missing
        // and a wrong-typed extra end in finish below.
        if (serializableExtra instanceof UpgradeResponse) {
            upgradeResponse = (UpgradeResponse) serializableExtra;
        } else {
            upgradeResponse = null;
        }
        Logger.info(this.logTag, "resp " + upgradeResponse);
        if (upgradeResponse != null) {
            new UpgradeDetailDialog(this, upgradeResponse).show();
        } else {
            finish();
        }
    }
}
