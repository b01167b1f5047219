/*
 * Stand-in for the Baidu location SDK's listener (not served by any registry): receives each fix
 * that LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
