/*
 * Gson model that maps the JSON id field to itemId.
 */
package app.model;

public final class ItemInfo {
   @com.google.gson.annotations.SerializedName("id")
   private String itemId;

   public final String getItemId() {
      return this.itemId;
   }
}
