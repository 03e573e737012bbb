/*
 * Extracts two values from a raw result string by plain substring search, without parsing the
 * whole format.
 */
package com.elvitec.android.aoyahealth.entity;

/**
 * Alipay's pay answer "resultStatus={..};memo={..};result={..}": resultStatus ("9000" = paid)
 * and the success="..." flag inside result.
 */
public class PayResult {
    private String resultStatus;
    private String success;

    public PayResult(String rawResult) {
        // A null rawResult makes indexOf throw NullPointerException; if a marker is missing, that
        // field stays null instead.
        resultStatus = between(rawResult, "resultStatus={", "}");
        success = between(rawResult, "success=\"", "\"");
    }

    /**
     * Returns the text after the first start up to the next end, or null if either marker is
     * absent. Example: for "resultStatus={9000};memo={}", start "resultStatus={" puts from just
     * past the brace, and to finds the first "}", giving "9000".
     */
    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? null : text.substring(from, to);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getSuccess() {
        return success;
    }
}
