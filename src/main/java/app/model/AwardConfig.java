/*
 * Gson model holding the platforms_with_award list, which stays null when the JSON lacks that key.
 */
package app.model;

import java.util.List;

public final class AwardConfig {
   @com.google.gson.annotations.SerializedName("platforms_with_award")
   private List<String> platformsWithAward;

   public final List<String> getPlatformsWithAward() {
      return this.platformsWithAward;
   }
}
