package com.netease.android.cloudgame.api.push.data.multiproxy;

import com.netease.android.cloudgame.plugin.export.data.Response;

/** A push message of the multi-instance ("multi proxy") interface. */
public class BaseMultiProxyResponse extends Response {
}
