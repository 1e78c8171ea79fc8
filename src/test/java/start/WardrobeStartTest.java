/*
 * Drives the wardrobe screen the way a user reaches it. Each test seeds server settings, then
 * calls openWardrobe, which starts the app to its main screen, signs in and taps the creative
 * workshop tool until WardrobeActivity opens. The tests then tap through the screen with
 * AppProcessRule.tap and wait with server.idleUntil for asynchronous answers. They check the
 * result through the OverlayViewModel's message, the server's recorded state or the views
 * themselves. The list and fragmentView helpers re-lay the screen on every poll, because lists and
 * pager pages appear only after requests are answered and layout runs.
 */
package start;

import static start.AppProcessRule.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.plugin.game.adapter.recommend.GameCreativeWorkshopAdapter;
import com.netease.android.cloudgame.plugin.wardrobe.activity.WardrobeActivity;
import com.netease.android.cloudgame.plugin.wardrobe.dialog.WardrobeShareDialog;
import com.netease.android.cloudgame.plugin.wardrobe.adapter.WardrobeDecorationAdapter;
import com.netease.android.cloudgame.plugin.wardrobe.adapter.WardrobeImageAdapter;
import com.netease.android.cloudgame.plugin.wardrobe.adapter.WardrobeMyFavoriteImageAdapter;
import com.netease.android.cloudgame.plugin.wardrobe.fragment.WardrobeDecorationsFragment;
import com.netease.android.cloudgame.plugin.wardrobe.fragment.WardrobeMyFavoriteFragment;
import com.netease.android.cloudgame.plugin.wardrobe.fragment.WardrobeWorkshopFragment;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.model.OverlayViewModel;
import appserver.AppServerRule;
import appserver.WardrobePaths;

/**
 * The wardrobe (jobs 123-125) as the app reaches it: the Game tab's creative workshop row lists a
 * tool whose link opens the wardrobe screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class WardrobeStartTest {
    /**
     * The tool's link carries wardrobe code w1; the tests key putSetting and WardrobePaths.wishes
     * on the same code, and the expected image paths contain it.
     */
    private static final String LINK = "cloudgaming://app/wardrobe/WardrobeActivity?wardrobe_code=w1&source=workshop";

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own rule and
     * its own server state.
     */
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * Starts the app process, opens screens from intents, and taps and checks views for all tests.
     */
    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 123: the create page's text tab makes an image from a prompt, which becomes the look picked. */
    @Test
    public void createPageMakesAnImageFromAPrompt() throws Exception {
        Activity wardrobe = openWardrobe();
        View root = wardrobe.getWindow().getDecorView();
        AppProcessRule.checkScreen(root);
        assertEquals("首页", ((TextView) wardrobe.findViewById(R.id.actionButton)).getText().toString()); // the home page's button
        // The create page's workshop fragment only exists after this tap, which is why
        // fragmentView polls for it.
        AppProcessRule.tap(root, section(wardrobe, R.id.statusSection).findViewById(R.id.leftButton)); // a finger's tap
        View workshop = fragmentView(wardrobe, WardrobeWorkshopFragment.class);
        TabLayout tabs = workshop.findViewById(R.id.tabLayout);
        // Tab indexes are zero-based, so index 1 is the second tab.
        AppProcessRule.tap(root, tabs.getTabAt(1).view); // the text tab
        AppProcessRule.checkScreen(root);
        assertEquals(View.GONE, section(wardrobe, R.id.tabIncludedLayout).getVisibility()); // no creating mask: nothing is made
        ((EditText) workshop.findViewById(R.id.inputField)).setText("红色外套");
        // The prompt is sent here; the answer arrives asynchronously and surfaces as the model's
        // message.
        AppProcessRule.tap(root, workshop.findViewById(R.id.confirmButton));

        // ViewModelProvider returns the activity's existing OverlayViewModel if one was already
        // made for it, so this reads the app's own message.
        OverlayViewModel model = new ViewModelProvider((ComponentActivity) wardrobe).get(OverlayViewModel.class);
        // getValue is null until something is posted, and TextUtils.isEmpty treats null as empty,
        // so the wait lasts until the result arrives.
        server.idleUntil(() -> !TextUtils.isEmpty(model.getMessageLiveData().getValue()));
        assertTrue(model.getMessageLiveData().getValue().endsWith("/h5/wardrobe/w1/c1.png"));
        assertEquals(View.VISIBLE, section(wardrobe, R.id.controlSection).findViewById(R.id.actionButton).getVisibility());
        AppProcessRule.checkScreen(root); // the image made, with its actions
    }

    /** Job 123: a picture picked from the gallery on the image tab is uploaded and made into an image. */
    @Test
    public void createPageMakesAnImageFromAPickedPicture() throws Exception {
        Activity wardrobe = openWardrobe();
        View root = wardrobe.getWindow().getDecorView();
        AppProcessRule.tap(root, section(wardrobe, R.id.statusSection).findViewById(R.id.leftButton));
        View workshop = fragmentView(wardrobe, WardrobeWorkshopFragment.class);
        AppProcessRule.checkScreen(root);
        // Granted before the tap, since Robolectric reports permissions it was not given as
        // denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppProcessRule.tap(root, workshop.findViewById(R.id.badgeLayout)); // the image tab's panel opens the gallery
        // The captured request is handed back to receiveResult, which matches the result to the
        // request by this intent.
        Intent gallery = shadowOf(wardrobe).getNextStartedActivityForResult().intent;
        // Writes a real 40x30 PNG into the cache directory so the upload has a decodable file.
        File picture = new File(wardrobe.getCacheDir(), "coat.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Builds the gallery's answer: the picked ImageInfo under the extra the app reads.
        ImageInfo picked = new ImageInfo();
        picked.path = picture.getPath();
        shadowOf(wardrobe).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("SELECTED_IMAGE_ITEM", picked));

        OverlayViewModel model = new ViewModelProvider((ComponentActivity) wardrobe).get(OverlayViewModel.class);
        server.idleUntil(() -> !TextUtils.isEmpty(model.getMessageLiveData().getValue()));
        assertTrue(model.getMessageLiveData().getValue().endsWith("/h5/wardrobe/w1/c1.png"));
        // Exactly one upload is recorded: the picked picture was sent once.
        assertEquals(1, server.state().uploads.size());
    }

    /** Job 124: a decoration picked on the decorations tab makes an image; collected, it shows in my favourites. */
    @Test
    public void decorationMakesAnImageThatIsCollected() throws Exception {
        // Two wish types, hat then scarf, in this order; the form lists them by index.
        server.state().putSetting("wardrobe_decoration_types", "w1", "[{\"type\": \"hat\", \"name\": \"帽子\"}, {\"type\": \"scarf\", \"name\": \"围巾\"}]");
        // One decoration, d1, so list() (which waits for exactly one child) returns once it is
        // bound.
        server.state().putSetting("wardrobe_decorations", "w1", "[{\"id\": \"d1\", \"image\": \"\"}]");
        Activity wardrobe = openWardrobe();
        View root = wardrobe.getWindow().getDecorView();
        AppProcessRule.tap(root, section(wardrobe, R.id.statusSection).findViewById(R.id.leftButton));
        TabLayout pages = section(wardrobe, R.id.headerSection).findViewById(R.id.tabs);
        AppProcessRule.tap(root, pages.getTabAt(1).view); // the decorations page
        View decorations = fragmentView(wardrobe, WardrobeDecorationsFragment.class);
        // Taken before the wish form opens; it is tapped after the wish is sent.
        View decoration = list(decorations, WardrobeDecorationAdapter.class).getChildAt(0);
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, decorations.findViewById(R.id.headerTitle)); // 许愿: the wish form
        View form = decorations.findViewById(R.id.summarySection);
        AppProcessRule.checkScreen(root);
        ViewGroup types = form.findViewById(R.id.formActions);
        // Index 1 is scarf, the second entry of the types setting.
        AppProcessRule.tap(root, types.getChildAt(1)); // the scarf type shows picked, the hat no longer
        assertFalse(types.getChildAt(0).isSelected());
        assertTrue(types.getChildAt(1).isSelected());
        ((EditText) form.findViewById(R.id.formInput)).setText("红色围巾");
        AppProcessRule.tap(root, form.findViewById(R.id.formButton));
        // The form hides once the wish has been sent and answered.
        server.idleUntil(() -> form.getVisibility() == View.GONE);
        List<Map<String, Object>> wishes = WardrobePaths.wishes(server.state(), "w1");
        assertEquals(1, wishes.size());
        // The server stores the type key, not its shown name.
        assertEquals("scarf", wishes.get(0).get("decoration_id"));
        assertEquals("红色围巾", wishes.get(0).get("decoration"));
        AppProcessRule.tap(root, decoration);
        // Makes an image from the decoration just picked.
        AppProcessRule.tap(root, decorations.findViewById(R.id.tabActionButton));

        OverlayViewModel model = new ViewModelProvider((ComponentActivity) wardrobe).get(OverlayViewModel.class);
        server.idleUntil(() -> !TextUtils.isEmpty(model.getMessageLiveData().getValue()));
        AppProcessRule.checkScreen(root); // the result tab
        AppProcessRule.tap(root, section(wardrobe, R.id.footerSection).findViewById(R.id.positiveButton)); // a finger's tap
        AppProcessRule.tap(root, wardrobe.findViewById(R.id.actionButton)); // back to the home page
        // The status bar's right button opens my favourites.
        AppProcessRule.tap(root, section(wardrobe, R.id.statusSection).findViewById(R.id.rightButton));
        View favorites = fragmentView(wardrobe, WardrobeMyFavoriteFragment.class);
        RecyclerView favoriteList = list(favorites, WardrobeMyFavoriteImageAdapter.class);
        assertEquals(1, favoriteList.getAdapter().getItemCount());
        // Checks the favourites page is the pager's current child, not a detached fragment view.
        assertEquals(section(wardrobe, R.id.bodySection).findViewById(R.id.viewPager), favorites.getParent()); // shown on its page
        AppProcessRule.checkScreen(root);
        WardrobeMyFavoriteImageAdapter.ImageViewHolder favorite =
                (WardrobeMyFavoriteImageAdapter.ImageViewHolder) favoriteList.getChildViewHolder(favoriteList.getChildAt(0));
        // The image loads asynchronously, so the wait re-lays the screen until the drawable is
        // set.
        server.idleUntil(() -> layout(root) != null && favorite.getImage().getDrawable() != null);
        assertNotNull(favorite.getImage().getDrawable()); // the collected image, as the stand-in serves it
        // 分享 and 删除 read as two words: space between them
        assertTrue(favorite.getShare().getRight() - favorite.getShare().getPaddingRight()
                < favorite.getDelete().getLeft() + favorite.getDelete().getPaddingLeft());
    }

    /** Job 125: the first visit shows the guide; the share button shares the recommended image picked. */
    @Test
    @Config(qualifiers = "w540dp-h1000dp-xhdpi") // a phone window as large as AppProcessRule lays screens out (1080x2000 px): the guide reads its rects in it
    public void firstVisitGuidesAndShareButtonSharesThePickedImage() throws Exception {
        // One recommended image, so the WardrobeImageAdapter list settles at exactly one child.
        server.state().putSetting("wardrobe_recommend", "w1", "[{\"image_url\": \"http://127.0.0.1/h5/r1.png\", \"desc\": \"红色外套\"}]");
        Activity wardrobe = openWardrobe();
        View root = wardrobe.getWindow().getDecorView();
        // Window focus is delivered directly before the guide's views are looked up.
        wardrobe.onWindowFocusChanged(true);
        // The parent of the guide layer holds the whole guide; its visibility shows whether the
        // guide is up.
        View guide = (View) wardrobe.findViewById(R.id.guideLayer).getParent();
        AppProcessRule.checkScreen(root); // step 1: the create button
        // The rects only line up in the window size set by @Config, which matches the layout size
        // AppProcessRule uses.
        assertEquals(windowRect(section(wardrobe, R.id.statusSection).findViewById(R.id.leftButton)),
                windowRect(((ViewGroup) wardrobe.findViewById(R.id.guideContent)).getChildAt(0))); // its highlight lies over it
        AppProcessRule.tap(root, wardrobe.findViewById(R.id.guideNext)); // a finger's tap
        AppProcessRule.checkScreen(root); // step 2: the workshop tab, on the create page
        assertEquals("引导跳过进度：2 4", ((TextView) wardrobe.findViewById(R.id.guideSkip)).getText().toString());
        AppProcessRule.tap(root, wardrobe.findViewById(R.id.guideSkip));
        assertEquals(View.GONE, guide.getVisibility());
        AppProcessRule.tap(root, wardrobe.findViewById(R.id.actionButton)); // back to the home page

        // The decor view is searched again, since going back to the home page rebuilds what is
        // shown.
        RecyclerView recommended = list(wardrobe.getWindow().getDecorView(), WardrobeImageAdapter.class);
        View item = recommended.getChildAt(0);
        // getLeft and getTop are relative to the RecyclerView, the item's parent, so the centre
        // point fits the events sent to it.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point make one tap.
        recommended.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recommended.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling past the double-tap timeout, plus 50 ms, lets a listener that waits out a
        // possible second tap see a single tap and pick the image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        // The footer's neutral button is the share action for the picked image.
        AppProcessRule.tap(wardrobe.getWindow().getDecorView(), section(wardrobe, R.id.footerSection).findViewById(R.id.neutralButton));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof WardrobeShareDialog && share.isShowing());
        AppProcessRule.checkScreen(share.getWindow().getDecorView());
    }

    /** Starts the app, signs in, and taps the wardrobe tool in the creative workshop row of the Game tab's recommendations. */
    private Activity openWardrobe() throws Exception {
        // The entry is a mutable HashMap copy, since Map.of returns an immutable map.
        server.state().homeTabs.add(new HashMap<>(Map.of("id", "t1", "tab_type", "recommend", "title", "推荐")));
        // Puts a model13 recommendation titled 创意工坊 on tab t1, which is the workshop row searched
        // for below.
        server.state().putRecommendation("t1", "model13", "创意工坊");
        // One tool, so the workshop list waits for a single child whose action button follows
        // LINK.
        server.state().putSetting("creative_workshop", "tools", "[{\"name\": \"换装\", \"link\": \"" + LINK + "\"}]");
        Activity main = process.startToMain();
        // Signs in after the main screen is up; the wardrobe requests that follow are made as this
        // account.
        server.signIn("13800138125");
        View root = main.getWindow().getDecorView();
        // The first item's action button opens the tool's link.
        AppProcessRule.tap(root, list(root, GameCreativeWorkshopAdapter.class).getChildAt(0).findViewById(R.id.action_button));

        AtomicReference<Intent> started = new AtomicReference<>();
        server.idleUntil(() -> {
            // getNextStartedActivity consumes each intent, so screens started for other reasons
            // are drained and skipped until WardrobeActivity appears.
            for (Intent intent; started.get() == null && (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (WardrobeActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    started.set(intent);
                }
            }
            return started.get() != null;
        });
        assertNotNull(started.get());
        // Opens the wardrobe from the captured intent and returns it running.
        return process.open(started.get());
    }

    /** The first list under root of the given adapter type, once it shows one item. */
    private RecyclerView list(View root, Class<?> adapterType) throws InterruptedException {
        // The list is found again on every poll, since layout(root) may create it or replace its
        // children.
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        server.idleUntil(() -> {
            list.set(AppProcessRule.findList(layout(root), adapterType));
            // Waits for exactly one child; a list showing two or more items keeps the condition
            // false.
            return list.get() != null && list.get().getChildCount() == 1;
        });
        assertNotNull(list.get());
        return list.get();
    }

    /** Where the view lies in its window. */
    private static android.graphics.Rect windowRect(View view) {
        // Window coordinates: a view at (40, 100) sized 200x80 gives Rect(40, 100, 240, 180).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * A plain findViewById, named for the screen's sections; it returns null when the id is
     * absent.
     */
    private static View section(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The view of the wardrobe's page fragment of the given type, once the pager has made it. */
    private View fragmentView(Activity activity, Class<? extends Fragment> type) throws InterruptedException {
        AtomicReference<View> view = new AtomicReference<>();
        server.idleUntil(() -> {
            // Laying out on each poll makes the pager create its pages.
            layout(activity.getWindow().getDecorView());
            // When several fragments match the type, the last one in the manager's list is kept.
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    view.set(f.getView());
                }
            }
            return view.get() != null;
        });
        assertNotNull(view.get());
        return view.get();
    }
}
