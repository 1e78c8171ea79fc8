/*
 * Exercises the "broadcast" plugin's BroadcastApi and BroadcastService against the server rule,
 * with a user signed in for each test. Each call hands the result to an AtomicReference and the
 * test blocks on server.await until it is set, with server::fail as the error path. Tests publish
 * posts, then read them back through the recommend list, the feed detail, or the comments
 * fragment. The detail and recommend helpers wrap that call-and-await pattern.
 */
package com.netease.android.cloudgame.plugin.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastRecommendListResponse;
import com.netease.android.cloudgame.plugin.broadcast.model.LikeResponse;
import com.netease.android.cloudgame.plugin.broadcast.model.NewCommentResponse;
import com.netease.android.cloudgame.plugin.broadcast.model.NewReplyResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.broadcast.fragment.FeedCommentsFragment;
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList;
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastReplyList;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.BroadcastApi;
import app.login.LoginStore;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import broadcast.BroadcastPlugin;
import broadcast2.BroadcastService;
import com.netease.android.cloudgame.api.broadcast.model.RecommendTopicBroadcastResp;
import broadcast.CommentActionListener;

/**
 * The broadcast feed (jobs 98-100) through the "broadcast" plugin's service, as the feed list, the
 * publish screen and the feed detail reach it: a post published by the signed-in user shows in the
 * recommend list, which pages newest first; comments, replies and likes show on the feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class BroadcastFeedTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Set in setUp from the registered plugin; every test and helper uses it.
     */
    private BroadcastApi api;

    @Before
    public void setUp() throws Exception {
        // The plugin is registered before sign-in, and the signed-in uid is what published posts
        // and likes carry as their user.
        ServiceLocator.INSTANCE.register("broadcast", BroadcastPlugin.class);
        api = ServiceLocator.getService("broadcast", BroadcastApi.class);
        server.signIn("13800138012");
    }

    @Test
    public void publishedPostShowsInTheRecommendList() throws Exception {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "first post #cloud";
        post.topicList.add("cloud");
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        api.publishBroadcast(post, published::set, server::fail);
        server.await(published);
        // The server marks the post with the signed-in user's uid as its author.
        assertEquals(LoginStore.getInstance().getUid(), published.get().author);

        // Type 2, page 0, as in every recommend call here; with only this post the page holds one
        // item and hasMore is false.
        BroadcastRecommendListResponse page = recommend(2, 0);
        assertEquals(1, page.dataList.size());
        assertEquals(published.get().id, page.dataList.get(0).id);
        assertEquals("first post #cloud", page.dataList.get(0).desc);
        assertEquals(Collections.singletonList("cloud"), page.dataList.get(0).topicList);
        assertFalse(page.hasMore);
    }

    /** The game grid asks the "broadcast" service for topic cards: one a topic, with that topic's posts. */
    @Test
    public void topicPostsComeBackAsRecommendTopicCards() throws Exception {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "topic post";
        post.topicList.add("cloud");
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        // The same plugin serves BroadcastService, so a post submitted here is visible to
        // getRecommendTopics.
        ServiceLocator.getService("broadcast", BroadcastService.class).submitFeedItem(post, published::set, server::fail);
        server.await(published);

        AtomicReference<List<RecommendTopicBroadcastResp>> cards = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastService.class).getRecommendTopics("game_tab", cards::set, server::fail);
        server.await(cards);
        // One topic gives one card, pointing at that topic and listing the post just submitted.
        assertEquals(1, cards.get().size());
        assertEquals("cloud", cards.get().get(0).jumpTopic);
        assertEquals(published.get().id, cards.get().get(0).broadcastList.get(0).id);
    }

    @Test
    public void recommendListPagesNewestFirst() throws Exception {
        for (int i = 1; i <= 12; i++) {
            BroadcastFeedItem post = new BroadcastFeedItem();
            post.desc = "post " + i;
            AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
            api.publishBroadcast(post, published::set, server::fail);
            server.await(published);
        }
        // Twelve posts with ten a page: page 0 holds post 12 down to post 3 with hasMore true, and
        // page 1 holds the rest, ending with post 1, with hasMore false.
        BroadcastRecommendListResponse first = recommend(2, 0);
        assertEquals(10, first.dataList.size());
        assertEquals("post 12", first.dataList.get(0).desc);
        assertTrue(first.hasMore);
        BroadcastRecommendListResponse second = recommend(2, 1);
        assertEquals("post 1", second.dataList.get(second.dataList.size() - 1).desc);
        assertFalse(second.hasMore);
    }

    @Test
    public void commentReplyAndLikeShowOnTheFeed() throws Exception {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "talk to me";
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        api.publishBroadcast(post, published::set, server::fail);
        server.await(published);
        String feedId = published.get().id;

        AtomicReference<NewCommentResponse> comment = new AtomicReference<>();
        // The null is the optional argument of sendComment, left unset here.
        api.sendComment(feedId, "nice", null, comment::set, server::fail);
        server.await(comment);
        assertEquals("nice", comment.get().item.content);
        AtomicReference<NewReplyResponse> reply = new AtomicReference<>();
        // The reply targets the comment by its id and its author's user id; the reply's objId must
        // be that comment's id.
        api.replyComment(comment.get().item.id, comment.get().item.userId, null, "thanks", null, reply::set, server::fail);
        server.await(reply);
        assertEquals(comment.get().item.id, reply.get().item.objId);
        AtomicReference<LikeResponse> like = new AtomicReference<>();
        api.likeFeed(feedId, like::set, server::fail);
        server.await(like);
        assertEquals(LoginStore.getInstance().getUid(), like.get().item.userId);

        BroadcastFeedItem detail = detail(feedId);
        // The comment and the reply are both counted, giving 2. The like is counted and flagged
        // for the signed-in user.
        assertEquals(2, detail.commentCount);
        assertEquals(1, detail.likeCount);
        assertTrue(detail.userLike);

        // unlikeFeed answers with a plain response, so a fresh detail fetch is what shows the flag
        // cleared.
        AtomicReference<SimpleHttp.Response> unliked = new AtomicReference<>();
        api.unlikeFeed(feedId, unliked::set, server::fail);
        server.await(unliked);
        assertFalse(detail(feedId).userLike);
    }

    @Test
    public void feedDetailListsItsComments() throws Exception {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "say something";
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        api.publishBroadcast(post, published::set, server::fail);
        server.await(published);
        for (String text : new String[]{"one", "two"}) {
            AtomicReference<NewCommentResponse> comment = new AtomicReference<>();
            api.sendComment(published.get().id, text, null, comment::set, server::fail);
            server.await(comment);
        }

        // A bare host activity for the comments fragment; the listener does nothing because no
        // item is clicked.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FeedCommentsFragment comments = FeedCommentsFragment.Companion.newInstance(published.get().id, new CommentActionListener() {
            @Override
            public void onReplyClick(String commentId, BroadcastReplyList.ReplyItem reply) {
            }

            @Override
            public void onCommentClick(BroadcastCommentList.CommentItem comment) {
            }
        });
        // commitNow attaches the fragment at once, so its view exists for the lookup on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
        RecyclerView list = comments.requireView().findViewById(app.res.idsB.ResIdBulk.recyclerView);
        // The two comments arrive from the server asynchronously, so wait until the adapter holds
        // both.
        server.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Fetches one feed's detail and blocks until it arrives.
     */
    private BroadcastFeedItem detail(String feedId) throws InterruptedException {
        AtomicReference<BroadcastFeedItem> answer = new AtomicReference<>();
        api.getFeedDetail(feedId, answer::set, server::fail);
        server.await(answer);
        return answer.get();
    }

    /**
     * Loads one recommend page with an empty list for the extra argument and blocks until it
     * arrives.
     */
    private BroadcastRecommendListResponse recommend(int type, int page) throws InterruptedException {
        AtomicReference<BroadcastRecommendListResponse> answer = new AtomicReference<>();
        api.loadRecommendFeeds(type, Collections.emptyList(), page, answer::set, server::fail);
        server.await(answer);
        return answer.get();
    }
}
