package com.evdevan.makerspace.vo;

/**
 * A shop of the DaPeng shop picker: the same shop entry as ShopListBean (shopid, shop, market,
 * place, shoppingbag and the rest). It is Serializable through ShopListBean, which the picking
 * history needs, since it is written to a file as a map of these beans.
 */
public class DaPengShopBean extends ShopListBean {
}
