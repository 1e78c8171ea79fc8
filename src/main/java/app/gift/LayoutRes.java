/*
 * Exposes one layout resource id from R as an int constant.
 */
package app.gift;

/**
 * 资源文件
 *
 */
public final class LayoutRes {
    public static final int layoutResId= R.layout.gift_vh_coupon_card;

}
