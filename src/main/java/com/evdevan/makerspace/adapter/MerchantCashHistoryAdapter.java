package com.evdevan.makerspace.adapter;

import android.content.Context;

import com.evdevan.makerspace._2019.adapter.WithdrawalAdapter;

/**
 * Merchant card transaction history for a four-column grid, where view types 1 and 2 fill a row.
 * Like the withdrawal history it has no source of records yet, so there are no rows.
 */
public class MerchantCashHistoryAdapter extends WithdrawalAdapter {

    public MerchantCashHistoryAdapter(Context context) {
        super(context);
    }
}
