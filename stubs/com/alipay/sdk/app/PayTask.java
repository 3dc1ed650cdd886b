// Stand-in for Alipay's PayTask (billing): no Alipay here, so an order answers unpaid (cancelled, or failed when empty); only a test's own setNextAnswer call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	static final String STATUS_FAILED = "4000";
	static final String STATUS_CANCELLED = "6001";

	private static String nextStatus;
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** For tests: the answer of the next order (its resultStatus and result); used once. */
	public static synchronized void setNextAnswer(String resultStatus, String result) {
		nextStatus = resultStatus;
		nextResult = result;
	}

	private static synchronized String[] answer(String orderInfo) {
		String[] answer;
		if (TextUtils.isEmpty(orderInfo)) {
			answer = new String[]{STATUS_FAILED, ""};
		} else if (nextStatus != null) {
			answer = new String[]{nextStatus, nextResult == null ? "" : nextResult};
		} else {
			answer = new String[]{STATUS_CANCELLED, ""};
		}
		nextStatus = null;
		nextResult = null;
		return answer;
	}

	/** The answer as a map with resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String[] answer = answer(orderInfo);
		Map<String, String> map = new HashMap<>();
		map.put("resultStatus", answer[0]);
		map.put("result", answer[1]);
		map.put("memo", memo(answer[0]));
		return map;
	}

	/** The answer as text: resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo, boolean showLoading) {
		String[] answer = answer(orderInfo);
		return "resultStatus={" + answer[0] + "};memo={" + memo(answer[0]) + "};result={" + answer[1] + "}";
	}

	private static String memo(String status) {
		if (STATUS_CANCELLED.equals(status)) {
			return "cancelled";
		}
		if (STATUS_FAILED.equals(status)) {
			return "no order";
		}
		return "";
	}
}
