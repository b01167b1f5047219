/*
 * Stand-in for the red packet dialog module: what one red packet shows.
 */
package com.chaychan.redpacketanimdemo;

public class RedPacketEntity {
    final String name;
    final String avatar;
    final String remark;

    /**
     * avatar is the URL of the sender's picture.
     */
    public RedPacketEntity(String name, String avatar, String remark) {
        this.name = name;
        this.avatar = avatar;
        this.remark = remark;
    }
}
