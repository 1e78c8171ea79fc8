/*
 * Shows the privacy consent screen with agree and disagree buttons and a content text in which
 * four phrases are made clickable. Each phrase opens a fixed document in the router's web view
 * screen, titled with the phrase itself. Agreeing stores consent, notifies AppCoreManager and
 * replaces this screen with MainActivity. Disagreeing only calls releaseUtils, and back presses
 * are ignored, so the screen cannot be dismissed with back.
 */
package com.netease.android.cloudgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.AppCoreManager;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.PrivacyUtils;
import com.netease.android.cloudpc.R;

import span.ClickSpanUtil;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // 协议弹框界面，禁用返回键
    }

    private void onAgreeClick(View v) {
        PrivacyUtils.setPrivacyAgreed(this);
        AppCoreManager.INSTANCE.onPrivacyAgreed();

        gotoMainActivity();
    }

    /**
     * Static because it needs no activity state; this handler neither finishes the screen nor
     * navigates away.
     */
    private static void onDisagreeClick(View v) {
        AppCoreManager.INSTANCE.releaseUtils();
    }

    /**
     * Opens the privacy document through the WebViewActivity route with the clicked phrase as the
     * page title; the next three methods follow the same pattern for their own documents.
     */
    private void openPrivacyPage(String titleString, View v, String url) {
        ARouter.getInstance().build("/libenhance/WebViewActivity").withString("TITLE", titleString)
                .withString("URL", "https://docs.example/license/privacy")
                .navigation(this);
    }

    private void openUserAgreementPage(String titleString, View v, String url) {
        ARouter.getInstance().build("/libenhance/WebViewActivity").withString("TITLE", titleString)
                .withString("URL", "https://docs.example/license/agreement")
                .navigation(this);
    }

    private void openSdkServerPage(String titleString, View v, String url) {
        ARouter.getInstance().build("/libenhance/WebViewActivity").withString("TITLE", titleString)
                .withString("URL", "https://docs.example/license/sdkserver")
                .navigation(this);
    }

    private void openJuvenilesPage(String titleString, View v, String url) {
        ARouter.getInstance().build("/libenhance/WebViewActivity").withString("TITLE", titleString)
                .withString("URL", "https://docs.example/license/juveniles")
                .navigation(this);
    }

    /**
     * NO_ANIMATION on the intent, plus overridePendingTransition(0, 0) after finish, suppresses
     * both the opening and the closing transition. Finishing keeps the consent screen out of the
     * back stack.
     */
    private void gotoMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Adds hide-navigation to the existing system UI flags without clearing the others, then
        // makes the status bar translucent.
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.enhance_privacy_layout);

        View agree = findViewById(R.id.enhance_privacy_agree);
        agree.setOnClickListener(this::onAgreeClick);

        TextView content = findViewById(R.id.enhance_privacy_content);
        View disagree = findViewById(R.id.enhance_privacy_disagree);
        disagree.setOnClickListener(PrivacyActivity::onDisagreeClick);

        String privacyString = getString(R.string.enhance_privacy_content_privacy);
        String userAgreementString = getString(R.string.enhance_privacy_content_user_agreement);
        String under18String = getString(R.string.enhance_privacy_content_under_18);
        String sdkServerString = getString(R.string.enhance_privacy_content_sdk);

        // All four spans are applied to the same content view, each on its own phrase and in the
        // brand highlight color, and a tap calls the open method for that phrase.
        CGApp cgApp = CGApp.INSTANCE;
        ClickSpanUtil.setClickSpan(content, privacyString, true, cgApp.getApplication().getResources().getColor(R.color.enhance_global_brand_light), (view, url) -> this.openPrivacyPage(privacyString, view, url));
        ClickSpanUtil.setClickSpan(content, userAgreementString, true, cgApp.getApplication().getResources().getColor(R.color.enhance_global_brand_light), (view, url) -> this.openUserAgreementPage(userAgreementString, view, url));
        ClickSpanUtil.setClickSpan(content, sdkServerString, true, cgApp.getApplication().getResources().getColor(R.color.enhance_global_brand_light), (view, url) -> this.openSdkServerPage(sdkServerString, view, url));
        ClickSpanUtil.setClickSpan(content, under18String, true, cgApp.getApplication().getResources().getColor(R.color.enhance_global_brand_light), (view, url) -> this.openJuvenilesPage(under18String, view, url));
    }
}
