/*
 * Stand-in for the Baidu search SDK's result of a place detail search. Only its type is used;
 * this stand-in makes no detail searches.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    PoiDetailResult(ERRORNO error) {
        super(error);
    }
}
