/*
 * Holds the keyword-hint answer as Gson maps it: the hints array fills a list of KeywordHint
 * objects, and each one exposes only its display_keyword.
 */
package com.netease.android.cloudgame.api.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The keywords the search bar shows in turn as its hint. */
public class SearchKeywordHintsResponse {

    /**
     * Starts empty so getHints is non-null when the answer omits hints; an explicit JSON null
     * would still replace it with null.
     */
    @SerializedName("hints")
    private List<KeywordHint> hints = new ArrayList<>();

    public final List<KeywordHint> getHints() {
        return hints;
    }

    public static class KeywordHint {
        @SerializedName("display_keyword")
        private String displayKeyword;

        public final String getDisplayKeyword() {
            return displayKeyword;
        }

        @Override
        public String toString() {
            return "KeywordHint(displayKeyword=" + displayKeyword + ")";
        }
    }
}
