/*
 * Gson model for a response whose informations key holds a list of BannerItem entries.
 */
package plugin.sheetmusic.model;

import java.util.List;

public final class InformationList {

    @com.google.gson.annotations.SerializedName("informations")
    private List<BannerItem> informations;

    /**
     * Returns null when the JSON has no informations key.
     */
    public final List<BannerItem> getInformations() {
        return informations;
    }
}
