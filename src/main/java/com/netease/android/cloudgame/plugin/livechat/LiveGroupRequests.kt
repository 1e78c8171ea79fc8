/*
 * Declares typed HTTP requests that differ only in method and in the type the reply is read into.
 * Each takes the full url from its caller and adds no behaviour of its own.
 */
package com.netease.android.cloudgame.plugin.livechat

import com.netease.android.cloudgame.api.livechat.data.GroupBlackListResp
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.api.livechat.data.GroupMemberList
import com.netease.android.cloudgame.api.livechat.data.GroupMuteMembersResp
import com.netease.android.cloudgame.network.SimpleHttp

/* The app server's group member requests that LiveGroupServiceImpl sends. */

internal class BlacklistRequest(url: String) : SimpleHttp.GetRequest<GroupBlackListResp>(url)

internal class GroupMemberListRequest(url: String) : SimpleHttp.GetRequest<GroupMemberList>(url)

internal class MuteMembersRequest(url: String) : SimpleHttp.GetRequest<GroupMuteMembersResp>(url)

/**
 * Unlike the other GET requests, this one reads its reply as a bare list of member info.
 */
internal class SearchMembersRequest(url: String) : SimpleHttp.GetRequest<List<GroupMemberInfo>>(url)

/**
 * The four POST requests read their replies only as a plain SimpleHttp.Response.
 */
internal class AddBlacklistRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

internal class RemoveBlacklistRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

internal class AddMuteRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

internal class RemoveMuteRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
