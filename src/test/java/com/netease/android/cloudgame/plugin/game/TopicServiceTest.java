/*
 * Seeds the stub server with games of two types, asks TopicService for the "mobile" topics, and
 * pumps the main looper until the list callback fires. It then checks which topics came back and
 * in what order. Only games of the asked type add topics, listed in the order their games and tags
 * were put.
 */
package com.netease.android.cloudgame.plugin.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GameTopicData;
import com.netease.android.cloudgame.plugin.game.service.TopicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServerRule;

/** The game tab's grid filter (job 89): the topics of one game type, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class TopicServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void topicsOfTheGameTypeAreFetched() throws Exception {
        // g1 and g2 are mobile and g3 is pc, so "fps" must not be among the mobile topics.
        server.state().putGame("g1", "Racing", "mobile").put("tags", Arrays.asList("racing", "new"));
        server.state().putGame("g2", "Chess", "mobile").put("tags", Arrays.asList("board"));
        server.state().putGame("g3", "Shooter", "pc").put("tags", Arrays.asList("fps"));

        List<List<GameTopicData.Topic>> got = new ArrayList<>();
        new TopicService().fetchTopics("mobile", got::add, null);
        // Waits at most three seconds, idling the main looper every 10 ms so posted callbacks run;
        // if nothing arrives, got.get(0) below throws.
        long end = System.currentTimeMillis() + 3_000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> names = new ArrayList<>();
        for (GameTopicData.Topic topic : got.get(0)) {
            names.add(topic.getName());
        }
        assertEquals(Arrays.asList("racing", "new", "board"), names);
        // The third topic is g2's "board", and its tag list holds just that one name.
        assertEquals(Arrays.asList("board"), got.get(0).get(2).getTags());
    }
}
