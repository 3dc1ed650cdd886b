/*
 * Recharge product with price, gold amount and payment channel, parsed from JSON by fromJson.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class RechargeInfo {
	private int productId;
	private int money;
	private int gold;
	private int oprId; // 支付渠道

	public static RechargeInfo fromJson(String json) {
		RechargeInfo rechargeInfo = null;
		if (json != null) {
			rechargeInfo = new RechargeInfo();
			JSONObject jobj;
			try {
				jobj = new JSONObject(json);
				// Fields are set in order, and the first parse failure stops the rest, so a bad
				// productid leaves money, gold and oprId at 0.
				rechargeInfo.setProductId(Integer.parseInt(jobj
						.optString("productid")));
				rechargeInfo.setMoney(Double.parseDouble(jobj
						.optString("money")));
				rechargeInfo.setGold(Integer.parseInt(jobj.optString("gold")));
				rechargeInfo.setOprId(jobj.optInt("opr_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rechargeInfo;
	}

	public int getProductId() {
		return productId;
	}

	/**
	 * Fractional prices are cut toward zero: "12.5" becomes 12.
	 */
	public void setMoney(double money) {
		this.money = (int) money;
	}

	public void setOprId(int oprId) {
		this.oprId = oprId;
	}

	public int getMoney() {
		return money;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

}
