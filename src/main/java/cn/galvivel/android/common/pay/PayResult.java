/*
 * Parses the text returned by an Alipay payment into its resultStatus, result and memo parts and
 * rebuilds that text in toString.
 */
package cn.galvivel.android.common.pay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果
 * <p>
 * Alipay's PayTask.pay returns the result as text of the form
 * {@code resultStatus={9000};memo={...};result={...}}.
 * resultStatus "9000" means paid; "8000" processing; "6001" cancelled by the user; "4000" failed.
 */
public class PayResult {

    /**
     * Group 1 is the key and group 2 the text between its braces. A closing brace ends a value
     * only when it is followed by another ";key={" or by the end of the input, so braces inside a
     * value do not cut it short, and DOTALL lets a value span lines. Example:
     * "resultStatus={9000};memo={};result={a}" gives "9000", "" and "a".
     */
    private static final Pattern ENTRY = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Null or empty input leaves all three fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher matcher = ENTRY.matcher(rawResult.trim());
        while (matcher.find()) {
            set(matcher.group(1), matcher.group(2));
        }
    }

    /**
     * Unknown keys are ignored, and a repeated key keeps the later value.
     */
    private void set(String key, String value) {
        if ("resultStatus".equals(key)) {
            resultStatus = value;
        } else if ("result".equals(key)) {
            result = value;
        } else if ("memo".equals(key)) {
            memo = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Fields that were never found print as "null" inside their braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
