/*
 * Stand-in for the Baidu search SDK's result of an indoor place search. Only its type is used;
 * this stand-in makes no indoor searches.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {

    PoiIndoorResult(ERRORNO error) {
        super(error);
    }
}
