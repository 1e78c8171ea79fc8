/*
 * Inflates or binds the live_chat_settings layout, whose root is a ScrollView. bind() looks up 39
 * descendant views by ID in a fixed order, each lookup nested inside the success of the one
 * before. It passes them all, with the root, to the private constructor, which keeps 30 of them as
 * public fields. Both inflate() overloads finish in bind(), so a binding obtained either way has
 * passed every check. The first missing view ends the chain with a NullPointerException naming its
 * resource.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.commonui.view.FlowLayout;
import com.netease.android.cloudgame.commonui.view.HorizontalIconTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class LiveChatSettingsBinding{
  /**
   * Each public field is final and set once in the constructor to a view found under the root, so
   * it does not change after bind() returns. Views that bind() checks but does not store can only
   * be reached again through getRoot().
   */
  public final ConstraintLayout headerLayout;
  public final ImageView avatarImage;
  public final TextView titleText;
  public final ConstraintLayout detailLayout;
  /**
   * coverImage is typed as RoundCornerImageView. The view under cover_image must be that class or
   * a subclass, or the typed assignment in bind() fails with a ClassCastException.
   */
  public final RoundCornerImageView coverImage;
  public final ImageView badgeImage;
  public final ConstraintLayout infoLayout;
  /**
   * tagFlow is one of five FlowLayout fields, together with optionFlow, chipFlow, ruleFlow and
   * extraFlow. Each of the five is bound from its own ID, so none of them shares a view.
   */
  public final FlowLayout tagFlow;
  /**
   * primaryButton, secondaryButton and cancelButton are plain Button fields. They come from three
   * separate IDs checked one after another in bind().
   */
  public final Button primaryButton;
  public final Button secondaryButton;
  public final Button cancelButton;
  public final ImageView iconImage;
  public final TextView subtitleText;
  public final ConstraintLayout bottomLayout;
  public final ConstraintLayout optionLayout;
  public final FlowLayout optionFlow;
  /**
   * countText is a CompatTextView rather than a plain TextView, so the view under count_text must
   * be of that class for the lookup to succeed.
   */
  public final CompatTextView countText;
  public final FlowLayout chipFlow;
  public final ConstraintLayout rulesLayout;
  public final FlowLayout ruleFlow;
  public final ConstraintLayout footerLayout;
  public final ImageView footerImage;
  public final TextView footerText;
  /**
   * actionText must be a HorizontalIconTextView. It is looked up by action_text, while
   * actionLayout comes from the separate action_layout ID checked right after it.
   */
  public final HorizontalIconTextView actionText;
  public final ConstraintLayout actionLayout;
  public final ConstraintLayout extraLayout;
  public final FlowLayout extraFlow;
  public final ImageView closeImage;
  /**
   * enableSwitch is the AndroidX SwitchCompat. A framework Switch under enable_switch is not a
   * SwitchCompat and would fail the typed assignment in bind().
   */
  public final SwitchCompat enableSwitch;
  public final TextView enableText;
  /**
   * rootScroll is the root view given to bind(), held privately and exposed only through
   * getRoot().
   */
  private final ScrollView rootScroll;
  // Views passed in without a field are only checked for presence by bind().
  private LiveChatSettingsBinding(final ScrollView rootScroll, final ConstraintLayout headerLayout, final ImageView avatarImage, final TextView titleText, final ConstraintLayout detailLayout, final RoundCornerImageView coverImage, final ImageView badgeImage, final ConstraintLayout infoLayout, final FlowLayout tagFlow, final Button primaryButton, final Button secondaryButton, final Button cancelButton, final ImageView iconImage, final TextView subtitleText, final ConstraintLayout bottomLayout, final ConstraintLayout optionLayout, final FlowLayout optionFlow, final CompatTextView countText, final ConstraintLayout chipLayout, final FlowLayout chipFlow, final ConstraintLayout rulesLayout, final FlowLayout ruleFlow, final ConstraintLayout footerLayout, final ImageView footerImage, final TextView footerText, final TextView adminHintText, final TextView adminSectionText, final TextView notifyText, final TextView noteText, final TextView tagText, final TextView nameTitleText, final TextView nameHintText, final TextView summaryText, final HorizontalIconTextView actionText, final ConstraintLayout actionLayout, final ConstraintLayout extraLayout, final FlowLayout extraFlow, final ImageView closeImage, final SwitchCompat enableSwitch, final TextView enableText) {
    // Only 31 of the 40 parameters are stored: the root plus the 30 public fields.
    this.rootScroll = rootScroll;
    this.headerLayout = headerLayout;
    this.avatarImage = avatarImage;
    this.titleText = titleText;
    this.detailLayout = detailLayout;
    this.coverImage = coverImage;
    this.badgeImage = badgeImage;
    this.infoLayout = infoLayout;
    this.tagFlow = tagFlow;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.cancelButton = cancelButton;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.bottomLayout = bottomLayout;
    this.optionLayout = optionLayout;
    this.optionFlow = optionFlow;
    this.countText = countText;
    this.chipFlow = chipFlow;
    this.rulesLayout = rulesLayout;
    this.ruleFlow = ruleFlow;
    this.footerLayout = footerLayout;
    this.footerImage = footerImage;
    this.footerText = footerText;
    this.actionText = actionText;
    this.actionLayout = actionLayout;
    this.extraLayout = extraLayout;
    this.extraFlow = extraFlow;
    this.closeImage = closeImage;
    this.enableSwitch = enableSwitch;
    this.enableText = enableText;
  }

  /**
   * Returns the ScrollView cast in bind(). When inflate() ran with attachToParent true, this is
   * the same view that was added to the parent.
   */
  public ScrollView getRoot() {
    return rootScroll;
  }

  /**
   * Convenience overload with no parent and no attachment, so the caller must add getRoot() to a
   * container itself.
   */
  public static LiveChatSettingsBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LiveChatSettingsBinding inflate(final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // The inflater is called with attach false every time, because attaching through it would
    // return the parent instead of the ScrollView that bind() casts. Attachment is done by hand
    // below, so a null parent with attachToParent true fails at addView.
    final View root = inflater.inflate(LiveChatLayouts.live_chat_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the ID before looking it up, so id always names the view that failed. For
   * example, if every view through footer_text is found but label_text is missing, the chain exits
   * at that null test and the message carries label_text's resource name.
   */
  public static LiveChatSettingsBinding bind(final View rootView) {
    // id is declared without a value but assigned before every lookup, so it is always set by the
    // time the throw at the end is reached.
    int id;
    id = LiveChatIds.header_layout;
    // findChildViewById searches below the root and returns null when no view has the ID. A view
    // of the wrong class is not null and fails the typed assignment with a ClassCastException
    // instead.
    final ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
    if (headerLayout != null) {
      id = LiveChatIds.avatar_image;
      final ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage != null) {
        id = LiveChatIds.title_text;
        final TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
          // detail_layout is checked only after header, avatar and title succeed. Reordering these
          // blocks changes which missing view is reported first, but not which layouts are
          // accepted.
          id = LiveChatIds.detail_layout;
          final ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
          if (detailLayout != null) {
            id = LiveChatIds.cover_image;
            final RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage != null) {
              id = LiveChatIds.badge_image;
              final ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
              if (badgeImage != null) {
                id = LiveChatIds.info_layout;
                final ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                if (infoLayout != null) {
                  id = LiveChatIds.tag_flow;
                  final FlowLayout tagFlow = ViewBindings.findChildViewById(rootView, id);
                  if (tagFlow != null) {
                    // The three Button checks follow the tag flow. All three are required, so a
                    // layout variant that drops any one of them cannot be bound here.
                    id = LiveChatIds.primary_button;
                    final Button primaryButton = ViewBindings.findChildViewById(rootView, id);
                    if (primaryButton != null) {
                      id = LiveChatIds.secondary_button;
                      final Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
                      if (secondaryButton != null) {
                        id = LiveChatIds.cancel_button;
                        final Button cancelButton = ViewBindings.findChildViewById(rootView, id);
                        if (cancelButton != null) {
                          id = LiveChatIds.icon_image;
                          final ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
                          if (iconImage != null) {
                            id = LiveChatIds.subtitle_text;
                            final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText != null) {
                              // bottom_layout opens a run of nested checks: option layout and
                              // flow, count text, then chip layout and flow. Each of them must
                              // exist before the rules section is examined.
                              id = LiveChatIds.bottom_layout;
                              final ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
                              if (bottomLayout != null) {
                                id = LiveChatIds.option_layout;
                                final ConstraintLayout optionLayout = ViewBindings.findChildViewById(rootView, id);
                                if (optionLayout != null) {
                                  id = LiveChatIds.option_flow;
                                  final FlowLayout optionFlow = ViewBindings.findChildViewById(rootView, id);
                                  if (optionFlow != null) {
                                    id = LiveChatIds.count_text;
                                    final CompatTextView countText = ViewBindings.findChildViewById(rootView, id);
                                    if (countText != null) {
                                      // chip_layout is required even though no field holds it.
                                      // Removing it from the layout makes bind() throw, so the
                                      // layout and this chain must change together.
                                      id = LiveChatIds.chip_layout;
                                      final ConstraintLayout chipLayout = ViewBindings.findChildViewById(rootView, id);
                                      if (chipLayout != null) {
                                        id = LiveChatIds.chip_flow;
                                        final FlowLayout chipFlow = ViewBindings.findChildViewById(rootView, id);
                                        if (chipFlow != null) {
                                          id = LiveChatIds.rules_layout;
                                          final ConstraintLayout rulesLayout = ViewBindings.findChildViewById(rootView, id);
                                          if (rulesLayout != null) {
                                            id = LiveChatIds.rule_flow;
                                            final FlowLayout ruleFlow = ViewBindings.findChildViewById(rootView, id);
                                            if (ruleFlow != null) {
                                              // The footer group needs footer_layout, footer_image
                                              // and footer_text in that order. All three become
                                              // public fields.
                                              id = LiveChatIds.footer_layout;
                                              final ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                                              if (footerLayout != null) {
                                                id = LiveChatIds.footer_image;
                                                final ImageView footerImage = ViewBindings.findChildViewById(rootView, id);
                                                if (footerImage != null) {
                                                  id = LiveChatIds.footer_text;
                                                  final TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                  if (footerText != null) {
                                                    // From label_text through summary_text, eight
                                                    // TextViews are required in a row and none of them
                                                    // becomes a field. label_text is also the ID
                                                    // TagFlowBinding reads its title from.
                                                    id = LiveChatIds.label_text;
                                                    final TextView adminHintText = ViewBindings.findChildViewById(rootView, id);
                                                    if (adminHintText != null) {
                                                      id = LiveChatIds.section_text;
                                                      final TextView adminSectionText = ViewBindings.findChildViewById(rootView, id);
                                                      if (adminSectionText != null) {
                                                        id = LiveChatIds.notify_text;
                                                        final TextView notifyText = ViewBindings.findChildViewById(rootView, id);
                                                        if (notifyText != null) {
                                                          id = LiveChatIds.note_text;
                                                          final TextView noteText = ViewBindings.findChildViewById(rootView, id);
                                                          if (noteText != null) {
                                                            id = LiveChatIds.tag_text;
                                                            final TextView tagText = ViewBindings.findChildViewById(rootView, id);
                                                            if (tagText != null) {
                                                              id = LiveChatIds.name_title_text;
                                                              final TextView nameTitleText = ViewBindings.findChildViewById(rootView, id);
                                                              if (nameTitleText != null) {
                                                                id = LiveChatIds.name_hint_text;
                                                                final TextView nameHintText = ViewBindings.findChildViewById(rootView, id);
                                                                if (nameHintText != null) {
                                                                  // summary_text is the last of the unstored checks.
                                                                  // Everything after it, from action_text to
                                                                  // enable_text, is kept as a field.
                                                                  id = LiveChatIds.summary_text;
                                                                  final TextView summaryText = ViewBindings.findChildViewById(rootView, id);
                                                                  if (summaryText != null) {
                                                                    id = LiveChatIds.action_text;
                                                                    final HorizontalIconTextView actionText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (actionText != null) {
                                                                      id = LiveChatIds.action_layout;
                                                                      final ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
                                                                      if (actionLayout != null) {
                                                                        id = LiveChatIds.extra_layout;
                                                                        final ConstraintLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
                                                                        if (extraLayout != null) {
                                                                          // flow_view is read into extraFlow as a FlowLayout
                                                                          // here, while TagFlowBinding reads the same ID as a
                                                                          // GroupTagFlowView. Each lookup is limited to the
                                                                          // root it is handed.
                                                                          id = LiveChatIds.flow_view;
                                                                          final FlowLayout extraFlow = ViewBindings.findChildViewById(rootView, id);
                                                                          if (extraFlow != null) {
                                                                            id = LiveChatIds.close_image;
                                                                            final ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
                                                                            if (closeImage != null) {
                                                                              // enable_switch and enable_text are the final two
                                                                              // lookups. A layout missing only enable_text passes
                                                                              // 38 checks before it throws.
                                                                              id = LiveChatIds.enable_switch;
                                                                              final SwitchCompat enableSwitch = ViewBindings.findChildViewById(rootView, id);
                                                                              if (enableSwitch != null) {
                                                                                id = LiveChatIds.enable_text;
                                                                                final TextView enableText = ViewBindings.findChildViewById(rootView, id);
                                                                                if (enableText != null) {
                                                                                  // The ScrollView cast happens only after all 39
                                                                                  // lookups succeed, so a missing child is reported
                                                                                  // before a wrong root type. The argument order must
                                                                                  // match the constructor's parameter list. Many
                                                                                  // adjacent parameters share a type, so a swapped
                                                                                  // pair would still compile and bind the wrong views.
                                                                                  return new LiveChatSettingsBinding((ScrollView) rootView, headerLayout, avatarImage, titleText, detailLayout, coverImage, badgeImage, infoLayout, tagFlow, primaryButton, secondaryButton, cancelButton, iconImage, subtitleText, bottomLayout, optionLayout, optionFlow, countText, chipLayout, chipFlow, rulesLayout, ruleFlow, footerLayout, footerImage, footerText, adminHintText, adminSectionText, notifyText, noteText, tagText, nameTitleText, nameHintText, summaryText, actionText, actionLayout, extraLayout, extraFlow, closeImage, enableSwitch, enableText);
                                                                                }
                                                                              }
                                                                            }
                                                                          }
                                                                        }
                                                                      }
                                                                    }
                                                                  }
                                                                }
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached from any failed null test. getResourceName turns id into a package:type/entry
    // string, and the exception thrown is a NullPointerException.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
