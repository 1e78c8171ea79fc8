/*
 * Read-only Gson model of one banner or information entry, with JSON keys mapped through
 * SerializedName. Gson fills the private fields directly, so each getter returns null when its key
 * is absent from the JSON.
 */
package plugin.sheetmusic.model;

public final class BannerItem {

  /**
   * The JSON key _id maps to id, and getId returns it.
   */
  @com.google.gson.annotations.SerializedName("_id")
  private String id;

  @com.google.gson.annotations.SerializedName("click_action")
  private String clickAction;

  @com.google.gson.annotations.SerializedName("link_url")
  private String linkUrl;

  @com.google.gson.annotations.SerializedName("cover")
  private String cover;

  @com.google.gson.annotations.SerializedName("popup_content")
  private String popupContent;

  @com.google.gson.annotations.SerializedName("title")
  private String title;

  public final String getClickAction() {
    return clickAction;
  }

  public final String getCover() {
    return cover;
  }

  public final String getId() {
    return id;
  }

  public final String getLinkUrl() {
    return linkUrl;
  }

  public final String getPopupContent() {
    return popupContent;
  }

  public final String getTitle() {
    return title;
  }
}
