/*
 * Parses the raw result string from an Alipay payment into its resultStatus and result fields with
 * getValue, which finds key={ at the start of a field and reads up to the closing brace. A null or
 * empty raw string leaves both fields null.
 */
package com.elraren.didi.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /** 取出 key={value} 中的value；value中可含“;”，以“};”或末尾的“}”结束 */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = -1;
        int from = 0;
        // A match not at the start and not preceded by ;, as in xresult={, is skipped and the
        // search resumes one character later.
        while (from < content.length()) {
            int index = content.indexOf(prefix, from);
            if (index < 0) {
                return null;
            }
            // 只认字段开头处的key（开头或紧跟在“;”之后）
            if (index == 0 || content.charAt(index - 1) == ';') {
                start = index + prefix.length();
                break;
            }
            from = index + 1;
        }
        if (start < 0) {
            return null;
        }
        // The value ends at the first }; after it, else at the last } in the string: in
        // resultStatus={9000};memo={};result={ok}, resultStatus gives 9000 and result gives ok.
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        // This happens when the only } lies before the value, as in memo={};result={ok, and the
        // field is then null.
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    /** 结果码：9000成功，8000处理中，其他为失败 */
    public String getResultStatus() {
        return resultStatus;
    }

    /** 结果内容 */
    public String getResult() {
        return result;
    }
}
