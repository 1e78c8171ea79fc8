/*
 * Decides whether the game can continue on this device and, when it can't, shows an alert whose
 * only button sends the user to the home screen. checkAndShow picks reason 1 for Android below
 * Lollipop and reason 2 when SecondaryFeatureCheck rejects the activity. show stores that reason
 * in the fragment arguments, and onCreateDialog reads it back to choose the title and message.
 */
package com.netease.android.cloudgame.enhance.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.feature.check.SecondaryFeatureCheck;
import app.activityresult.DialogStrings;

/**
 * 返回主页
 */
public class HomeRedirectDialogUtils {

    /**
     * Nothing is shown when both checks pass. The version check runs first, so an old device gets
     * reason 1 without SecondaryFeatureCheck being consulted.
     */
    public static void checkAndShow(Activity activity) {
        if (!isSupportedVersion()) {
            // 版本不支持，弹一个基础的dialog，返回主界面
            ExitToHomeDialog.show(activity, 1);
        } else if (!SecondaryFeatureCheck.isSupported(activity)) {
            // 不支持，弹一个基础的dialog，返回主界面
            ExitToHomeDialog.show(activity, 2);
        }
    }

    private static boolean isSupportedVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static class ExitToHomeDialog extends DialogFragment {

        /**
         * Starts the launcher home intent, then finishes the host activity; it does nothing if the
         * fragment has no activity by then.
         */
        private void goHome(DialogInterface dialog, int which) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_HOME);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(main);
            activity.finish();
        }

        /**
         * The dialog is made non-cancelable, so back presses and outside taps can't dismiss it;
         * the button is the only way out.
         */
        public static void show(Activity activity, int type) {
            ExitToHomeDialog dialog = new ExitToHomeDialog();
            dialog.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            dialog.setArguments(bundle);
            dialog.show(activity.getFragmentManager(), "dialog");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // If the arguments or the key are missing, the type falls back to 1; any other value,
            // such as 2, selects the OTHER strings.
            int type = 1;
            Bundle bundle = getArguments();
            if (bundle != null) {
                type = bundle.getInt("type", 1);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(type == 1 ? DialogStrings.TITLE_TYPE1 : DialogStrings.TITLE_OTHER))
                    .setMessage(getString(type == 1 ? DialogStrings.MESSAGE_TYPE1 : DialogStrings.MESSAGE_OTHER))
                    .setPositiveButton(getString(DialogStrings.POSITIVE_BUTTON), (dialog, which) -> goHome(dialog, which));

            return builder.create();
        }
    }
}
