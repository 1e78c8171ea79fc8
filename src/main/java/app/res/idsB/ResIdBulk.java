/*
 * Collects integer identifiers under one class so callers can read them from a single place. The
 * letter-suffixed fields hold literal values arranged in runs of capital and lowercase names. The
 * named fields that follow copy entries of the generated R.id class under the same names. There is
 * no logic: every member is a public static final int.
 */
package app.res.idsB;

import com.netease.android.cloudpc.R;

public final class ResIdBulk {
    /**
     * The literal fields are compile-time constants, so their values are copied into each class
     * that reads them; a change here reaches callers only once those callers are recompiled.
     */
    public static final int resIdCapA = 2131362240;
    public static final int resIdCapB = 2131362258;
    public static final int resIdCapC = 2131362340;
    public static final int resIdCapD = 2131362347;
    public static final int resIdCapE = 2131362349;
    public static final int resIdCapF = 2131362356;
    public static final int resIdCapG = 2131362383;
    public static final int resIdCapH = 2131362384;
    public static final int resIdCapI = 2131362385;
    public static final int resIdCapJ = 2131362386;
    public static final int resIdCapK = 2131362387;
    public static final int resIdCapL = 2131362388;
    public static final int resIdCapM = 2131362408;
    public static final int resIdCapN = 2131362409;
    public static final int resIdCapO = 2131362426;
    public static final int resIdCapP = 2131362431;
    public static final int resIdCapQ = 2131362470;
    public static final int resIdCapR = 2131362506;
    public static final int resIdCapS = 2131362507;
    public static final int resIdCapT = 2131362508;
    public static final int resIdCapU = 2131362509;
    public static final int resIdCapV = 2131362510;
    public static final int resIdCapW = 2131362511;
    public static final int resIdCapX = 2131362512;
    public static final int resIdCapY = 2131362513;
    public static final int resIdCapZ = 2131362516;
    /**
     * The lowercase run ascends from 2131361895 to 2131362234, all below CapA 2131362240, so this
     * run comes first numerically even though it is declared second.
     */
    public static final int resIdLowA = 2131361895;
    public static final int resIdLowB = 2131361898;
    public static final int resIdLowC = 2131361901;
    public static final int resIdLowD = 2131361905;
    public static final int resIdLowE = 2131361906;
    public static final int resIdLowF = 2131361916;
    public static final int resIdLowG = 2131361925;
    public static final int resIdLowH = 2131361930;
    public static final int resIdLowI = 2131361953;
    public static final int resIdLowJ = 2131361998;
    public static final int resIdLowK = 2131361999;
    public static final int resIdLowL = 2131362004;
    public static final int resIdLowM = 2131362006;
    public static final int resIdLowN = 2131362020;
    public static final int resIdLowO = 2131362053;
    public static final int resIdLowP = 2131362055;
    public static final int resIdLowQ = 2131362056;
    public static final int resIdLowR = 2131362078;
    public static final int resIdLowS = 2131362102;
    public static final int resIdLowT = 2131362206;
    public static final int resIdLowU = 2131362207;
    public static final int resIdLowV = 2131362219;
    public static final int resIdLowW = 2131362220;
    public static final int resIdLowX = 2131362231;
    public static final int resIdLowY = 2131362233;
    public static final int resIdLowZ = 2131362234;
    /**
     * The capital-0 run ascends from 2131363346 to 2131363856, directly above LowZ0 at 2131363344.
     */
    public static final int resIdCapA0 = 2131363346;
    public static final int resIdCapB0 = 2131363396;
    public static final int resIdCapC0 = 2131363491;
    public static final int resIdCapD0 = 2131363538;
    public static final int resIdCapE0 = 2131363539;
    public static final int resIdCapF0 = 2131363540;
    public static final int resIdCapG0 = 2131363555;
    public static final int resIdCapH0 = 2131363561;
    public static final int resIdCapI0 = 2131363585;
    public static final int resIdCapJ0 = 2131363590;
    public static final int resIdCapK0 = 2131363594;
    public static final int resIdCapL0 = 2131363648;
    public static final int resIdCapM0 = 2131363713;
    public static final int resIdCapN0 = 2131363741;
    public static final int resIdCapO0 = 2131363748;
    public static final int resIdCapP0 = 2131363762;
    public static final int resIdCapQ0 = 2131363763;
    public static final int resIdCapR0 = 2131363793;
    public static final int resIdCapS0 = 2131363795;
    public static final int resIdCapT0 = 2131363796;
    public static final int resIdCapU0 = 2131363797;
    public static final int resIdCapV0 = 2131363798;
    public static final int resIdCapW0 = 2131363799;
    public static final int resIdCapX0 = 2131363800;
    public static final int resIdCapY0 = 2131363801;
    public static final int resIdCapZ0 = 2131363856;
    /**
     * The lowercase-0 run starts at 2131362539, above CapZ at 2131362516, and ends at LowZ0
     * 2131363344, so it fills the gap between the unsuffixed runs and the capital-0 run.
     */
    public static final int resIdLowA0 = 2131362539;
    public static final int resIdLowB0 = 2131362562;
    public static final int resIdLowC0 = 2131362602;
    public static final int resIdLowD0 = 2131362603;
    public static final int resIdLowE0 = 2131362604;
    public static final int resIdLowF0 = 2131362609;
    public static final int resIdLowG0 = 2131363075;
    public static final int resIdLowH0 = 2131363076;
    public static final int resIdLowI0 = 2131363106;
    public static final int resIdLowJ0 = 2131363116;
    public static final int resIdLowK0 = 2131363117;
    public static final int resIdLowL0 = 2131363132;
    public static final int resIdLowM0 = 2131363137;
    public static final int resIdLowN0 = 2131363138;
    public static final int resIdLowO0 = 2131363139;
    public static final int resIdLowP0 = 2131363140;
    public static final int resIdLowQ0 = 2131363141;
    public static final int resIdLowR0 = 2131363239;
    public static final int resIdLowS0 = 2131363240;
    public static final int resIdLowT0 = 2131363241;
    public static final int resIdLowU0 = 2131363244;
    public static final int resIdLowV0 = 2131363245;
    public static final int resIdLowW0 = 2131363252;
    public static final int resIdLowX0 = 2131363254;
    public static final int resIdLowY0 = 2131363255;
    public static final int resIdLowZ0 = 2131363344;
    /**
     * The capital-1 run spans 2131364411 to 2131364485, just above LowZ1 at 2131364408.
     */
    public static final int resIdCapA1 = 2131364411;
    public static final int resIdCapB1 = 2131364416;
    public static final int resIdCapC1 = 2131364419;
    public static final int resIdCapD1 = 2131364421;
    public static final int resIdCapE1 = 2131364424;
    public static final int resIdCapF1 = 2131364427;
    public static final int resIdCapG1 = 2131364451;
    public static final int resIdCapH1 = 2131364452;
    public static final int resIdCapI1 = 2131364453;
    public static final int resIdCapJ1 = 2131364455;
    public static final int resIdCapK1 = 2131364456;
    public static final int resIdCapL1 = 2131364458;
    public static final int resIdCapM1 = 2131364459;
    public static final int resIdCapN1 = 2131364461;
    public static final int resIdCapO1 = 2131364462;
    public static final int resIdCapP1 = 2131364463;
    public static final int resIdCapQ1 = 2131364464;
    public static final int resIdCapR1 = 2131364465;
    public static final int resIdCapS1 = 2131364466;
    public static final int resIdCapT1 = 2131364468;
    public static final int resIdCapU1 = 2131364469;
    public static final int resIdCapV1 = 2131364470;
    public static final int resIdCapW1 = 2131364471;
    public static final int resIdCapX1 = 2131364472;
    public static final int resIdCapY1 = 2131364474;
    public static final int resIdCapZ1 = 2131364485;
    /**
     * The lowercase-1 run starts at 2131363857, one above CapZ0 at 2131363856, and rises to
     * 2131364408.
     */
    public static final int resIdLowA1 = 2131363857;
    public static final int resIdLowB1 = 2131363861;
    public static final int resIdLowC1 = 2131363871;
    public static final int resIdLowD1 = 2131363875;
    public static final int resIdLowE1 = 2131363879;
    public static final int resIdLowF1 = 2131363904;
    public static final int resIdLowG1 = 2131363907;
    public static final int resIdLowH1 = 2131363910;
    public static final int resIdLowI1 = 2131363971;
    public static final int resIdLowJ1 = 2131364061;
    public static final int resIdLowK1 = 2131364066;
    public static final int resIdLowL1 = 2131364072;
    public static final int resIdLowM1 = 2131364110;
    public static final int resIdLowN1 = 2131364119;
    public static final int resIdLowO1 = 2131364168;
    public static final int resIdLowP1 = 2131364215;
    public static final int resIdLowQ1 = 2131364216;
    public static final int resIdLowR1 = 2131364278;
    public static final int resIdLowS1 = 2131364280;
    public static final int resIdLowT1 = 2131364294;
    public static final int resIdLowU1 = 2131364295;
    public static final int resIdLowV1 = 2131364323;
    public static final int resIdLowW1 = 2131364326;
    public static final int resIdLowX1 = 2131364335;
    public static final int resIdLowY1 = 2131364407;
    public static final int resIdLowZ1 = 2131364408;
    /**
     * Suffix 2 has only four lowercase fields, A2 to D2, and no capital run; at 2131364510 to
     * 2131364584 they are the largest literal values in the class.
     */
    public static final int resIdLowA2 = 2131364510;
    public static final int resIdLowB2 = 2131364518;
    public static final int resIdLowC2 = 2131364568;
    public static final int resIdLowD2 = 2131364584;
    /**
     * From here on, each field copies the R.id entry of the same name, so its value follows
     * whatever the resource build assigns instead of being written here.
     */
    public static final int actionButton = R.id.actionButton;
    public static final int avatar = R.id.avatar;
    public static final int avatarDividerView = R.id.avatarDividerView;
    public static final int avatarImage = R.id.avatarImage;
    public static final int avatarView = R.id.avatarView;
    public static final int bottomFrame = R.id.bottomFrame;
    public static final int bottomView = R.id.bottomView;
    public static final int button = R.id.button;
    public static final int caption = R.id.caption;
    public static final int captionView = R.id.captionView;
    public static final int cardBottomView = R.id.cardBottomView;
    public static final int cardLayout = R.id.cardLayout;
    public static final int cardTopView = R.id.cardTopView;
    public static final int closeButton = R.id.closeButton;
    public static final int content = R.id.content;
    public static final int contentFrame = R.id.contentFrame;
    public static final int contentLayout = R.id.contentLayout;
    public static final int cornerFrame = R.id.cornerFrame;
    public static final int coverImage = R.id.coverImage;
    public static final int deltaView = R.id.deltaView;
    public static final int description = R.id.description;
    public static final int detailView = R.id.detailView;
    public static final int divider = R.id.divider;
    public static final int dividerView = R.id.dividerView;
    public static final int firstImage = R.id.firstImage;
    public static final int firstPanel = R.id.firstPanel;
    public static final int followButton = R.id.followButton;
    public static final int fourthImage = R.id.fourthImage;
    public static final int frame = R.id.frame;
    public static final int frameLayout = R.id.frameLayout;
    public static final int headerAvatar = R.id.headerAvatar;
    public static final int headerFollowButton = R.id.headerFollowButton;
    public static final int headerLayout = R.id.headerLayout;
    public static final int headerLevel = R.id.headerLevel;
    public static final int headerName = R.id.headerName;
    public static final int headerPortrait = R.id.headerPortrait;
    public static final int headerTags = R.id.headerTags;
    public static final int icon = R.id.icon;
    public static final int iconImage = R.id.iconImage;
    public static final int image = R.id.image;
    public static final int innerPanel = R.id.innerPanel;
    public static final int input = R.id.input;
    public static final int inputDivider = R.id.inputDivider;
    public static final int inputEdit = R.id.inputEdit;
    public static final int inputView = R.id.inputView;
    public static final int labelView = R.id.labelView;
    public static final int listView = R.id.listView;
    public static final int loaderLayout = R.id.loaderLayout;
    public static final int maskBottomView = R.id.maskBottomView;
    public static final int maskTopView = R.id.maskTopView;
    public static final int moreButton = R.id.moreButton;
    public static final int nameText = R.id.nameText;
    public static final int nameView = R.id.nameView;
    public static final int pager = R.id.pager;
    public static final int pagerDividerView = R.id.pagerDividerView;
    public static final int pagerTitleView = R.id.pagerTitleView;
    public static final int panelHeader = R.id.panelHeader;
    public static final int pathText = R.id.pathText;
    public static final int profileBackground = R.id.profileBackground;
    public static final int profileBadge = R.id.profileBadge;
    public static final int profileBarrier = R.id.profileBarrier;
    public static final int profileCard = R.id.profileCard;
    public static final int profileContainer = R.id.profileContainer;
    public static final int profileCover = R.id.profileCover;
    public static final int profileExtraIcon = R.id.profileExtraIcon;
    public static final int profileGroup = R.id.profileGroup;
    public static final int profileIcon = R.id.profileIcon;
    public static final int profileImage = R.id.profileImage;
    public static final int profileLabel = R.id.profileLabel;
    public static final int profileSubtitle = R.id.profileSubtitle;
    public static final int profileTitle = R.id.profileTitle;
    public static final int publishButton = R.id.publishButton;
    public static final int recyclerView = R.id.recyclerView;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int refreshRecyclerView = R.id.refreshRecyclerView;
    /**
     * These two fields break the alphabetical order of the list; position has no effect on their
     * values.
     */
    public static final int tabLayout = R.id.tabLayout;
    public static final int viewPager = R.id.viewPager;
    /**
     * Here a camel-case name and the next field's snake-case name are separate R.id entries; which
     * field a caller reads decides which entry it gets.
     */
    public static final int relatedTopicList = R.id.relatedTopicList;
    public static final int relatedTopicTitle = R.id.relatedTopicTitle;
    public static final int related_topic_list = R.id.related_topic_list;
    public static final int roundImage = R.id.roundImage;
    public static final int screenRefreshLayout = R.id.screenRefreshLayout;
    public static final int scrollView = R.id.scrollView;
    public static final int searchHeader = R.id.searchHeader;
    public static final int secondImage = R.id.secondImage;
    public static final int secondPanel = R.id.secondPanel;
    public static final int singleButton = R.id.singleButton;
    public static final int stub = R.id.stub;
    public static final int subtitleView = R.id.subtitleView;
    public static final int switchButton = R.id.switchButton;
    public static final int switchCoverView = R.id.switchCoverView;
    public static final int switchImage = R.id.switchImage;
    public static final int thirdImage = R.id.thirdImage;
    public static final int thirdPanel = R.id.thirdPanel;
    public static final int tipsText = R.id.tipsText;
    public static final int title = R.id.title;
    public static final int titleLayout = R.id.titleLayout;
    public static final int titleView = R.id.titleView;
    public static final int toolbarView = R.id.toolbarView;
    public static final int topFrame = R.id.topFrame;
    public static final int topLayout = R.id.topLayout;
}
