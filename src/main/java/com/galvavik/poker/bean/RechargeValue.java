/*
 * Holds one recharge product (id, money, gold) parsed from a JSON string whose fields arrive as
 * text.
 */
package com.galvavik.poker.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class RechargeValue implements Serializable{
	private int product_id;
	private int money;
	private int gold;

	/**
	 * Returns null only for a null string; any other input yields a bean. Each field is read with
	 * optString and then parsed, so a missing key gives "" and a parse exception. The exception is
	 * printed, and fields not yet set stay 0. Example: {"productid":"3","money":"6.99","gold":"x"}
	 * gives id 3, money 6 and gold 0.
	 */
	public static RechargeValue jsonToBean(String jsonString) {
		if (jsonString != null) {
			RechargeValue value = new RechargeValue();
			try {
				JSONObject obj = new JSONObject(jsonString);

				value.setProduct_id(Integer.parseInt(obj.optString("productid")));
				value.setMoney(Double.parseDouble(obj.optString("money")));
				value.setGold(Integer.parseInt(obj.optString("gold")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}else{
			
			return null;	
		}
	}

	public int getGold() {
		return gold;
	}

	public int getMoney() {
		return money;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	/**
	 * The cast drops the fraction toward zero, so 6.99 becomes 6.
	 */
	public void setMoney(double money) {
		this.money = (int) money;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	

}
