package com.evdevan.makerspace.vo;

/**
 * Reads the result string that the Alipay PayTask.pay call returns, made of key={value} parts
 * joined by ';' (resultStatus, memo, result). resultStatus "9000" means paid.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
    }

    /**
     * The value of key={...}, ending at the brace that closes the part; null when the key is absent.
     */
    private static String valueOf(String raw, String key) {
        if (raw == null) {
            return null;
        }
        String prefix = key + "={";
        int start;
        if (raw.startsWith(prefix)) {
            start = prefix.length();
        } else {
            start = raw.indexOf(";" + prefix);
            if (start < 0) {
                return null;
            }
            start += prefix.length() + 1;
        }
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? raw.substring(start) : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
