/*
 * Empty final subclass that relies wholly on the abstract advertisement service base.
 */
package app.ad;

import com.netease.android.cloudgame.api.ad.AbstractAdvertisementService;

public final class AdServiceImpl extends AbstractAdvertisementService {
}
