package com.netease.android.cloud.push;

/**
 * The screen a vendor (NGPush) notification opens: the same message screen as NotifyActivity,
 * under its own name so that neither is taken for the app's main screen.
 */
public class NGPushNotifyActivity extends NotifyActivity {
}
