package app.model;

import android.graphics.Rect;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * selected starts at 0. count (a CreateImageStatus), message, title, subtitle and rects start with
 * no value, so observers get nothing for them until a value is set. pageId and pageName are plain
 * fields, and changing them notifies no one.
 */
public final class OverlayViewModel extends ViewModel {
   private MutableLiveData<Integer> countLiveData = new MutableLiveData();
   private final MutableLiveData<String> messageLiveData = new MutableLiveData();
   private String pageId;
   private String pageName;
   private MutableLiveData<List<Rect>> rectsLiveData = new MutableLiveData();
   private MutableLiveData<Integer> selectedLiveData = new MutableLiveData(0);
   private final MutableLiveData<String> subtitleLiveData = new MutableLiveData();
   private final MutableLiveData<String> titleLiveData = new MutableLiveData();

   /**
    * Getters hand out the live objects themselves, so callers post values to them directly.
    */
   public final MutableLiveData<Integer> getCountLiveData() {
      return this.countLiveData;
   }

   public final MutableLiveData<String> getMessageLiveData() {
      return this.messageLiveData;
   }

   public final String getPageId() {
      return this.pageId;
   }

   public final String getPageName() {
      return this.pageName;
   }

   public final MutableLiveData<List<Rect>> getRectsLiveData() {
      return this.rectsLiveData;
   }

   public final MutableLiveData<Integer> getSelectedLiveData() {
      return this.selectedLiveData;
   }

   public final MutableLiveData<String> getSubtitleLiveData() {
      return this.subtitleLiveData;
   }

   public final MutableLiveData<String> getTitleLiveData() {
      return this.titleLiveData;
   }

   public final void setPageId(String pageId) {
      this.pageId = pageId;
   }

   public final void setPageName(String pageName) {
      this.pageName = pageName;
   }
}
