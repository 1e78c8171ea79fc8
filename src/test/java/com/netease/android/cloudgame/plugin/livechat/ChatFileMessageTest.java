/*
 * Drives a ChatMsgListView inside a Robolectric activity as bob, while alice's messages are
 * injected through ImServer, and checks a received file's row and a picture's long-press menu.
 * Each test first calls tearDown itself. It then registers plugins in ServiceLocator under fixed
 * keys and logs bob in before building the view, so the list shows bob's private session with
 * alice. The helpers row, menuOf and text share one pattern: run the main looper, lay the list out
 * at 1080 by 1920, then read views out of a row.
 */
package com.netease.android.cloudgame.plugin.livechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.livechat.view.ChatMsgListView;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.StorageUtil;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.activityresult.ApplicationHolder;
import app.activityresult.PermissionPlugin;
import app.image.ImageModule;
import app.res2.ServiceLocator;
import push.PushPlugin;

/** Job 67, a file in a private chat: the received file's row shows its name and size, and its button downloads it, then opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ChatFileMessageTest {
    @After
    public void tearDown() {
        // These are the keys that either test registers. Unregistering all of them and resetting
        // ImServer empties the locator and the IM state between tests.
        for (String key : new String[]{"livechat", "account", "push", "report", "image", "permission"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
        ImServer.reset();
    }

    @Test
    public void receivedFileIsDownloadedFromItsRowThenOpens() throws Exception {
        // Called first as well as after each test, so plugins that a test in another class left
        // under these keys are removed before this test registers its own.
        tearDown();
        ImServer.registerAccount("alice", "token-a", "Alice");
        ImServer.registerAccount("bob", "token-b", "Bob");
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication()); // as the application does
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class); // the senders' names and avatars
        ServiceLocator.INSTANCE.register("livechat", LiveChatServiceJobsTest.ChatPlugin.class);
        // bob is the logged-in side, so alice's messages arrive as received and each row is bob's
        // view of them.
        NIMClient.getService(AuthService.class).login(new LoginInfo("bob", "token-b", "key"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatMsgListView chat = new ChatMsgListView(activity, null);
        activity.setContentView(chat);
        chat.initSession("alice", SessionTypeEnum.P2P.getValue(), LiveChatHelper.MsgFilterType.NONE);

        File file = File.createTempFile("report", ".pdf");
        // 1536 zero bytes is 1.5 × 1024, which the size check below expects to read as 1.5KB.
        Files.write(file.toPath(), new byte[1536]);
        // The row must show the display name passed here, not the temp file's generated name.
        ImServer.sendMessage("alice", MessageBuilder.createFileMessage("bob", SessionTypeEnum.P2P, file, "周报.pdf"));
        // row runs the main looper first, so the delivered message is already in the list when its
        // first row is read.
        View row = row(chat);
        assertEquals("周报.pdf", text(row, ViewIds.file_name));
        assertEquals("1.5KB", text(row, ViewIds.file_size));
        assertEquals(ExtFunctionsKt.getResString(StringIds.file_download), text(row, ViewIds.file_action));

        row.findViewById(ViewIds.file_action).performClick();
        // The row is read again after the click and a fresh layout, since the download finishes
        // through the looper and the list may rebind the row's view.
        row = row(chat);
        assertEquals(ExtFunctionsKt.getResString(StringIds.file_open), text(row, ViewIds.file_action));
        // Only the first entry of the attachment directory is checked, so the downloaded copy is
        // expected to be the file found there, 1536 bytes like the source.
        assertEquals(1536L, ImServer.attachmentDir().listFiles()[0].length()); // bob's own copy
    }

    /** A picture's long-press menu offers to save it, received or sent, and saving puts it in the app's pictures. */
    @Test
    public void pictureMenuSavesThePicture() throws Exception {
        tearDown();
        ImServer.registerAccount("alice", "token-a", "Alice");
        ImServer.registerAccount("bob", "token-b", "Bob");
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // Robolectric's shadow grants the storage write permission to the application, because
        // saving writes the picture into storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("image", ImageModule.class);
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.INSTANCE.register("livechat", LiveChatServiceJobsTest.ChatPlugin.class);
        NIMClient.getService(AuthService.class).login(new LoginInfo("bob", "token-b", "key"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatMsgListView chat = new ChatMsgListView(activity, null);
        activity.setContentView(chat);
        chat.initSession("alice", SessionTypeEnum.P2P.getValue(), LiveChatHelper.MsgFilterType.NONE);

        File picture = File.createTempFile("photo", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ImServer.sendMessage("alice", MessageBuilder.createImageMessage("bob", SessionTypeEnum.P2P, picture));
        // The received picture is alice's and takes the first row, and the first entry of its menu
        // must be the save string.
        assertEquals(ExtFunctionsKt.getResString(LiveChatStrings.save), menuOf(row(chat)).getText().toString());

        ServiceLocator.getService(LiveChatService.class).sendP2PImage("alice", picture); // bob's own picture
        // Called only to run the looper and lay the list out again, so bob's sent picture gets a
        // second row.
        row(chat);
        // Child 1 is the second row, bob's own picture, so saving is checked on a sent picture as
        // well.
        menuOf(((RecyclerView) chat.findViewById(ResourceIds.recycler_view)).getChildAt(1)).performClick();
        File[] saved = StorageUtil.getPicDir(true).listFiles();
        // Polls for up to 5 seconds of real time, idling the main looper on each pass and listing
        // the folder again, until its first file holds all 3 bytes. The save can finish after the
        // click returns.
        for (long end = System.currentTimeMillis() + 5000; (saved.length == 0 || saved[0].length() < 3) && System.currentTimeMillis() < end; saved = StorageUtil.getPicDir(true).listFiles()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3L, saved[0].length()); // the picture is in the app's pictures folder
    }

    /** The first entry of the menu that a long press on the row's picture opens. */
    private static TextView menuOf(View row) {
        ((View) row.findViewById(LiveChatIds.messageImage).getParent()).performLongClick();
        // The long press on the image's parent opens a popup window. Robolectric's shadow returns
        // the most recent one, and the menu list is looked up inside its content view.
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cg_list_menu);
        // Descends three levels of first children, from the menu list to the TextView of its first
        // entry.
        return (TextView) ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /** The list's first row, once laid out. */
    private static View row(ChatMsgListView chat) {
        // Runs pending main-looper work, such as a delivered message or a finished download,
        // before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(ResourceIds.recycler_view);
        // RecyclerView creates its row views only during layout, so the view is measured and laid
        // out by hand at a fixed 1080 by 1920.
        chat.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 1080, 1920);
        // Null when the list has no rows yet.
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        // Throws a NullPointerException if the row has no view with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
