package com.netease.android.cloudgame.plugin.account

import com.netease.android.cloudgame.api.account.data.MutualFollower
import com.netease.android.cloudgame.network.SimpleHttp

// FollowService's requests: follow and unfollow a user, and the pages of followers and friends.

class FollowRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

class UnfollowRequest(url: String) : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url)

/** Parsed by FollowService from the answer's text ({total, followers}). */
class FollowersRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

class SearchFollowersRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

class MutualFollowersRequest(url: String) : SimpleHttp.GetRequest<List<MutualFollower>>(url)
