/*
 * Checks that the "yxrtc" plugin, reached as the VideoCallController service, passes channel
 * joins, speaker volumes and call end on to the live room. Hosts answers the account's service
 * lookups with dynamic proxies, and the room proxy appends every call it gets to roomCalls as the
 * method name plus its arguments. The test asserts on that list by index, so the order in which
 * the plugin calls the room is part of what is checked. Plugins are registered before each test
 * and unregistered after, because ServiceLocator.INSTANCE is static and shared between tests.
 */
package rtc.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.contract.PresenterProvider;
import app.contract.RoomApi;
import app.contract.UserInfoService;
import app.contract.VideoCallController;
import app.res2.PluginBase;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 82, voice in a live room: the "yxrtc" plugin joins the room's RTC channel (NERtc stand-in) and
 * hands the join, the speakers' volumes and the leave to the live room. The plugin is instrumented so that
 * its System.loadLibrary of the SDK's native library is Robolectric's no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, instrumentedPackages = "rtc.stats.YxRtcPlugin")
public class YxRtcPluginTest {
    /**
     * Static because the locator creates Hosts itself, so the room proxy and the test reach the
     * list only through this field; cleared before each test.
     */
    static final List<String> roomCalls = new ArrayList<>();

    /** The account's stored RTC app key and the live room that the live plugin hands out. */
    public static final class Hosts extends PluginBase {
        @Override
        public void install() {
            // Only loadAvatarUrl gets an answer; every other UserInfoService method returns null.
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class},
                    (proxy, method, args) -> method.getName().equals("loadAvatarUrl") ? "app-key" : null));
            RoomApi room = (RoomApi) Proxy.newProxyInstance(RoomApi.class.getClassLoader(), new Class<?>[]{RoomApi.class},
                    (proxy, method, args) -> {
                        // A proxy receives null args for a no-argument method, so such a call is
                        // recorded as its bare name; a one-int call is recorded like
                        // "setVolume[0]".
                        roomCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    });
            // Every PresenterProvider method returns the same recording room, whatever it is asked
            // for.
            registerService(PresenterProvider.class, Proxy.newProxyInstance(PresenterProvider.class.getClassLoader(),
                    new Class<?>[]{PresenterProvider.class}, (proxy, method, args) -> room));
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void plugins() {
        // Clearing the slot first lets Hosts take the "account" name whatever was registered there
        // before.
        ServiceLocator.INSTANCE.unregister("account");
        ServiceLocator.INSTANCE.register("account", Hosts.class);
        ServiceLocator.INSTANCE.register("yxrtc", YxRtcPlugin.class);
        roomCalls.clear();
    }

    @After
    public void cleanUp() {
        ServiceLocator.INSTANCE.unregister("yxrtc");
        ServiceLocator.INSTANCE.unregister("account");
    }

    @Test
    public void joinSpeakAndLeaveReachTheRoom() {
        VideoCallController rtc = ServiceLocator.get(VideoCallController.class);
        // A null channel name is refused with false, and nothing reaches the room: the first
        // recorded call below comes from the valid join.
        assertFalse(rtc.joinChannel(true, "token", null, 42L));
        assertTrue(rtc.joinChannel(true, "token", "room-1", 42L));
        // The room is updated from queued main-thread work, so nothing is recorded until the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The channel id is the name's hashCode read as an unsigned 32-bit value: masking with
        // 0xffffffffL inside a long turns a hash of -1 into 4294967295.
        assertEquals("updateRoomTime[0, " + ("room-1".hashCode() & 0xffffffffL) + "]", roomCalls.get(0));

        // An inner-class instance bound to the plugin, built directly so the SDK's callbacks can
        // be fired by hand.
        YxRtcPlugin.RtcCallback callback = ((YxRtcPlugin) rtc).new RtcCallback();
        NERtcAudioVolumeInfo silent = new NERtcAudioVolumeInfo();
        silent.uid = 7;
        callback.onRemoteAudioVolumeIndication(new NERtcAudioVolumeInfo[]{silent}, 0);
        callback.onLocalAudioVolumeIndication(0);
        // Reports in which every speaker, remote and local, is at volume 0 send nothing to the
        // room, so only the join's call is there.
        assertEquals(1, roomCalls.size());
        NERtcAudioVolumeInfo loud = new NERtcAudioVolumeInfo();
        loud.uid = 8;
        loud.volume = 30;
        // Once any speaker is loud, the room gets a map of every reported uid to its volume, and
        // the silent uid 7 is included.
        callback.onRemoteAudioVolumeIndication(new NERtcAudioVolumeInfo[]{silent, loud}, 30);
        assertEquals("setSeatMap[{7=0, 8=30}]", roomCalls.get(1));

        rtc.onCallEnd();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending the call sets the room volume back to 0, again only after the main looper runs.
        assertEquals("setVolume[0]", roomCalls.get(2));
    }
}
