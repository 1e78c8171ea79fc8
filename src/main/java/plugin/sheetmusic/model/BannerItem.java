package plugin.sheetmusic.model;

/**
 * No field is assigned in this class, so every getter may return null and callers must handle
 * that.
 */
public final class BannerItem {

  @g4.c_2("_id")
  private String id;

  @g4.c_2("click_action")
  private String clickAction;

  @g4.c_2("link_url")
  private String linkUrl;

  @g4.c_2("cover")
  private String cover;

  @g4.c_2("popup_content")
  private String popupContent;

  @g4.c_2("title")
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
