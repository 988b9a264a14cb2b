/*
 * Splits a semicolon-separated payment result string and keeps the resultStatus and result values.
 * Other keys are ignored, and both fields stay null if the input is empty or a key is absent.
 */
package com.meltavel.pay;

import android.text.TextUtils;

/**
 * 支付宝返回结果：resultStatus={状态码};memo={说明};result={内容}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}". For example, "resultStatus={9000}"
		// yields "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/**
	 * @return 状态码，9000为支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
