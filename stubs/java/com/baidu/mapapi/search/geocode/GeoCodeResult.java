/*
 * Stand-in for the Baidu search SDK's result of a forward geocode (address to position). Only
 * its type is used; this stand-in makes no forward geocodes.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
