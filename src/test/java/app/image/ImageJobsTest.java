/*
 * Tests the image module's three screens: gallery picking, previewing a picture and handing it
 * back, and launching the crop screen. Each test reaches a screen either through the
 * IViewImageService got from ServiceLocator or through a hand-built Intent. Where the service
 * starts a screen, the test takes the intent the caller asked to start and builds that activity
 * from it. The fake Images provider is installed under the MediaStore authority, so the gallery's
 * queries reach it. setUp must reset the provider's static fields before installing the provider,
 * because the provider and the assertions read those same fields.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import app.activityresult.PermissionPlugin;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService;
import com.netease.android.cloudgame.plugin.image.crop.CustomCropActivity;
import com.netease.android.cloudgame.plugin.image.gallery.ImageGalleryActivity;
import com.netease.android.cloudgame.plugin.image.viewer.ImagePreviewActivity;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sdk.SdkInitializer;

/** Jobs 141 and 142: a picture is picked from the device's images, and a picture is previewed and returned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ImageJobsTest {

    /** The device's image store: one picture file, and the last query's selection. */
    public static final class Images extends ContentProvider {
        /**
         * Absolute path of the temp file written in setUp. Every non-album row carries it in both
         * columns, so whichever column the gallery reads as the path equals it.
         */
        public static String picture;
        /**
         * Each query adds its selection plus Arrays.toString(args), for example "(mime_type=? OR
         * 1 = 0)  [image/png]". The list is static, so setUp clears it before each test.
         */
        static final List<String> selections = new ArrayList<>();

        /**
         * Returning true marks the provider as loaded. It holds no store to open.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns exactly one row, built over whatever projection was asked for, and
         * records the selection first.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            selections.add(selection + " " + Arrays.toString(args));
            MatrixCursor cursor = new MatrixCursor(columns);
            // An album query is recognised as a two-column projection led by BUCKET_ID and gets
            // one bucket row. Any other projection gets the picture path twice, so it must have
            // exactly two columns, because MatrixCursor.addRow throws IllegalArgumentException
            // when the value count differs from the column count.
            cursor.addRow(columns.length == 2 && columns[0].equals(MediaStore.Images.Media.BUCKET_ID)
                    ? new Object[]{"b1", "相机"} : new Object[]{picture, picture});
            return cursor;
        }

        /**
         * The gallery only reads, so the write and type methods return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // The registry outlives a test, so tearDown unregisters both keys registered here.
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("image", ImageModule.class);
        // A real, non-empty file, three bytes, so the path the provider hands out points at
        // something that exists.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Images.picture = file.getAbsolutePath();
        Images.selections.clear();
        // Registering under MediaStore.AUTHORITY routes queries on MediaStore content URIs to
        // Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("image");
        ServiceLocator.INSTANCE.unregister("permission");
    }

    /**
     * Runs the main looper until the grid shows count children or 10 seconds pass. The sleep gives
     * background loading time to post its results. On timeout it returns quietly, so the following
     * assertion is what fails.
     */
    private static void idle(RecyclerView grid, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (grid.getChildCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aPictureIsPickedFromTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the read permission up front means the gallery loads images instead of waiting
        // on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IViewImageService service = ServiceLocator.getService("image", IViewImageService.class);

        // Only PNG is asked for, which is why the expected selection below carries exactly
        // [image/png].
        service.startImageGallery(caller, null, 7, EnumSet.of(IViewImageService.ImageMimeType.PNG));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start instead of launching, so the intent and its extras can be
        // replayed into a real ImageGalleryActivity.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ImageGalleryActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ImageGalleryActivity> gallery = Robolectric.buildActivity(ImageGalleryActivity.class, started).setup();
        RecyclerView grid = gallery.get().findViewById(com.netease.android.cloudpc.R.id.tipsView);
        idle(grid, 1);
        // only the asked type of the first (all pictures) album
        assertTrue(Images.selections.contains("(mime_type=? OR  1 = 0)  [image/png]"));
        // Clicking the first cell's image picks that picture, which should end the gallery with
        // RESULT_OK and the picture in SELECTED_IMAGE_ITEM.
        grid.getChildAt(0).findViewById(com.netease.android.cloudpc.R.id.image).performClick();

        assertTrue(gallery.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery.get()).getResultCode());
        ImageInfo picked = shadowOf(gallery.get()).getResultIntent().getParcelableExtra("SELECTED_IMAGE_ITEM");
        assertEquals(Images.picture, picked.path);
    }

    @Test
    public void aPreviewedPictureIsHandedBack() {
        ImageInfo info = new ImageInfo(Images.picture, "", Images.picture, "", 1, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("PREVIEW_IMAGE_ITEM", info).putExtra("PREVIEW_ACTION_TEXT", "发送");
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        // The action button is looked up from the action bar's root view. Clicking it should
        // return the same ImageInfo under the extra key it came in with.
        preview.getNormalActionBar().getRootView().findViewById(res.ViewIds.button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ImageInfo back = shadowOf(preview).getResultIntent().getParcelableExtra("PREVIEW_IMAGE_ITEM");
        assertEquals(Images.picture, back.path);
    }

    @Test
    public void aSquareCropIsAskedOfTheCropScreenWhichRefusesAMissingPicture() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File png = File.createTempFile("avatar", ".png");
        IViewImageService service = ServiceLocator.getService("image", IViewImageService.class);

        // The 30 reappears below as the uCrop max width extra.
        service.startImageCircleCrop(caller, Uri.fromFile(png), 30, 9);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CustomCropActivity.class.getName(), started.getComponent().getClassName());
        // Only the X/Y ratio is checked, so any equal pair of values passes as a square.
        assertEquals(1f, started.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / started.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(30, started.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        // A .png source yields PNG compression and a .png output path.
        assertEquals("PNG", started.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
        assertTrue(((Uri) started.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath().endsWith(".png"));

        // without a picture to crop the screen ends with uCrop's error result
        started.removeExtra(UCrop.EXTRA_INPUT_URI);
        CustomCropActivity crop = Robolectric.buildActivity(CustomCropActivity.class, started).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).getResultCode());
    }
}
