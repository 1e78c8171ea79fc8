package appserver;

import com.netease.android.cloudgame.network.ApiUrls;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in app server around each test, with a fresh state, and points the app's base URL
 * at it (also when ApiUrls was read before the server started).
 */
public class AppServerRule extends ExternalResource {
    private ApiUrls.Config saved;

    @Override
    protected void before() throws Throwable {
        String baseUrl = AppServer.start();
        saved = ApiUrls.current;
        ApiUrls.current = new ApiUrls.Config(saved.env, baseUrl);
    }

    @Override
    protected void after() {
        ApiUrls.current = saved;
        AppServer.stop();
    }

    public State state() {
        return AppServer.state();
    }
}
