/*
 * Holds one fixed compiled resource id for an image resource.
 */
package app.resources;

public final class ImageResIds {
   public static final int imageRes = 2131165675;
}
