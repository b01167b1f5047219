/*
 * Stand-in for the red packet dialog module: told when the red packet's close or open button is
 * tapped.
 */
package com.chaychan.redpacketanimdemo;

public interface OnRedPacketDialogClickListener {
    void onCloseClick();

    void onOpenClick();
}
