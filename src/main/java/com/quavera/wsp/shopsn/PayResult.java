/*
 * Parses an Alipay result string of key={value} fields joined by ; into resultStatus, memo and
 * result. Fields that are absent stay "", and unknown keys are ignored.
 */
package com.quavera.wsp.shopsn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回的 resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    /**
     * A value runs lazily up to the first } that is followed by ;key={ or the end of the input, so
     * braces inside a value survive. For example, resultStatus={9000};result={a}b} gives the
     * result a}b.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)");
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if (matcher.group(1).equals("resultStatus")) {
                resultStatus = matcher.group(2);
            } else if (matcher.group(1).equals("result")) {
                result = matcher.group(2);
            } else if (matcher.group(1).equals("memo")) {
                memo = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // The fields are always rebuilt in the order resultStatus, memo, result, whatever order
        // the input had.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
