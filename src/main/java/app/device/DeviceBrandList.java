/*
 * Singleton holder of fixed configuration strings: six comma-separated name lists and one channel
 * mapping. The getters return the strings as they are, without parsing, and expose them read-only.
 */
package app.device;

import androidx.annotation.NonNull;

public final class DeviceBrandList {

    /**
     * Sole instance; the getters are instance methods, but each one only reads a static constant.
     */
    public static final DeviceBrandList INSTANCE = new DeviceBrandList();

    // ————————品牌列表————————
    @NonNull
    private static final String brandListPrimary = "huawei,huawei_new,vivo_new,vivo_new_1,oppo_new,oppo_new_1,360_new,360_new_1,samsungmobile_new,samsungmobile_new_1,honor";
    /**
     * The other five lists hold the same entries as the primary list but are independent
     * constants, so editing one leaves the rest unchanged.
     */
    @NonNull
    private static final String brandListSecondary = "huawei,huawei_new,vivo_new,vivo_new_1,oppo_new,oppo_new_1,360_new,360_new_1,samsungmobile_new,samsungmobile_new_1,honor";
    @NonNull
    private static final String brandListTertiary = "huawei,huawei_new,vivo_new,vivo_new_1,oppo_new,oppo_new_1,360_new,360_new_1,samsungmobile_new,samsungmobile_new_1,honor";
    @NonNull
    private static final String brandListQuaternary = "huawei,huawei_new,vivo_new,vivo_new_1,oppo_new,oppo_new_1,360_new,360_new_1,samsungmobile_new,samsungmobile_new_1,honor";
    @NonNull
    private static final String brandListQuinary = "huawei,huawei_new,vivo_new,vivo_new_1,oppo_new,oppo_new_1,360_new,360_new_1,samsungmobile_new,samsungmobile_new_1,honor";
    @NonNull
    private static final String brandListSenary = "huawei,huawei_new,vivo_new,vivo_new_1,oppo_new,oppo_new_1,360_new,360_new_1,samsungmobile_new,samsungmobile_new_1,honor";

    /**
     * Comma-separated pairs, each made of a numeric key and a name joined by "##"; a reader splits
     * on "," first and then on "##".
     */
    private static final String channelMapping = "2360##cpc_huawei,2330##xiaomi_new";

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private DeviceBrandList() {
    }

    @NonNull
    public String getBrandListSenary() {
        return brandListSenary;
    }

    @NonNull
    public String getChannelMapping() {
        return channelMapping;
    }

    @NonNull
    public String getBrandListPrimary() {
        return brandListPrimary;
    }

    @NonNull
    public String getBrandListSecondary() {
        return brandListSecondary;
    }

    @NonNull
    public String getBrandListQuinary() {
        return brandListQuinary;
    }

    @NonNull
    public String getBrandListQuaternary() {
        return brandListQuaternary;
    }

    @NonNull
    public String getBrandListTertiary() {
        return brandListTertiary;
    }
}
