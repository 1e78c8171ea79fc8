/*
 * Holds named int constants for view IDs, so code can refer to them by name. The upper part gives
 * each ID as a literal number, in groups split by blank lines. The tail copies each value from the
 * imported R class. Literal entries do not follow later changes to the generated resources; the
 * R.id entries take whatever R holds. The literal ones are static final ints with constant
 * initializers, so they are inlined into any class that reads them, and editing one means
 * recompiling its readers.
 */
package app.wardrobe2;

import com.netease.android.cloudpc.R;

/**
 * The class holds only static constants, so nothing here needs an instance.
 */
public final class WardrobeResIds {

  /**
   * Within this group the values rise from 2131361895 to 2131362083; each blank-line group below
   * also rises, but the groups are not in one order across the file.
   */
  public static final int loading = 2131361895;
  public static final int contentLayout = 2131361987;
  public static final int layoutRoot = 2131362020;
  public static final int startVBtn = 2131362022;
  public static final int imageList = 2131362057;
  public static final int imageFrame = 2131362077;
  public static final int appendImageBtn = 2131362083;

  /**
   * Values resume at 2131362087, four above appendImageBtn; blank lines only split groups and mean
   * nothing to the compiler.
   */
  public static final int deleteBtn = 2131362087;
  public static final int imgMaskView = 2131362121;
  public static final int imagePreviewBtn = 2131362141;
  public static final int detailLayout = 2131362143;
  public static final int addImageBtn = 2131362198;
  public static final int previewBtn = 2131362208;
  public static final int ll_bottom = 2131362252;
  public static final int textFrame = 2131362275;

  public static final int appendTextBtn = 2131362287;
  /**
   * Each viewIdNNNN constant repeats its own value in its name, so a search for the number finds
   * the name and the value together; changing one without the other breaks that match.
   */
  public static final int viewId2131362295 = 2131362295;
  public static final int textPreviewBtn = 2131362296;
  public static final int textView = 2131362297;
  public static final int textRecyclerView = 2131362303;
  public static final int startMBtn = 2131362304;
  public static final int previewTipView = 2131362326;
  public static final int preview_parent = 2131362327;
  public static final int preview_layer = 2131362328;
  public static final int layoutBtnDismiss = 2131362329;

  /**
   * Alone between two groups, 2131362330 is one more than layoutBtnDismiss above and one less than
   * viewId2131362331 below.
   */
  public static final int txtStartAppendDesc = 2131362330;

  /**
   * Twenty-six viewId constants run in rising order from 2131362331 to 2131363106, with no other
   * named entry in between.
   */
  public static final int viewId2131362331 = 2131362331;
  public static final int viewId2131362332 = 2131362332;
  public static final int viewId2131362333 = 2131362333;
  public static final int viewId2131362334 = 2131362334;
  public static final int viewId2131362335 = 2131362335;
  public static final int viewId2131362336 = 2131362336;
  public static final int viewId2131362337 = 2131362337;
  public static final int viewId2131362338 = 2131362338;
  public static final int viewId2131362341 = 2131362341;
  public static final int viewId2131362416 = 2131362416;
  public static final int viewId2131362419 = 2131362419;
  public static final int viewId2131362421 = 2131362421;
  public static final int viewId2131362431 = 2131362431;
  public static final int viewId2131362465 = 2131362465;
  public static final int viewId2131362469 = 2131362469;
  public static final int viewId2131362470 = 2131362470;
  public static final int viewId2131362485 = 2131362485;
  public static final int viewId2131362500 = 2131362500;
  public static final int viewId2131362501 = 2131362501;
  public static final int viewId2131362502 = 2131362502;
  public static final int viewId2131362503 = 2131362503;
  public static final int viewId2131362504 = 2131362504;
  /**
   * The jump from 2131362504 to 2131363057 stays inside one rising group; gaps between
   * neighbouring constants are common and do not mark a new range.
   */
  public static final int viewId2131363057 = 2131363057;
  public static final int viewId2131363062 = 2131363062;
  public static final int viewId2131363068 = 2131363068;
  public static final int viewId2131363106 = 2131363106;

  /**
   * Named IDs here run from 2131363886 to 2131364113, above the later block of viewId constants
   * from 2131363114 to 2131363872, so a lookup by value has to scan the whole file rather than
   * stop at the first larger number.
   */
  public static final int title = 2131363886;
  public static final int layoutStartTextAppendDesc = 2131363891;
  public static final int txtStartTextAppendDesc = 2131363892;
  public static final int back = 2131363895;
  public static final int layoutStartImageAppendDesc = 2131363896;
  public static final int wardrobeTab = 2131363904;
  public static final int layoutTipArrow = 2131363906;
  public static final int shareImageBtn = 2131363960;
  public static final int shareBtn = 2131363961;
  public static final int id_template_layer = 2131364068;
  public static final int before_main_guid_layer = 2131364110;
  public static final int current_reslut_image = 2131364111;
  public static final int sample_change_tip = 2131364112;
  public static final int sample_layout = 2131364113;

  public static final int firstItemView = 2131364121;
  public static final int secondItemView = 2131364122;
  /**
   * thirdeItemView (2131364125) and thirdItemView (2131364568, further down) are two constants
   * with different values, so code that uses one refers to a different view than code that uses
   * the other.
   */
  public static final int thirdeItemView = 2131364125;
  public static final int fourthItemView = 2131364126;
  public static final int goBtn = 2131364128;
  public static final int txtDescription = 2131364130;
  public static final int mainRoot = 2131364131;
  public static final int loadingView = 2131364132;
  public static final int finish_layer = 2131364133;
  public static final int desc = 2131364320;
  /**
   * viewId2131364322 sits between desc and cancel_button, so this group mixes named and
   * number-named entries and still keeps rising order.
   */
  public static final int viewId2131364322 = 2131364322;
  public static final int cancel_button = 2131364323;

  /**
   * This block starts again below the values of the two groups before it; its 26 entries span
   * 2131363114 to 2131363872.
   */
  public static final int viewId2131363114 = 2131363114;
  public static final int viewId2131363115 = 2131363115;
  public static final int viewId2131363119 = 2131363119;
  public static final int viewId2131363121 = 2131363121;
  public static final int viewId2131363147 = 2131363147;
  public static final int viewId2131363181 = 2131363181;
  public static final int viewId2131363242 = 2131363242;
  public static final int viewId2131363243 = 2131363243;
  public static final int viewId2131363343 = 2131363343;
  public static final int viewId2131363406 = 2131363406;
  public static final int viewId2131363546 = 2131363546;
  public static final int viewId2131363548 = 2131363548;
  public static final int viewId2131363549 = 2131363549;
  public static final int viewId2131363550 = 2131363550;
  public static final int viewId2131363551 = 2131363551;
  public static final int viewId2131363552 = 2131363552;
  public static final int viewId2131363575 = 2131363575;
  public static final int viewId2131363578 = 2131363578;
  public static final int viewId2131363774 = 2131363774;
  public static final int viewId2131363780 = 2131363780;
  public static final int viewId2131363786 = 2131363786;
  public static final int viewId2131363787 = 2131363787;
  public static final int viewId2131363788 = 2131363788;
  public static final int viewId2131363853 = 2131363853;
  public static final int viewId2131363854 = 2131363854;
  public static final int viewId2131363872 = 2131363872;

  /**
   * Last literal group, from 2131364330 to 2131364594; every constant after it takes its value
   * from R.id instead of a number.
   */
  public static final int null_text_layout = 2131364330;
  public static final int current_text_view = 2131364421;
  public static final int txt_desc = 2131364439;
  public static final int show_color_panel = 2131364517;
  public static final int id_theme_panel = 2131364536;
  public static final int sample_change = 2131364537;
  public static final int sample_content = 2131364538;
  public static final int main_content = 2131364539;
  public static final int clear_color = 2131364540;
  public static final int txtLoadingTip = 2131364541;
  public static final int refresh = 2131364542;
  public static final int imageResult = 2131364543;
  public static final int recommend = 2131364544;
  public static final int cancel = 2131364545;
  public static final int fill = 2131364546;
  public static final int thirdItemView = 2131364568;
  public static final int viewId2131364593 = 2131364593;
  public static final int viewId2131364594 = 2131364594;
  /**
   * From here each constant copies the R.id field of the same name, so its value always equals
   * what that R class holds; these names are sorted alphabetically, not by value.
   */
  public static final int actionButton = R.id.actionButton;
  public static final int actionIcon = R.id.actionIcon;
  public static final int badButton = R.id.badButton;
  public static final int badgeLayout = R.id.badgeLayout;
  public static final int badgeText = R.id.badgeText;
  public static final int barrier = R.id.barrier;
  public static final int bodySection = R.id.bodySection;
  public static final int button = R.id.button;
  public static final int captionText = R.id.captionText;
  public static final int centerIcon = R.id.centerIcon;
  public static final int closeIcon = R.id.closeIcon;
  public static final int confirmButton = R.id.confirmButton;
  public static final int contentBarrier = R.id.contentBarrier;
  public static final int contentGroup = R.id.contentGroup;
  public static final int controlSection = R.id.controlSection;
  public static final int countText = R.id.countText;
  /**
   * This is a different field from ViewIds.coverImage, which ItemGameTypeBinding.bind looks up,
   * and this class does not refer to ViewIds.
   */
  public static final int coverImage = R.id.coverImage;
  public static final int endIcon = R.id.endIcon;
  public static final int extraSection = R.id.extraSection;
  public static final int feedbackLayout = R.id.feedbackLayout;
  public static final int footer = R.id.footer;
  public static final int footerSection = R.id.footerSection;
  public static final int formActions = R.id.formActions;
  public static final int formBadge = R.id.formBadge;
  public static final int formButton = R.id.formButton;
  public static final int formCancelButton = R.id.formCancelButton;
  public static final int formContainer = R.id.formContainer;
  public static final int formContent = R.id.formContent;
  public static final int formFooter = R.id.formFooter;
  public static final int formHeader = R.id.formHeader;
  public static final int formHint = R.id.formHint;
  public static final int formIcon = R.id.formIcon;
  public static final int formImage = R.id.formImage;
  public static final int formInput = R.id.formInput;
  public static final int formLabel = R.id.formLabel;
  public static final int formMessage = R.id.formMessage;
  public static final int formNote = R.id.formNote;
  public static final int formProgress = R.id.formProgress;
  public static final int formScroll = R.id.formScroll;
  public static final int formSubtitle = R.id.formSubtitle;
  public static final int formTitle = R.id.formTitle;
  public static final int frameContainer = R.id.frameContainer;
  public static final int goodButton = R.id.goodButton;
  public static final int guideContent = R.id.guideContent;
  public static final int guideLayer = R.id.guideLayer;
  public static final int guideNext = R.id.guideNext;
  public static final int guideSkip = R.id.guideSkip;
  public static final int guideText = R.id.guideText;
  public static final int headerSection = R.id.headerSection;
  public static final int headerTitle = R.id.headerTitle;
  /**
   * Names such as icon, image, list and text match their R.id fields exactly, so a static import
   * of both classes makes each such name ambiguous.
   */
  public static final int icon = R.id.icon;
  public static final int iconFive = R.id.iconFive;
  public static final int iconFour = R.id.iconFour;
  public static final int iconGroup = R.id.iconGroup;
  public static final int iconOne = R.id.iconOne;
  public static final int iconThree = R.id.iconThree;
  public static final int iconTwo = R.id.iconTwo;
  public static final int iconsSection = R.id.iconsSection;
  public static final int image = R.id.image;
  public static final int infoDetail = R.id.infoDetail;
  public static final int infoIcon = R.id.infoIcon;
  public static final int infoLabel = R.id.infoLabel;
  public static final int infoSection = R.id.infoSection;
  public static final int infoTitle = R.id.infoTitle;
  public static final int inputDivider = R.id.inputDivider;
  public static final int inputField = R.id.inputField;
  public static final int inputHint = R.id.inputHint;
  public static final int inputTitle = R.id.inputTitle;
  public static final int itemDivider = R.id.itemDivider;
  public static final int itemIcon = R.id.itemIcon;
  public static final int itemRow = R.id.itemRow;
  public static final int itemTitle = R.id.itemTitle;
  public static final int leftButton = R.id.leftButton;
  public static final int leftIcon = R.id.leftIcon;
  public static final int list = R.id.list;
  public static final int negativeButton = R.id.negativeButton;
  public static final int neutralButton = R.id.neutralButton;
  public static final int overlaySection = R.id.overlaySection;
  public static final int pageHeader = R.id.pageHeader;
  public static final int pageList = R.id.pageList;
  public static final int pairLabel = R.id.pairLabel;
  public static final int pairLeftIcon = R.id.pairLeftIcon;
  public static final int pairRightIcon = R.id.pairRightIcon;
  public static final int placeholderStub = R.id.placeholderStub;
  public static final int placeholderView = R.id.placeholderView;
  public static final int playerLabel = R.id.playerLabel;
  public static final int positiveButton = R.id.positiveButton;
  public static final int previewButton = R.id.previewButton;
  public static final int primaryButton = R.id.primaryButton;
  public static final int progressBar = R.id.progressBar;
  public static final int progressMessage = R.id.progressMessage;
  public static final int progressTitle = R.id.progressTitle;
  public static final int refreshHeader = R.id.refreshHeader;
  public static final int refreshLayout = R.id.refreshLayout;
  public static final int refreshList = R.id.refreshList;
  public static final int resIdIcon = R.id.resIdIcon;
  public static final int resIdIntroText = R.id.resIdIntroText;
  public static final int resIdLabel = R.id.resIdLabel;
  public static final int resultImage = R.id.resultImage;
  public static final int resultLayout = R.id.resultLayout;
  public static final int rightButton = R.id.rightButton;
  public static final int statusSection = R.id.statusSection;
  public static final int statusText = R.id.statusText;
  public static final int subtitleText = R.id.subtitleText;
  public static final int summarySection = R.id.summarySection;
  public static final int switchButton = R.id.switchButton;
  public static final int tabActionButton = R.id.tabActionButton;
  public static final int tabContainer = R.id.tabContainer;
  public static final int tabDivider = R.id.tabDivider;
  public static final int tabIcon = R.id.tabIcon;
  public static final int tabIncludedLayout = R.id.tabIncludedLayout;
  public static final int tabLayout = R.id.tabLayout;
  public static final int tabTitle = R.id.tabTitle;
  public static final int tabToolbarSection = R.id.tabToolbarSection;
  public static final int tabViewPager = R.id.tabViewPager;
  public static final int tabs = R.id.tabs;
  public static final int tertiaryButton = R.id.tertiaryButton;
  public static final int text = R.id.text;
  public static final int thumbImage = R.id.thumbImage;
  public static final int toolbarSection = R.id.toolbarSection;
  /**
   * Last entry; a new R-backed ID keeps the alphabetical order only if it goes in by name rather
   * than being added at the end.
   */
  public static final int viewPager = R.id.viewPager;
}
