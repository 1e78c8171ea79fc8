package app.model;

public final class ItemInfo {
   /**
    * The field is tagged "id" while named itemId. getItemId returns null until it is assigned.
    */
   @g4.c_2("id")
   private String itemId;

   public final String getItemId() {
      return this.itemId;
   }
}
