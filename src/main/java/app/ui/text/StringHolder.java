/*
 * Mutable holder for one string, null until setText is first called.
 */
package app.ui.text;

public final class StringHolder {
  private String text;

  public final String getText() {
    return text;
  }

  public final void setText(String text) {
    this.text=text;
  }
}
