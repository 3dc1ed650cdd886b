/*
 * A single score or asset change record parsed from JSON by fromJson: score totals and changes, a
 * rank with its text description, a timestamp, asset totals and a beauty change. Two values are
 * derived during parsing rather than read: the Date comes from a seconds count, and moneyDiff
 * comes from the two money totals.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class ScoreInfo {
	private int category; // 操作类型
	private int totalScore; // 积分总额
	private int totalRank; // 积分级别
	private String totalRankDesc; // 等级描述
	private int lastTotalScore; // 积分变动前的总额
	private int changeScore; // 变动的积分
	private int totalMoney; // 总资产
	private Date dateline; // 变动时间

	/**
	 * Derived in fromJson as totalMoney minus money; not read from JSON.
	 */
	private int moneyDiff;
	private int money;

	private int beautyChange; // 改变的美丽值
	
	public static ScoreInfo fromJson(String json) {
		ScoreInfo item = null;
		if (json != null) {
			// Created before parsing, so malformed JSON yields an instance with zeros, a null
			// description and a null dateline; only a null string yields null.
			item = new ScoreInfo();
			try {
				JSONObject o = new JSONObject(json);
				item.setCategory(o.optInt("category"));
				item.setTotalScore(o.optInt("totalscore"));
				item.setTotalRank(o.optInt("totalrank"));
				item.setTotalRankDesc(o.optString("totalrankdesc"));
				item.setLastTotalScore(o.optInt("last_totalscore"));
				item.setChangeScore(o.optInt("changescore"));
				// dateline is in seconds and is scaled to milliseconds in long arithmetic, so 60
				// becomes 60000; a missing key gives 0, which is the epoch.
				long dateline = o.optLong("dateline");
				item.setDateline(new Date(dateline * 1000));
				item.setTotalMoney(o.optInt("totalmoney"));
				item.setMoney(o.optInt("money"));
				// Must run after setTotalMoney and setMoney, since it reads both: totalmoney 500
				// and money 120 give 380.
				item.setMoneyDiff(item.getTotalMoney() - item.getMoney());
				item.setBeautyChange(o.optInt("beautychange"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return item;
	}
	
	public String getTotalRankDesc() {
		return totalRankDesc;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public Date getDateline() {
		return dateline;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public void setTotalRankDesc(String totalRankDesc) {
		this.totalRankDesc = totalRankDesc;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalRank(int totalRank) {
		this.totalRank = totalRank;
	}

	public int getLastTotalScore() {
		return lastTotalScore;
	}

	public void setLastTotalScore(int lastTotalScore) {
		this.lastTotalScore = lastTotalScore;
	}

	public int getChangeScore() {
		return changeScore;
	}

	public void setChangeScore(int changeScore) {
		this.changeScore = changeScore;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getMoneyDiff() {
		return moneyDiff;
	}

	public void setMoneyDiff(int moneyDiff) {
		this.moneyDiff = moneyDiff;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setBeautyChange(int beautyChange) {
		this.beautyChange = beautyChange;
	}
}
