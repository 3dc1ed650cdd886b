/*
 * Turns a JSON array of recharge prices into RechargeItem objects, each holding a coin id, a
 * diamond amount and a money amount.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeItem {

    private int coinId;

    /**
     * 钻石
     */
    private int diamond;

    /**
     * 钱数
     */
    private int money;


    /**
     * Never returns null: a null or empty array gives an empty list. Each element must be a JSON
     * object, since nothing here catches the exception a non-object element causes; missing keys
     * read as 0.
     */
    public static ArrayList<RechargeItem> parseList(JSONArray jsonArray) {

        ArrayList<RechargeItem> prices = new ArrayList<RechargeItem>();
        RechargeItem price;
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                price = new RechargeItem();
                JSONObject jo = jsonArray.optJSONObject(i);
                price.setDiamond(jo.optInt("diamond"));
                price.setMoney(jo.optInt("money"));
                // coinId comes from the c_id key.
                price.setCoinId(jo.optInt("c_id"));
                prices.add(price);
            }
        }
        return prices;
    }

    public int getCoinId() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

}
