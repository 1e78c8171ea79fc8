/*
 * Binds the topic page layout into nested holders, and each holder resolves its views inside its
 * own subtree through the shared find helper. inflate inflates the layout without a parent and
 * builds the parts in argument order: app bar, header, feed list, floating title bar, bottom
 * actions, then side pendant. Any lookup that finds nothing throws a NullPointerException at once,
 * naming the resource. So the first missing view in that order is the one reported, and no partial
 * holder is returned.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import banner.views.ConstraintBannerBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.netease.android.cloudpc.R;

/**
 * Holder for the broadcast_topic layout, the topic page: a header (cover, title bar, counts,
 * introduction, related topics) in the app bar, the hot/newest feed tabs under it, a floating
 * title bar, the publish button at the bottom and a side pendant.
 */
public final class BroadcastTopicBinding {
  @NonNull private final CoordinatorLayout rootView;
  @NonNull public final AppBarLayout appBar;
  @NonNull public final Header header;
  @NonNull public final TopicFooterBinding feedList;
  @NonNull public final TitleBar floatingTitleBar;
  @NonNull public final BottomActions bottomActions;
  @NonNull public final ConstraintBannerBinding sidePendant;

  private BroadcastTopicBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Header header, @NonNull TopicFooterBinding feedList, @NonNull TitleBar floatingTitleBar,
      @NonNull BottomActions bottomActions, @NonNull ConstraintBannerBinding sidePendant) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.header = header;
    this.feedList = feedList;
    this.floatingTitleBar = floatingTitleBar;
    this.bottomActions = bottomActions;
    this.sidePendant = sidePendant;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadcastTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params. The
    // cast requires the layout's root to be a CoordinatorLayout.
    View root = inflater.inflate(R.layout.broadcast_topic, null, false);
    return new BroadcastTopicBinding((CoordinatorLayout) root, find(root, R.id.appBar),
        new Header(find(root, R.id.header)), TopicFooterBinding.bind(find(root, R.id.feedList)),
        new TitleBar(find(root, R.id.floatingTitleBar)), new BottomActions(find(root, R.id.bottomActions)),
        ConstraintBannerBinding.bind(find(root, R.id.sidePendant)));
  }

  /**
   * The result type is inferred from where the value is used, so a view of another class fails
   * with a ClassCastException at the caller rather than here.
   */
  @NonNull
  private static <T extends View> T find(@NonNull View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  /** The back button and title, over the cover and floating on top once the cover scrolls away. */
  public static final class TitleBar {
    @NonNull public final View root;
    @NonNull public final ImageView backBtn;
    @NonNull public final TextView titleTv;

    /**
     * Both the title bar inside the header and the floating one are built here, and each is
     * searched only within the root passed in, so both can reuse the backBtn and titleTv ids.
     */
    TitleBar(@NonNull View root) {
      this.root = root;
      this.backBtn = find(root, R.id.backBtn);
      this.titleTv = find(root, R.id.titleTv);
    }
  }

  /** The topic's title and introduction. */
  public static final class IntroLayout {
    @NonNull public final View root;
    @NonNull public final TextView titleTv;
    @NonNull public final TextView introductionTv;

    /**
     * Its titleTv lookup is scoped to this root, so it does not pick up the title bar's titleTv in
     * the same header.
     */
    IntroLayout(@NonNull View root) {
      this.root = root;
      this.titleTv = find(root, R.id.titleTv);
      this.introductionTv = find(root, R.id.introductionTv);
    }
  }

  /**
   * The app bar's header. Each child holder is built during construction, so a missing view
   * anywhere in it fails the whole inflate.
   */
  public static final class Header {
    @NonNull public final View root;
    @NonNull public final ImageView coverIv;
    @NonNull public final TitleBar titleBar;
    @NonNull public final TextView articleCountTv;
    @NonNull public final TextView userCountTv;
    @NonNull public final IntroLayout introLayout;
    @NonNull public final ViewStub relatedTopicStub;

    Header(@NonNull View root) {
      this.root = root;
      this.coverIv = find(root, R.id.coverIv);
      this.titleBar = new TitleBar(find(root, R.id.titleBar));
      this.articleCountTv = find(root, R.id.articleCountTv);
      this.userCountTv = find(root, R.id.userCountTv);
      this.introLayout = new IntroLayout(find(root, R.id.introLayout));
      // Only the stub itself is bound; whatever it inflates later is not part of this holder.
      this.relatedTopicStub = find(root, R.id.relatedTopicStub);
    }
  }

  public static final class BottomActions {
    @NonNull public final View root;
    @NonNull public final TextView publishBtn;

    BottomActions(@NonNull View root) {
      this.root = root;
      this.publishBtn = find(root, R.id.publishBtn);
    }
  }
}
