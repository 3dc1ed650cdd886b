/*
 * Holds the state of one Landlord game round read from the ddzData object of a server message.
 * This covers ids, phase and timing values, the first player's profile and several image URLs.
 * parse fills every field through its setter, and the getters return what it copied.
 */
package com.alsania.show.bean.landlord;

import org.json.JSONObject;

/**
 * 斗地主游戏相关信息
 */
public class PkInfo {
	/** 游戏ID */
	private int pkId;
	/** 游戏当前的流程 */
	private int status;
	/** 游戏时长 */
	private int pkShowTimeLength;
	/** 游戏阶段完成时倒计时剩余时间 */
	private int countDown;
	/** 受益角色 */
	private int affectedRole;
	/** 庄家id  */
	private int firstUid;
	/** 玩家当前的金币值 */
	private int coinAmount;
	/** 庄家头像 */
	private String firstAvatar;
	/** 庄家昵称 */
	private String firstNickname;
	/** 农场地 */
	private int farmLand;
	/** 等级图片地址 */
	private String gradeUrl;
	/** 阶段名称  */
	private String phaseName;
	/**
	 * Filled by parse from the pkRestTime key and kept apart from countDown, which parse reads
	 * from its own key.
	 */
	private int pkRestTime;
	/** 倍数的资源 */
	private String multipleUrl;
	/** 底牌倍数的图标  */
	private String baseCard;
	/** 斗地主AR地址  */
	private String arUrl;
	/** 游戏本身时长 */
	private int duration;
	/** 春天  */
	private int springHappen;
	
	/**
	 * 解析 ddzData  PK相关信息
	 * @param item
	 * @return 解析失败时返回 null
	 */
	public static PkInfo parse(JSONObject item) {
		// Only a missing or non-object ddzData key makes parse fail and return null. Each inner
		// key is read with an opt accessor, so an absent one leaves the library default (0 for
		// numbers) instead of failing.
		try {
			JSONObject jo = item.getJSONObject("ddzData");
			PkInfo pkInfo = new PkInfo();
			// Keys map one to one onto fields with no range checks, so values such as status or
			// countDown arrive exactly as sent.
			pkInfo.setPkId(jo.optInt("pkId"));
			// pkShowTimeLength and duration come from two separate keys and are stored
			// independently.
			pkInfo.setPkShowTimeLength(jo.optInt("pkShowTimeLength"));
			pkInfo.setStatus(jo.optInt("status"));
			pkInfo.setCountDown(jo.optInt("countDown"));
			pkInfo.setAffectedRole(jo.optInt("affectedRole"));
			pkInfo.setFirstUid(jo.optInt("firstUid"));
			pkInfo.setFirstAvatar(jo.optString("firstAvatar"));
			pkInfo.setFirstNickname(jo.optString("firstNickname"));
			pkInfo.setCoinAmount(jo.optInt("coinAmount"));
			pkInfo.setGradeUrl(jo.optString("gradeUrl"));
			pkInfo.setFarmLand(jo.optInt("farmLand"));
			pkInfo.setPkRestTime(jo.optInt("pkRestTime"));
			pkInfo.setPhaseName(jo.optString("phaseName"));
			pkInfo.setMultipleUrl(jo.optString("multipleUrl"));
			pkInfo.setBaseCard(jo.optString("baseCard"));
			pkInfo.setArUrl(jo.optString("arUrl"));
			pkInfo.setDuration(jo.optInt("duration"));	//游戏时长
			pkInfo.setSpringHappen(jo.optInt("springHappen"));	//春天
			return pkInfo;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 游戏ID
	 */
	public int getPkId() {
		return pkId;
	}

	/**
	 * 游戏ID
	 */
	public void setPkId(int v) {
		this.pkId = v;
	}

	/**
	 * 游戏时长
	 */
	public void setPkShowTimeLength(int v) {
		this.pkShowTimeLength = v;
	}

	/**
	 * 游戏当前的流程
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 游戏当前的流程
	 */
	public void setStatus(int v) {
		this.status = v;
	}

	/**
	 * 游戏阶段完成时倒计时剩余时间
	 */
	public int getCountDown() {
		return countDown;
	}

	/**
	 * 游戏阶段完成时倒计时剩余时间
	 */
	public void setCountDown(int v) {
		this.countDown = v;
	}

	/**
	 * 受益角色
	 */
	public int getAffectedRole() {
		return affectedRole;
	}

	/**
	 * 受益角色
	 */
	public void setAffectedRole(int v) {
		this.affectedRole = v;
	}

	/**
	 * 庄家id
	 */
	public void setFirstUid(int v) {
		this.firstUid = v;
	}

	/**
	 * 庄家头像
	 */
	public String getFirstAvatar() {
		return firstAvatar;
	}

	/**
	 * 庄家头像
	 */
	public void setFirstAvatar(String v) {
		this.firstAvatar = v;
	}

	/**
	 * 庄家昵称
	 */
	public String getFirstNickname() {
		return firstNickname;
	}

	/**
	 * 庄家昵称
	 */
	public void setFirstNickname(String v) {
		this.firstNickname = v;
	}

	/**
	 * 玩家当前的金币值
	 */
	public int getCoinAmount() {
		return coinAmount;
	}

	/**
	 * 玩家当前的金币值
	 */
	public void setCoinAmount(int v) {
		this.coinAmount = v;
	}

	/** 农场地 */
	public int getFarmLand() {
		return farmLand;
	}

	/**
	 * 农场地
	 */
	public void setFarmLand(int v) {
		this.farmLand = v;
	}

	/** 等级图片地址 */
	public String getGradeUrl() {
		return gradeUrl;
	}

	/** 等级图片地址 */
	public void setGradeUrl(String string) {
		this.gradeUrl = string;
	}

	/**
	 * Returns the value parse copied from pkRestTime, or 0 when the key was absent.
	 */
	public int getPkRestTime() {
		return pkRestTime;
	}

	public void setPkRestTime(int i) {
		this.pkRestTime = i;
	}

	/** 阶段名称   */
	public String getPhaseName() {
		return phaseName;
	}

	/** 阶段名称   */
	public void setPhaseName(String string) {
		this.phaseName = string;
	}

	/**倍数的资源 */
	public String getMultipleUrl() {
		return multipleUrl;
	}

	/**倍数的资源 */
	public void setMultipleUrl(String string) {
		this.multipleUrl = string;
	}

	/** 底牌倍数的图标  */
	public String getBaseCard() {
		return baseCard;
	}

	/** 底牌倍数的图标   */
	public void setBaseCard(String string) {
		this.baseCard = string;
	}

	/** AR */
	public void setArUrl(String string) {
		this.arUrl = string;
	}

	/** 游戏本身时长 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** 春天 */
	public int getSpringHappen() {
		return springHappen;
	}

	/** 春天 */
	public void setSpringHappen(int springHappen) {
		this.springHappen = springHappen;
	}
	
}
