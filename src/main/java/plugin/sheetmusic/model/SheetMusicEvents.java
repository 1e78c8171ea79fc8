/*
 * Defines the event types posted on EventBuses.globalBus. A ViewEvent carries a content view, and
 * ResetEvent is a single shared instance. EventDispatcher is the shared poster: each panel method
 * builds a new presenter from the given context, and optionally a BannerItem, then posts that
 * presenter's contentView wrapped in a ViewEvent.
 */
package plugin.sheetmusic.model;

import android.content.Context;
import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.DescriptionPresenter;
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.GamingProgressPresenter;
import com.netease.android.cloudgame.plugin.sheetmusic.presenter.NewsPanelPresenter;

public interface SheetMusicEvents {

    /**
     * Interface fields are implicitly static, so every implementer and caller shares this one
     * dispatcher.
     */
    EventDispatcher DISPATCHER = EventDispatcher.INSTANCE;

    final class ViewEvent implements SheetMusicEvents {

        private final View view;

        public ViewEvent(View view) {
            this.view = view;
        }

        public final View getView() {
            return view;
        }
    }

    final class ResetEvent implements SheetMusicEvents {

        /**
         * Only this instance exists because the constructor is private, so receivers can compare
         * by identity.
         */
        public static final ResetEvent INSTANCE = new ResetEvent();

        private ResetEvent() {
        }
    }

    final class EventDispatcher {

        static final EventDispatcher INSTANCE = new EventDispatcher();

        private EventDispatcher() {
        }

        /**
         * Posts the shared ResetEvent, so repeated resets send the same object.
         */
        public final void postReset() {
            EventBuses.globalBus.post(ResetEvent.INSTANCE);
        }

        /**
         * Each call creates a new NewsPanelPresenter, and its view is built synchronously before
         * posting.
         */
        public final void postPanel(Context context) {
            EventBuses.globalBus.post(new ViewEvent(new NewsPanelPresenter(context).contentView()));
        }

        /**
         * The item is handed to GamingProgressPresenter before its view is built and wrapped.
         */
        public final void postDetail(Context context, BannerItem item) {
            EventBuses.globalBus.post(new ViewEvent(new GamingProgressPresenter(context, item).contentView()));
        }

        /**
         * Builds the view from a new DescriptionPresenter for the item, then posts it like
         * postDetail.
         */
        public final void postEditor(Context context, BannerItem item) {
            EventBuses.globalBus.post(new ViewEvent(new DescriptionPresenter(context, item).contentView()));
        }
    }
}
