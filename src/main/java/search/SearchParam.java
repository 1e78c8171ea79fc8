/*
 * Immutable holder of a search type, set once in the constructor and read through a getter.
 */
package search;

import com.netease.android.cloudgame.api.search.interfaces.ISearchService;

public final class SearchParam {

    // 搜索类型
    private final ISearchService.SearchType type;

    public SearchParam(ISearchService.SearchType type) {
        this.type = type;
    }

    public final ISearchService.SearchType getType() {
        return this.type;
    }


}
