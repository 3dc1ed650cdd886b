/*
 * Describes a purchasable item that fromJson fills from a JSON string, mapping snake_case keys to
 * fields and taking two of them from alternate keys. Prices, category codes, VIP level, validity
 * and ownership counts are ints, while the recent count is kept as text. equals and hashCode
 * compare the same thirteen fields and leave renewPrice and duration out, so two items that differ
 * only in those two fields are equal.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class GoodsInfo implements Serializable {
	private int adminPid;
	private String name;
	private int money;
	private String image;
	private String descr;
	private String unit;
	private int category;
	private int subCategory;
	private int vipLevel;
	private int renewPrice; // 续费价格
	private int duration; // 有效期
	private int valid;

	private String previewImage; // 预览图
	private int ownNum; // 已拥有数量
	/**
	 * Kept as the raw string from recent_num, unlike the integer ownNum.
	 */
	private String recentNum; // 近期开通数量

	public static GoodsInfo fromJson(String json) {
		GoodsInfo goodsInfo = null;

		if (json != null) {
			// The instance exists before parsing, so a malformed string gives an item whose fields
			// keep Java defaults (0 and null), and only a null string gives null; keys missing
			// from valid JSON give 0 or an empty string instead.
			goodsInfo = new GoodsInfo();

			try {
				JSONObject jobj = new JSONObject(json);
				goodsInfo.setAdminPid(jobj.optInt("admin_pid"));
				goodsInfo.setName(jobj.optString("name"));
				goodsInfo.setImage(jobj.optString("image"));
				// isNull is true for an absent key or a JSON null, so money falls back to spend:
				// {"spend": 50} gives 50, {"money": 30, "spend": 50} gives 30, and with neither
				// key the result is 0.
				int moneyNum = jobj.isNull("money") ? jobj.optInt("spend")
						: jobj.optInt("money");
				goodsInfo.setMoney(moneyNum);
				goodsInfo.setRenewPrice(jobj.optInt("renew_price"));
				goodsInfo.setDescr(jobj.optString("descr"));
				goodsInfo.setValid(jobj.optInt("valid"));
				goodsInfo.setUnit(jobj.optString("unit"));
				goodsInfo.setCategory(jobj.optInt("category"));
				goodsInfo.setSubCategory(jobj.optInt("sub_category"));
				// Same fallback as money: vip_level wins when present and non-null, otherwise
				// vip_allowed is used, defaulting to 0.
				int vipInt = jobj.isNull("vip_level") ? jobj
						.optInt("vip_allowed") : jobj.optInt("vip_level");
				goodsInfo.setVipLevel(vipInt);
				goodsInfo.setOwnNum(jobj.optInt("own_num"));
				goodsInfo.setRecentNum(jobj.optString("recent_num"));
				goodsInfo.setPreviewImage(jobj.optString("preview_image"));
				goodsInfo.setDuration(jobj.optInt("duration"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return goodsInfo;
	}

	public int getAdminPid() {
		return this.adminPid;
	}

	public void setAdminPid(int adminPid) {
		this.adminPid = adminPid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public int getMoney() {
		return money;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getDescr() {
		return descr;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setSubCategory(int subCategory) {
		this.subCategory = subCategory;
	}

	public int getValid() {
		return valid;
	}

	public void setRecentNum(String recentNum) {
		this.recentNum = recentNum;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getUnit() {
		return unit;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public void setOwnNum(int ownNum) {
		this.ownNum = ownNum;
	}

	public int getCategory() {
		return category;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setRenewPrice(int renewPrice) {
		this.renewPrice = renewPrice;
	}

	public int getOwnNum() {
		return ownNum;
	}

	public String getRecentNum() {
		return recentNum;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public int getDuration() {
		return duration;
	}

	public int getRenewPrice() {
		return renewPrice;
	}
	
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GoodsInfo other = (GoodsInfo) obj;
		// Fields are checked one at a time and the first mismatch returns false; strings use a
		// null-safe comparison, so two nulls match.
		if (adminPid != other.adminPid) {
			return false;
		}
		if (valid != other.valid) {
			return false;
		}
		if (descr == null) {
			if (other.descr != null) {
				return false;
			}
		} else if (!descr.equals(other.descr)) {
			return false;
		}
		if (image == null) {
			if (other.image != null) {
				return false;
			}
		} else if (!image.equals(other.image)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (ownNum != other.ownNum) {
			return false;
		}
		if (recentNum == null) {
			if (other.recentNum != null) {
				return false;
			}
		} else if (!recentNum.equals(other.recentNum)) {
			return false;
		}
		if (previewImage == null) {
			if (other.previewImage != null) {
				return false;
			}
		} else if (!previewImage.equals(other.previewImage)) {
			return false;
		}
		if (money != other.money) {
			return false;
		}
		if (subCategory != other.subCategory) {
			return false;
		}
		if (unit == null) {
			if (other.unit != null) {
				return false;
			}
		} else if (!unit.equals(other.unit)) {
			return false;
		}
		if (category != other.category) {
			return false;
		}
		if (vipLevel != other.vipLevel) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash over the same thirteen fields as equals, with 0 for null
		// strings, so equal items hash alike; int overflow only wraps the result.
		final int prime = 31;
		int result = 1;
		result = prime * result + adminPid;
		result = prime * result + category;
		result = prime * result + ((descr == null) ? 0 : descr.hashCode());
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ownNum;
		result = prime
				* result
				+ ((previewImage == null) ? 0 : previewImage.hashCode());
		result = prime * result
				+ ((recentNum == null) ? 0 : recentNum.hashCode());
		result = prime * result + money;
		result = prime * result + subCategory;
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		result = prime * result + valid;
		result = prime * result + vipLevel;
		return result;
	}
}
