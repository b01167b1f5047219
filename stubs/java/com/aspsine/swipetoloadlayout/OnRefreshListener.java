/*
 * Stand-in for the SwipeToLoadLayout library: told when SwipeToLoadLayout starts a refresh.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
