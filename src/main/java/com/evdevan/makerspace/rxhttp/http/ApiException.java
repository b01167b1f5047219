/*
 * Unchecked exception carrying only a message, so no throws clause is needed.
 */
package com.evdevan.makerspace.rxhttp.http;

public class ApiException extends RuntimeException {

    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
