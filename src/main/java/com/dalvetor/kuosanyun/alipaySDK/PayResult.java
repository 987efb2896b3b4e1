/*
 * Splits the raw answer once, in the constructor, into its three braced values and keeps them.
 * toString rebuilds the same key={value}; layout from them.
 */
package com.dalvetor.kuosanyun.alipaySDK;

// the billing answer: resultStatus={..};memo={..};result={..}
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		memo = value(rawResult, "memo");
		result = value(rawResult, "result");
	}

	// the text between "key={" and its closing "}", or "" when the key is absent
	private static String value(String raw, String key) {
		// rawResult must be non-null.
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		// For resultStatus={A};memo={};result={B}, memo's start lands right on "};", giving "".
		// result has no following "};", so the last "}" closes it and gives B.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? "" : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
