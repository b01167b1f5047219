/*
 * Stands in for OnPermission of the permissions library (not served by any registry): the answer
 * to XXPermissions.request().
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all permissions are granted; isAll tells whether every one asked for is. */
    void hasPermission(List<String> granted, boolean isAll);

    /** No permission is granted; quick is true when the system will not ask the user again. */
    void noPermission(List<String> denied, boolean quick);
}
