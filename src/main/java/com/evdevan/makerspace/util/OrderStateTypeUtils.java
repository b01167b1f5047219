/*
 * Maps the integer order states declared in the nested OrderStateType class to their Chinese
 * display labels. Any other value, including negatives, yields an empty string. The nested class
 * is a non-static inner class, but its fields are compile-time constants, so the switch can use
 * them as case labels.
 */
package com.evdevan.makerspace.util;

public class OrderStateTypeUtils {

    /**
     * 订单状态对应的显示文字
     */
    public static String getOrderState( int orderStateType) {
        // Returned unchanged through the default branch; for example, getOrderState(4) gives an
        // empty string.
        String state_type = "";
        switch (orderStateType) {
            //未报价
            case OrderStateType.ORDER_STATE_TYPE_NOT_OFFER:
                state_type = "未报价";
                break;
            //订单暂存
            case OrderStateType.ORDER_STATE_TYPE_ORDER_TEMPORARY:
                state_type = "订单暂存";
                break;
            //订单提交
            case OrderStateType.ORDER_STATE_TYPE_ORDER_SUBMIT:
                state_type = "订单提交";
                break;
            //订单完成
            case OrderStateType.ORDER_STATE_TYPE_ORDER_COMPLETE:
                state_type = "成交";
                break;
            default:
                break;
        }
        return state_type;
    }

    //订单状态
    public class OrderStateType {

        //未报价
        public static final int ORDER_STATE_TYPE_NOT_OFFER = 0;

        //订单暂存
        public static final int ORDER_STATE_TYPE_ORDER_TEMPORARY = 1;

        //订单提交
        public static final int ORDER_STATE_TYPE_ORDER_SUBMIT = 2;

        //订单完成
        public static final int ORDER_STATE_TYPE_ORDER_COMPLETE = 3;
    }

}
