/*
 * A GET request whose answer is read as a PushNotifyResponse, one page of message-centre messages.
 */
package com.netease.android.cloudgame.plugin.account.presenter

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.http.PushNotifyResponse

class PushNotifyRequest(url: String) : SimpleHttp.GetRequest<PushNotifyResponse>(url)
