package appserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.login.LoginStore;
import sun.misc.Unsafe;

/**
 * Runs the stand-in app server around each test, with a fresh state, and points the app's base URL
 * at it (also when ApiUrls was read before the server started). Also signs in and awaits the answers
 * of calls made against it, keeping the first failure a call reports.
 */
public class AppServerRule extends ExternalResource {
    private ApiUrls.Config saved;
    private final AtomicReference<Object> failure = new AtomicReference<>();

    @Override
    protected void before() throws Throwable {
        allowPatch();
        String baseUrl = AppServer.start();
        saved = ApiUrls.current;
        ApiUrls.current = new ApiUrls.Config(saved.env, baseUrl);
    }

    /**
     * Android's HttpURLConnection takes PATCH; the host JDK's rejects it, and on JDK 12+ the app's
     * enablePatchMethod cannot clear the final modifier. Puts PATCH in the JDK's method list as a device has it.
     */
    private static void allowPatch() throws Exception {
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        HttpURLConnection.getFollowRedirects(); // initialises the class, and so its method list
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        List<Object> list = new ArrayList<>(Arrays.asList((Object[]) unsafe.getObject(base, offset)));
        if (!list.contains("PATCH")) {
            list.add("PATCH");
            unsafe.putObject(base, offset, list.toArray(new String[0]));
        }
    }

    @Override
    protected void after() {
        ApiUrls.current = saved;
        AppServer.stop();
    }

    public State state() {
        return AppServer.state();
    }

    /** Signs in by SMS code and sets the session up as the app does on login; the account's uid. */
    public String signIn(String phone) throws InterruptedException {
        AccountHttpService account = new AccountHttpService();
        AtomicReference<String> token = new AtomicReference<>();
        account.loginBySms("86", phone, smsCode(phone), null, token::set, this::fail);
        await(token);
        SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + token.get()),
                LoginStore.getInstance().getEncryptSession());
        return LoginStore.getInstance().getUid();
    }

    public String smsCode(String phone) throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>();
        new AccountHttpService().getSmsCode("86", phone, null, code::set, this::fail);
        await(code);
        return code.get();
    }

    /** Records a failure; the next await fails on it. */
    public void fail(int code, String msg) {
        failure.set(code + " " + msg);
    }

    /** Awaits the answer of a call; fails on a recorded failure or on no answer. */
    public void await(AtomicReference<?> result) throws InterruptedException {
        awaitValue(result);
        assertNull(failure.get());
        assertNotNull(result.get());
    }

    /** Awaits the answer of a call or a recorded failure, for calls whose error callback sets the result. */
    public void awaitValue(AtomicReference<?> result) throws InterruptedException {
        idleUntil(() -> result.get() != null || failure.get() != null);
        assertTrue(result.get() != null || failure.get() != null);
    }

    /** Runs the main looper until done holds, for up to 10 seconds. */
    public void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
