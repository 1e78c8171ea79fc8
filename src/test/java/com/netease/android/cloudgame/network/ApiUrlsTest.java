package com.netease.android.cloudgame.network;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Every caller's URL goes through buildUrl: API paths, web pages and full URLs. */
public class ApiUrlsTest {
    private final ApiUrls.Config saved = ApiUrls.current;

    @After
    public void restore() {
        ApiUrls.current = saved;
    }

    @Test
    public void buildUrlPicksTheBaseByThePathsKind() {
        ApiUrls.current = new ApiUrls.Config("release", "http://127.0.0.1:9999");
        assertEquals("http://127.0.0.1:9999/api/v2/games/g1?page=2",
                ApiUrls.buildUrl("/api/v2/games/%s?page=%d", "g1", 2));
        assertEquals("http://127.0.0.1:9999/api/v1/topics", ApiUrls.buildUrl("api/v1/topics"));
        // without arguments the path is taken as it is, a literal % included
        assertEquals("http://127.0.0.1:9999/api/v2/x?q=%s", ApiUrls.buildUrl("/api/v2/x?q=%s"));
        assertEquals("http://127.0.0.1:9999/h5#/pay?paytype=pc", ApiUrls.buildUrl("#/pay?paytype=%s", "pc"));
        assertEquals("https://other/game_detail/g2", ApiUrls.buildUrl("https://other/game_detail/%s", "g2"));
        assertEquals("ws://127.0.0.1:9999/push", ApiUrls.getPushUrl());
    }
}
