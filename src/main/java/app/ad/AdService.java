/*
 * Empty final subclass that takes all its behavior from the ad listener adapter.
 */
package app.ad;

import com.netease.android.cloudgame.api.ad.AdListenerAdapter;

public final class AdService extends AdListenerAdapter {
}
