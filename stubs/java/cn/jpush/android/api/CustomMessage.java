/*
 * Stand-in for the JPush SDK's custom (in-app) message (not served by any registry): its body.
 */
package cn.jpush.android.api;

public class CustomMessage {

    public String message;
}
