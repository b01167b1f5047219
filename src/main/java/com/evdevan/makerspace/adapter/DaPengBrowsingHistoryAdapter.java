package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace.market.adapter.BrowsingHistoryAdapter;

/**
 * Browsing history of the DaPeng market: the same rows and add-to-cart callback as the school
 * market's BrowsingHistoryAdapter.
 */
public class DaPengBrowsingHistoryAdapter extends BrowsingHistoryAdapter {

    public DaPengBrowsingHistoryAdapter(Context context) {
        super(context);
    }

    public interface OnAddCartLisener extends BrowsingHistoryAdapter.OnAddCartLisener {
    }
}
