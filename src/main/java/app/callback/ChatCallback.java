/*
 * Plugin API with three calls: show a group dialog over an activity, refresh, dismiss.
 */
package app.callback;

import android.app.Activity;

import app.res2.PluginBase;

public interface ChatCallback extends PluginBase.BaseApi {

    void showDialog(Activity activity, String groupId);

    void refresh();

    void dismiss();

}
