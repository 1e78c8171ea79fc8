/*
 * Offers a static facade over the GslbManager singleton, and each method forwards to it. The two
 * query methods also convert the manager's GslbResult objects into NELPGslbResult objects before
 * calling the caller's listener. init hands the context to ContextHolder. The pull-URL, refresh,
 * request-URL and validity methods pass their arguments straight through.
 */
package com.netease.gslb.sdk;

import android.content.Context;

import com.netease.gslb.core.GslbDetailListener;
import com.netease.gslb.core.GslbManager;
import com.netease.gslb.core.GslbQueryDetail;
import com.netease.gslb.core.GslbResult;
import com.netease.gslb.core.GslbResultListener;
import com.netease.gslb.core.util.ContextHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NELPGslb {
    public static void addPullUrls(List<String> list) {
        GslbManager.getInstance().addPullUrls(list);
    }

    public static void cancelQuery(Object query) {
        GslbManager.getInstance().cancelQuery(query);
    }

    public static void init(Context context) {
        ContextHolder.init(context);
    }

    /**
     * Returns whatever GslbManager.queryDetail returns, unchanged. The listener gets null when the
     * detail or its results list is null. An empty results list still yields an empty list, unlike
     * queryResult.
     */
    public static Object queryDetailResult(String url, NELPGslbQueryDetailResultListener listener) {
        return GslbManager.getInstance().queryDetail(url, new GslbDetailListener() {
            @Override
            public void onResult(String str2, GslbQueryDetail detail) {
                if (detail != null && detail.results != null) {
                    NELPGslbDetailResult detailResult = new NELPGslbDetailResult();
                    detailResult.gslbResults = new LinkedList<>();
                    // Copies all four fields of each result and keeps the manager's order.
                    for (GslbResult next : detail.results) {
                        NELPGslbResult result = new NELPGslbResult();
                        result.url = next.url;
                        result.cdnType = next.cdnType;
                        result.priority = next.priority;
                        result.weight = next.weight;
                        detailResult.gslbResults.add(result);
                    }
                    // The timing, sort and response fields are copied one to one, so the caller
                    // sees the whole query record.
                    detailResult.originalUrl = detail.originalUrl;
                    detailResult.httpResponseCode = detail.httpResponseCode;
                    detailResult.taskAddTime = detail.taskAddTime;
                    detailResult.taskStartTime = detail.taskStartTime;
                    detailResult.taskEndTime = detail.taskEndTime;
                    detailResult.gslbHttpStartTime = detail.gslbHttpStartTime;
                    detailResult.gslbHttpEndTime = detail.gslbHttpEndTime;
                    detailResult.urlSorted = detail.urlSorted;
                    detailResult.urlSortStartTime = detail.urlSortStartTime;
                    detailResult.urlSortEndTime = detail.urlSortEndTime;
                    detailResult.exception = detail.exception;
                    detailResult.responseJson = detail.responseJson;
                    listener.onResult(str2, detailResult);
                    return;
                }
                listener.onResult(str2, null);
            }
        });
    }

    /**
     * The listener gets null for a null or an empty list. Only url and cdnType are copied here;
     * priority and weight are left unset, unlike in queryDetailResult.
     */
    public static Object queryResult(String url, NELPGslbQueryResultListener listener) {
        return GslbManager.getInstance().query(url, new GslbResultListener() {
            @Override
            public void onResult(String str2, List<GslbResult> list) {
                if (list != null && !list.isEmpty()) {
                    List<NELPGslbResult> linkedList = new LinkedList<>();
                    for (GslbResult gslbResult : list) {
                        NELPGslbResult result = new NELPGslbResult();
                        result.url = gslbResult.url;
                        result.cdnType = gslbResult.cdnType;
                        linkedList.add(result);
                    }
                    listener.onResult(str2, linkedList);
                    return;
                }
                listener.onResult(str2, null);
            }
        });
    }

    public static Map<String, NELPGslbState> queryState() {
        return GslbManager.getInstance().queryState();
    }

    public static void refresh() {
        GslbManager.getInstance().refresh();
    }

    public static void removeAllPullUrls() {
        GslbManager.getInstance().removeAllPullUrls();
    }

    public static void removePullUrls(List<String> list) {
        GslbManager.getInstance().removePullUrls(list);
    }

    public static void setGslbRequestUrl(String requestUrl) {
        GslbManager.getInstance().setRequestUrl(requestUrl);
    }

    /**
     * Passes the value straight to GslbManager.setResultValidity, which decides its unit and
     * range.
     */
    public static void setResultValidity(int i) {
        GslbManager.getInstance().setResultValidity(i);
    }
}
